/*
 * b_2 holds a single text string.
 */
package s4

class b_2(val text: String)
