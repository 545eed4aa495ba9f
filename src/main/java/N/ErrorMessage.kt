/*
 * A holder for an error message, and an Exception that carries one.
 */
package N

class ErrorMessage(val message: String?)

class e_2(message: String?) : Exception(message)
