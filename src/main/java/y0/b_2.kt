package y0

class b_2(val code: Int)
