say 卫兵 出了村子就是树林，\n那里有怪物出没。\n要是打不过就回来。
set guard 1
remove 卫兵
