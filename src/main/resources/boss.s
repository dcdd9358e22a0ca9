say 山贼头目 哪来的小鬼，\n敢闯我的地盘！
boss 6
set boss 1
remove 山贼头目
say 菲碧 山贼头目被打跑了！
