package q0

// A format.
class Format
