package x0

import q0.VideoSize

// Event 25: the video size changed.
class VideoSizeChangedEvent(val size: VideoSize)

// A renderer state.
class RendererState

// A release's session data.
class ReleaseData
