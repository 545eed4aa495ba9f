/*
 * d_2 holds a ResultCallback and nothing else.
 */
package V

import callbacks.ResultCallback

class d_2(val callback: ResultCallback)
