# 东边的树林
map 2 东边树林
hero 40 160 3
enemies 4 5
if boss != 0 noboss
npc 11 420 240 2 5 0
label noboss
if bright != 0 nobright
npc 10 200 60 1 5 0
label nobright
npc 9 48 60 1 1 0
area 1 9 to1.s
area 1 10 to1.s
area 1 11 to1.s
area 1 12 to1.s
area 1 13 to1.s
area 5 10 fence.s
area 6 10 fence.s
area 7 10 fence.s
