/*
 * Declares an empty class c_2 with no members.
 */
package M3

class c_2
