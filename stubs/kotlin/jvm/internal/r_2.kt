// Stand-in for Kotlin's internal object reference: one mutable value.
package kotlin.jvm.internal

class r_2(var a: Any?)
