package J0

import java.io.OutputStream

class z(val a: OutputStream)
