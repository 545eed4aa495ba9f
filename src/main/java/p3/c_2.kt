/*
 * c_2 holds a single text string.
 */
package p3

class c_2(val text: String)
