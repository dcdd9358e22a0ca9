if chief != 0 again
say 村长 菲碧，你来得正好。\n东边的树林里出现了山贼，\n村里人都不敢出门了。\n你愿意替村子去看看吗？
choice 愿意|不愿意
if optionIndex == 0 yes
msg 1500 村长叹了口气。
end
label yes
set chief 1
say 村长 太好了！路上小心。
mission 0 1
# the chief bows, then a rumble comes from the east
anim 村长 4 2 wait
shake 16
flash 6
say 村长 什么声音？是东边传来的！
if guard != 0 look
walk 卫兵 3 3 wait
label look
scroll 80 0 4
screen 2500 村口外，东边的树林里升起了黑烟……\n山贼果然来了。
scroll -80 0 4
end
label again
if chief == 2 peace
if boss != 0 won
if dog == 2 thanks
if dog != 0 road
say 村长 对了，村民的狗跑进了东边的树林，\n看见的话帮他找找吧。
side 0 1
set dog 1
end
label road
say 村长 东边的树林就在村口外。
end
label thanks
say 村长 村民说他的狗自己跑回来了，\n多亏了你！这是他的谢礼。
gold 100
item 24 2
set dog 3
end
label won
say 村长 你打败了山贼头目！\n青石村得救了。
mission 1 2
set chief 2
screen 1500
credits 山贼被赶走了，\n青石村又恢复了平静。\n……\n可菲碧的冒险才刚刚开始。
end
label peace
say 村长 多亏了你，村子又太平了。
