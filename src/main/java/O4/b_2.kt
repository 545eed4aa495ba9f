/*
 * b_2 holds a ResultSink and nothing else.
 */
package O4

import connectivity.ResultSink

class b_2(val sink: ResultSink)
