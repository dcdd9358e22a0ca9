# 青石村
map 1 青石村
hero 150 200 1
npc 4 60 80 1 5 0
npc 5 200 96 1 5 0
npc 6 40 280 1 1 0
npc 8 96 320 3 6 20
if guard != 0 noguard
npc 7 260 160 2 5 0
label noguard
area 19 9 to2.s
area 19 10 to2.s
area 19 11 to2.s
area 19 12 to2.s
area 19 13 to2.s
if intro != 0 done
say 菲碧 又是挖坟的一天……\n村长好像在找我。
set intro 1
label done
