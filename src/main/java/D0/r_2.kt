/*
 * Nested holders leading from r_2 down to a map of b_2 entries.
 */
package D0

import E0.b_2

class r_2(val c: Parent)

class Parent(val b: l_2)

class l_2(val b: EntryTable)

class EntryTable(val d: Map<Any?, b_2>)

class k(val v: Any?)
