/*
 * A priority enum whose only value is HIGHEST.
 */
package i2

enum class Priority { HIGHEST }
