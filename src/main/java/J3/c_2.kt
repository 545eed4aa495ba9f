package J3

import l2.j_2

class c_2(val h: Transport)

class Transport(val b: j_2)
