package q0

// A video size.
class VideoSize
