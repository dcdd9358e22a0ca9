say 布莱特 菲碧！我也要去打山贼。\n带上我吧！
join 1
skill 1 3
set bright 1
remove 布莱特
if chief == 0 done
say 布莱特 听说山贼头目就躲在树林深处。
mission 0 2
mission 1 1
label done
