package x0

import q0.b0_2

// Event 25: the video size changed.
class s_2(val size: b0_2)

// A renderer state.
class b_2

// A release's session data.
class c_2
