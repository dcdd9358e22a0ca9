say 村长 菲碧，东边树林里出现了山贼。\n你愿意替村子去看看吗？
choice 愿意|不愿意
if optionIndex == 0 yes
say 村长 唉，那就算了。
end
label yes
set chief 1
say 村长 太好了！路上小心。
mission 0 1
