/*
 * Declares an empty class A_2 with no members.
 */
package V0

class A_2
