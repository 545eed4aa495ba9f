package s4

class b_2(val a: String)
