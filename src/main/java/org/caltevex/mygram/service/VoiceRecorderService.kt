/*
 * Records microphone audio into an AAC .m4a file in the app cache and publishes the recording
 * state through StateFlows. startRecording sets up a MediaRecorder and starts a main-thread
 * Handler loop that reads the peak amplitude every 50 ms, feeding a 100-entry sliding window and
 * the elapsed-time counter. pauseRecording and resumeRecording freeze and restart that counter by
 * adding up paused intervals. A noisy-audio broadcast and, on API 31+, a call-state callback can
 * also trigger them while recording. stopRecording ends the loop, releases the recorder and
 * returns the file path, the whole-second duration and a rescaled waveform. cancelRecording and
 * cleanup instead discard the file and reset every flow.
 */
package org.caltevex.mygram.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Voice message recorder using MediaRecorder with AAC encoding.
 * Captures amplitude samples for waveform visualization during recording.
 *
 * Features:
 * - AAC mono 64 kbps, 44100 Hz, .m4a (MPEG-4) container
 * - MediaRecorder (not AudioRecord) – built-in AAC encoder
 * - Amplitude normalization to 0.0–1.0 (max 100 samples)
 * - Pause/resume with cumulative timer
 * - Graceful interruption handling (phone calls, BT disconnect)
 */
@Singleton
class VoiceRecorderService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "VoiceRecorder"
        /**
         * At 50 ms per tick there are 20 samples per second, so the 100-sample window holds about
         * the last five seconds of unpaused recording.
         */
        private const val SAMPLE_INTERVAL_MS = 50L
        private const val MAX_SAMPLES = 100
    }

    // ── State ──────────────────────────────────────────────────────────────

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    private val _isPaused = MutableStateFlow(false)
    val isPaused: StateFlow<Boolean> = _isPaused.asStateFlow()

    /** Elapsed recording time in seconds (excluding paused time). */
    private val _recordingDuration = MutableStateFlow(0)
    val recordingDuration: StateFlow<Int> = _recordingDuration.asStateFlow()

    private val _waveformSamples = MutableStateFlow<List<Float>>(emptyList())
    val waveformSamples: StateFlow<List<Float>> = _waveformSamples.asStateFlow()

    private val _currentAmplitude = MutableStateFlow(0f)
    val currentAmplitude: StateFlow<Float> = _currentAmplitude.asStateFlow()

    // ── Internal state ─────────────────────────────────────────────────────

    private var mediaRecorder: MediaRecorder? = null
    private var tempFile: File? = null
    /**
     * Wall-clock start in ms; duration is now minus this minus pausedDurationMs.
     */
    private var recordingStartTime = 0L
    /**
     * Set on each pause and never cleared; stopRecording only uses it together with _isPaused.
     */
    private var pauseStartTime = 0L
    private var pausedDurationMs: Long = 0L

    /**
     * Runs sampleRunnable on the main thread, the same executor the telephony callback uses.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val rawSamples = mutableListOf<Float>()

    /**
     * Reposts itself every tick while recording, including while paused, but skips sampling when
     * paused. The first tick after _isRecording turns false returns without reposting.
     */
    private val sampleRunnable = object : Runnable {
        override fun run() {
            if (!_isRecording.value) return
            if (!_isPaused.value) {
                collectSample()
            }
            handler.postDelayed(this, SAMPLE_INTERVAL_MS)
        }
    }

    // ── Interruption listeners ─────────────────────────────────────────────

    private var audioNoisyReceiver: BroadcastReceiver? = null
    /**
     * Typed Any so the field's declared type does not name TelephonyCallback, which exists from
     * API 31. unregisterInterruptionListeners casts it back.
     */
    @Suppress("NewApi")
    private var telephonyCallback: Any? = null

    // ── Public API ─────────────────────────────────────────────────────────

    /**
     * Start recording voice message to a temporary .m4a file.
     * @return true if recording started successfully
     */
    fun startRecording(): Boolean {
        // A second start while one is running is refused without touching the current recording.
        if (_isRecording.value) return false

        return try {
            val cacheDir = File(context.cacheDir, "voice_messages")
            if (!cacheDir.exists()) cacheDir.mkdirs()

            // A random UUID gives each recording its own file, so an earlier result handed to a
            // caller is not overwritten.
            tempFile = File(cacheDir, "voice_${UUID.randomUUID()}.m4a")

            // Held in the field before prepare and start, so cleanup can release it if they throw.
            createMediaRecorder().also { mediaRecorder = it }.apply {
                // MediaRecorder needs this order: source, then format, then encoder and its
                // parameters, then output file, then prepare, then start.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(64_000)
                setAudioChannels(1)
                setOutputFile(tempFile!!.absolutePath)
                prepare()
                start()
            }

            // The state is set only after start succeeds, so a failure leaves the flows untouched
            // until cleanup resets them.
            recordingStartTime = System.currentTimeMillis()
            pausedDurationMs = 0L
            rawSamples.clear()

            _isRecording.value = true
            _isPaused.value = false
            _recordingDuration.value = 0
            _waveformSamples.value = emptyList()
            _currentAmplitude.value = 0f

            handler.postDelayed(sampleRunnable, SAMPLE_INTERVAL_MS)
            // Listeners are registered after _isRecording is true, so a pause they trigger passes
            // pauseRecording's guard.
            registerInterruptionListeners()

            Log.d(TAG, "🎙️ Voice recording started")
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to start recording: ${e.message}")
            // Releases a recorder that may be only half configured, and deletes the possibly empty
            // temp file.
            cleanup()
            false
        }
    }

    /** Pause recording. No samples are collected while paused; timer freezes. */
    fun pauseRecording() {
        if (!_isRecording.value || _isPaused.value) return
        try {
            mediaRecorder?.pause()
            // Recorded only after pause() succeeds; if it throws, the state stays unpaused.
            pauseStartTime = System.currentTimeMillis()
            _isPaused.value = true
            // Drops the live meter to zero, since no samples refresh it while paused.
            _currentAmplitude.value = 0f
            Log.d(TAG, "⏸️ Voice recording paused")
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Failed to pause recording: ${e.message}")
        }
    }

    /** Resume paused recording. */
    fun resumeRecording() {
        if (!_isRecording.value || !_isPaused.value) return
        try {
            mediaRecorder?.resume()
            // Example: paused at 10,000 ms and resumed at 13,000 ms adds 3,000 ms, which the timer
            // then subtracts.
            pausedDurationMs += System.currentTimeMillis() - pauseStartTime
            _isPaused.value = false
            Log.d(TAG, "▶️ Voice recording resumed")
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Failed to resume recording: ${e.message}")
        }
    }

    /**
     * Stop recording and return the recorded voice message.
     * @return VoiceRecording with file path, duration, and normalized waveform
     */
    fun stopRecording(): VoiceRecording? {
        if (!_isRecording.value) return null

        // The loop and listeners stop first, so no tick or callback acts on the recorder while it
        // is being stopped.
        handler.removeCallbacks(sampleRunnable)
        unregisterInterruptionListeners()

        // Accumulate paused time if currently paused
        if (pauseStartTime > 0 && _isPaused.value) {
            pausedDurationMs += System.currentTimeMillis() - pauseStartTime
        }

        _isRecording.value = false
        _isPaused.value = false

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example right after start. The error is logged and the recorder is released anyway.
            mediaRecorder?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Error stopping recorder: ${e.message}")
        }
        mediaRecorder?.release()
        mediaRecorder = null

        val filePath = tempFile?.absolutePath
        val elapsedMs = System.currentTimeMillis() - recordingStartTime - pausedDurationMs
        // Example: 12,500 ms elapsed with 3,000 ms paused gives 9,500 ms, which integer division
        // truncates to 9 s.
        val durationSeconds = (elapsedMs / 1000).toInt().coerceAtLeast(0)
        // Only the last MAX_SAMPLES ticks remain in rawSamples, so the waveform covers that final
        // window.
        val normalizedSamples = normalizeWaveform(rawSamples.toList())

        // Missing file: cleanup resets every flow and null is returned, as when nothing was
        // recording.
        if (filePath == null || !File(filePath).exists()) {
            Log.e(TAG, "❌ Recording file not found")
            cleanup()
            return null
        }

        val file = File(filePath)
        Log.d(TAG, "🎙️ Voice recording stopped: ${durationSeconds}s, " +
                "${file.length()} bytes, ${normalizedSamples.size} samples")

        // Reset internal state but keep file path for caller
        tempFile = null
        rawSamples.clear()
        pausedDurationMs = 0L

        return VoiceRecording(
            filePath = filePath,
            duration = durationSeconds,
            waveform = normalizedSamples
        )
    }

    /** Cancel recording immediately; delete the temp file. */
    fun cancelRecording() {
        if (!_isRecording.value) return

        handler.removeCallbacks(sampleRunnable)
        unregisterInterruptionListeners()

        _isRecording.value = false
        _isPaused.value = false
        _recordingDuration.value = 0
        _waveformSamples.value = emptyList()
        _currentAmplitude.value = 0f
        // Unlike stopRecording, nothing is measured, so the timing state is simply zeroed.
        pausedDurationMs = 0L

        try {
            mediaRecorder?.stop()
        } catch (_: Exception) {
            // Ignored: the recording is discarded anyway
        }

        mediaRecorder?.release()
        mediaRecorder = null

        // The partial file is deleted, so a cancelled recording leaves nothing in the cache.
        tempFile?.delete()
        tempFile = null
        rawSamples.clear()

        Log.d(TAG, "🎙️ Voice recording cancelled")
    }

    // ── Internal helpers ───────────────────────────────────────────────────

    private fun collectSample() {
        try {
            // maxAmplitude is the peak since the previous read, from 0 to 32767, or 0 with no
            // recorder. Example: 16384 / 32767 gives about 0.5.
            val maxAmp = mediaRecorder?.maxAmplitude ?: 0
            val normalized = (maxAmp / 32767f).coerceIn(0f, 1f)

            _currentAmplitude.value = normalized

            // Sliding window: once 100 entries exist, each new sample evicts the oldest.
            if (rawSamples.size < MAX_SAMPLES) {
                rawSamples.add(normalized)
            } else {
                // Replace oldest sample, keep at most MAX_SAMPLES
                rawSamples.removeAt(0)
                rawSamples.add(normalized)
            }
            // A copy is published, so collectors never see rawSamples change under them.
            _waveformSamples.value = rawSamples.toList()

            // Update timer
            val elapsedMs = System.currentTimeMillis() - recordingStartTime - pausedDurationMs
            // Updated only on unpaused ticks, so the displayed seconds stay frozen during a pause.
            _recordingDuration.value = (elapsedMs / 1000).toInt().coerceAtLeast(0)
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Error collecting sample: ${e.message}")
        }
    }

    /**
     * Normalize amplitude values to 0.0–1.0 based on min/max in the sample set.
     */
    private fun normalizeWaveform(samples: List<Float>): List<Float> {
        if (samples.isEmpty()) return emptyList()

        val min = samples.min()
        val max = samples.max()
        val range = max - min

        // A flat signal has no range to divide by, so every sample becomes the midpoint 0.5.
        return if (range == 0f) {
            samples.map { 0.5f }
        } else {
            // Example: [0.2, 0.4, 0.6] has min 0.2 and range 0.4, giving [0.0, 0.5, 1.0].
            samples.map { (it - min) / range }
        }
    }

    @Suppress("DEPRECATION")
    private fun createMediaRecorder(): MediaRecorder {
        // The Context constructor exists from API 31 (S); older devices use the deprecated
        // no-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            MediaRecorder()
        }
    }

    private fun registerInterruptionListeners() {
        // Media becoming noisy (e.g., headphones/BT disconnect)
        audioNoisyReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // Only a pause is triggered here; nothing resumes automatically after a
                // noisy-audio event.
                if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    Log.d(TAG, "📱 Audio becoming noisy — pausing recording")
                    pauseRecording()
                }
            }
        }
        context.registerReceiver(
            audioNoisyReceiver,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        )

        // Phone call interruptions (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // Example: if the user paused and then a call rings, pausedByCall stays false, so
                // the recording remains paused when the call goes idle.
                val callback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                    // Set when the call paused a running recording; a pause made before the call
                    // stays when it ends.
                    private var pausedByCall = false

                    override fun onCallStateChanged(state: Int) {
                        when (state) {
                            TelephonyManager.CALL_STATE_OFFHOOK,
                            TelephonyManager.CALL_STATE_RINGING -> {
                                Log.d(TAG, "📞 Phone call detected — pausing recording")
                                if (!_isPaused.value) pausedByCall = true
                                pauseRecording()
                            }
                            TelephonyManager.CALL_STATE_IDLE -> {
                                if (_isPaused.value && pausedByCall) {
                                    Log.d(TAG, "📞 Phone call ended — resuming recording")
                                    resumeRecording()
                                }
                                pausedByCall = false
                            }
                        }
                    }
                }
                // The main executor delivers call-state changes on the same thread as
                // sampleRunnable and the public methods.
                tm?.registerTelephonyCallback(context.mainExecutor, callback)
                telephonyCallback = callback
            } catch (e: Exception) {
                Log.w(TAG, "⚠️ Failed to register telephony callback: ${e.message}")
            }
        }
    }

    private fun unregisterInterruptionListeners() {
        // unregisterReceiver throws if the receiver is not registered; that is swallowed so
        // repeated teardown does nothing.
        audioNoisyReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (_: Exception) { }
        }
        audioNoisyReceiver = null

        // Unregister telephony callback (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (telephonyCallback as? TelephonyCallback)?.let {
                try {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    tm?.unregisterTelephonyCallback(it)
                } catch (_: Exception) { }
            }
            // Cleared whether or not the cast or unregister succeeded, so the next start registers
            // a fresh callback.
            telephonyCallback = null
        }
    }

    /**
     * Used on failure paths; it releases without calling stop() and deletes the temp file along
     * with all state.
     */
    private fun cleanup() {
        unregisterInterruptionListeners()
        mediaRecorder?.release()
        mediaRecorder = null
        tempFile?.delete()
        tempFile = null
        rawSamples.clear()
        _isRecording.value = false
        _isPaused.value = false
        _recordingDuration.value = 0
        _waveformSamples.value = emptyList()
        _currentAmplitude.value = 0f
        pausedDurationMs = 0L
    }
}
