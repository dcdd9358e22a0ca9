# 新游戏
go /m1.s
