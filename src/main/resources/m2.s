# 东边的树林
map 2 东边树林
hero 40 160 3
if bright != 0 nobright
npc 10 120 60 1 5 0
label nobright
npc 9 300 250 2 1 0
area 1 9 to1.s
area 1 10 to1.s
area 1 11 to1.s
area 1 12 to1.s
area 1 13 to1.s
