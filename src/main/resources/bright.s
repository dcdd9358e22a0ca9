say 布莱特 菲碧！我也要去打山贼。\n带上我吧！
join 1
set bright 1
remove 布莱特
