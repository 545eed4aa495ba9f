/*
 * An Exception type built from a message alone.
 */
package errors

class FailureException(message: String) : Exception(message)
