/*
 * f_2 holds a ResultCallback and nothing else.
 */
package T

import callbacks.ResultCallback

class f_2(val callback: ResultCallback)
