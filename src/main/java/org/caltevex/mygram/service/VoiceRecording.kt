package org.caltevex.mygram.service

/**
 * Result of a completed voice recording.
 */
data class VoiceRecording(
    /** Absolute path to the recorded .m4a file */
    val filePath: String,
    /** Duration in seconds */
    val duration: Int,
    /** Normalized amplitude samples for waveform display (0.0–1.0, max 100 samples) */
    val waveform: List<Float>
)
