if dog != 1 done
say 菲碧 篱笆里那只……不就是村民的狗吗？
walk 野狗 1 4
say 野狗 汪汪！
side 0 2
set dog 2
label done
