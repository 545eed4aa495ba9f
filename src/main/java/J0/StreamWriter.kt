/*
 * StreamWriter holds an OutputStream as its only state.
 */
package J0

import java.io.OutputStream

class StreamWriter(val stream: OutputStream)
