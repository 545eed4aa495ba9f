package N

class b_2(val message: String?)

class e_2(message: String?) : Exception(message)
