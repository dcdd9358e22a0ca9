say 野狗 汪汪！
