package i2

enum class d_2 { HIGHEST }
