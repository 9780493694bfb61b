// Stand-in for LiveKit's logging levels (io.livekit.android.util): the SDK cannot run here.
package io.livekit.android.util

enum class LoggingLevel { VERBOSE, INFO, DEBUG, WARN, ERROR, WTF, OFF }
