package p3

class c_2(val a: String)
