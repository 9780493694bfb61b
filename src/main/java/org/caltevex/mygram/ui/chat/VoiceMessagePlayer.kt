package org.caltevex.mygram.ui.chat

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton audio playback manager for voice messages in chat.
 *
 * Uses Android's native MediaPlayer.
 *
 * Only one voice message plays at a time. Playing a new one stops the current one.
 */
@Singleton
class VoiceMessagePlayer @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "VoiceMessagePlayer"
        private const val PREFS_NAME = "voice_player_prefs"
        private const val KEY_PLAYBACK_SPEED = "playback_speed"

        // Available speed options
        private val SPEED_OPTIONS = floatArrayOf(1.0f, 1.5f, 2.0f)
    }

    // Persisted playback speed preference
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private var mediaPlayer: MediaPlayer? = null
    private var isPrepared = false
    var currentPlayingId: String? = null
        private set
    private val handler = Handler(Looper.getMainLooper())
    private var progressRunnable: Runnable? = null

    // ---- Playlist state (sequential playback across consecutive voice messages) ----
    /** Voice messages of the current playlist, played in order. */
    private var playlist: List<ChatMessage> = emptyList()
    private var playlistIndex: Int = 0

    /**
     * Callback invoked when a voice message finishes playing (completed or stopped).
     */
    var onPlaybackStopped: ((messageId: String) -> Unit)? = null

    /**
     * Callback invoked with playback progress (0.0..1.0) for the currently playing message.
     * Called periodically (~10 Hz) while audio is playing.
     */
    var onProgressUpdate: ((messageId: String, progress: Float) -> Unit)? = null

    // ========================================
    // UI State
    // ========================================

    /** True while a voice message is actively playing or paused (visibility gate). */
    private val _isVisible = MutableStateFlow(false)
    val isVisible: StateFlow<Boolean> = _isVisible.asStateFlow()

    /** Display name of the sender. */
    private val _currentSenderName = MutableStateFlow("")
    val currentSenderName: StateFlow<String> = _currentSenderName.asStateFlow()

    /** Current playback progress (0.0..1.0). */
    private val _currentProgress = MutableStateFlow(0f)
    val currentProgress: StateFlow<Float> = _currentProgress.asStateFlow()

    /** Formatted time string e.g. "0:03 / 0:12". */
    private val _currentTimeText = MutableStateFlow("")
    val currentTimeText: StateFlow<String> = _currentTimeText.asStateFlow()

    // ---- Playback speed (1x / 1.5x / 2x) ----
    private val _playbackSpeed = MutableStateFlow(loadSavedSpeed())
    val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()

    /** Total voice messages in the current playlist (for display). */
    val playlistSize: Int get() = playlist.size
    /** Current position in the playlist, 1-based (for display). */
    val playlistPosition: Int get() = playlistIndex + 1

    /**
     * Check if a specific message is currently playing.
     */
    fun isPlaying(messageId: String): Boolean {
        // The player is checked as well as the id, since the id is set while preparation is still
        // pending.
        return currentPlayingId == messageId && mediaPlayer?.isPlaying == true
    }

    /**
     * Check if a specific message is currently paused (player exists but not playing).
     */
    fun isPaused(messageId: String): Boolean {
        // Also true while preparing, because a player that is not yet prepared reports not
        // playing.
        return currentPlayingId == messageId && mediaPlayer != null && mediaPlayer?.isPlaying == false
    }

    /**
     * Get the currently playing message ID (or null).
     */
    @JvmName("currentPlayingIdOrNull")
    fun getCurrentPlayingId(): String? = currentPlayingId

    /**
     * Get current playback position in milliseconds (0 if not playing).
     */
    fun currentPositionFor(messageId: String): Int {
        return if (currentPlayingId == messageId) mediaPlayer?.currentPosition ?: 0 else 0
    }

    /**
     * Get total duration in milliseconds (0 if not playing).
     */
    fun durationFor(messageId: String): Int {
        return if (currentPlayingId == messageId) mediaPlayer?.duration ?: 0 else 0
    }

    // ========================================
    // Seek
    // ========================================

    /**
     * Seek to a specific position as a fraction of the total duration.
     * @param fraction 0.0 (start) to 1.0 (end)
     */
    fun seekTo(fraction: Float) {
        val mp = mediaPlayer ?: return
        val dur = mp.duration
        // Duration is zero or negative until preparation completes, which would otherwise divide
        // by zero below.
        if (dur <= 0) return
        // Out-of-range fractions are clamped, e.g. 1.3 with a 12000 ms duration seeks to 12000 ms.
        val ms = (fraction.coerceIn(0f, 1f) * dur).toInt()
        mp.seekTo(ms)
        val progress = ms.toFloat() / dur
        _currentProgress.value = progress
        updateTimeText(ms, dur)
        currentPlayingId?.let { id -> onProgressUpdate?.invoke(id, progress) }
        Log.d(TAG, "⏩ Seek to ${(fraction * 100).toInt()}%")
    }

    // ========================================
    // Playback Speed (1x / 1.5x / 2x)
    // ========================================

    /**
     * Cycle through playback speed options: 1x → 1.5x → 2x → 1x.
     * The selected speed is persisted to SharedPreferences and survives app restarts.
     */
    fun cycleSpeed() {
        val current = _playbackSpeed.value
        val currentIdx = SPEED_OPTIONS.indexOfFirst { it == current }
        // An unknown current speed restarts at index 0; otherwise it wraps, e.g. 2.0 (index 2)
        // gives (2+1)%3 = 0, back to 1.0.
        val nextIdx = if (currentIdx >= 0) (currentIdx + 1) % SPEED_OPTIONS.size else 0
        val newSpeed = SPEED_OPTIONS[nextIdx]
        _playbackSpeed.value = newSpeed
        // apply() writes asynchronously; the in-memory flow is already updated so the UI does not
        // wait on disk.
        prefs.edit().putFloat(KEY_PLAYBACK_SPEED, newSpeed).apply()
        applySpeed(newSpeed)
        Log.d(TAG, "⏩ Playback speed: ${newSpeed}x")
    }

    /**
     * Get the display label for the current speed, e.g. "1x", "1.5x", "2x".
     */
    fun speedDisplayText(): String {
        val s = _playbackSpeed.value
        // Show "1" not "1.0" for 1x, "1.5" for 1.5x, "2" not "2.0" for 2x
        val label = if (s == s.toLong().toFloat()) s.toInt().toString() else s.toString()
        return "${label}x"
    }

    /**
     * Apply the given speed to the currently playing MediaPlayer (if any).
     */
    private fun applySpeed(speed: Float) {
        val mp = mediaPlayer ?: return
        try {
            val wasPlaying = mp.isPlaying
            // Setting non-zero playbackParams can start a paused player, hence the pause that
            // follows.
            mp.playbackParams = PlaybackParams().setSpeed(speed)
            // Keep a paused player paused after changing the speed.
            if (!wasPlaying) mp.pause()
        } catch (e: Exception) {
            Log.w(TAG, "⚠️ Failed to set playback speed: ${e.message}")
        }
    }

    /**
     * Load the saved speed preference, defaulting to 1.0x.
     */
    private fun loadSavedSpeed(): Float {
        // Exact float equality is used; stored values only ever come from SPEED_OPTIONS, so they
        // compare equal.
        val saved = prefs.getFloat(KEY_PLAYBACK_SPEED, 1.0f)
        // Validate — a value outside SPEED_OPTIONS falls back to 1.0x
        return if (SPEED_OPTIONS.any { it == saved }) saved else 1.0f
    }

    /**
     * Update the time text display.
     */
    private fun updateTimeText(currentMs: Int, totalMs: Int) {
        // Integer division truncates, e.g. 3999 ms shows as 0:03.
        val elapsed = formatTime(currentMs / 1000)
        val total = formatTime(totalMs / 1000)
        _currentTimeText.value = "$elapsed / $total"
    }

    /**
     * Format seconds to M:SS string.
     */
    private fun formatTime(seconds: Int): String {
        val m = seconds / 60
        val s = seconds % 60
        // Minutes are not capped at 60, e.g. 3725 s gives "62:05".
        return "%d:%02d".format(m, s)
    }

    // ========================================
    // Playlist — sequential playback of consecutive voice messages
    // ========================================

    /**
     * Start a sequential playlist from a tapped voice message.
     * - Collects the tapped message plus all consecutive voice messages after it
     *   in the given list.
     * - Only those voice messages play in order; after the last one the player stops.
     * - If [message] is not a voice message, the playlist is empty and nothing plays.
     * - The list is **not** mutated — only consecutive voice messages at the tapped
     *   index are used.
     *
     * @param message The voice message the user tapped.
     * @param allMessages The full list of chat messages.
     */
    fun startPlaylist(message: ChatMessage, allMessages: List<ChatMessage>) {
        // Matched by id, not by reference; an id absent from the list leaves the current playback
        // and playlist untouched.
        val messageIndex = allMessages.indexOfFirst { it.id == message.id }
        if (messageIndex < 0) return

        // Collect consecutive voice messages starting at the tapped index
        val consecutive = mutableListOf<ChatMessage>()
        for (i in messageIndex until allMessages.size) {
            val msg = allMessages[i]
            // Collection stops at the first non-voice message, so a non-voice tapped message gives
            // an empty playlist and nothing plays.
            if (!msg.isVoiceMessage) break
            consecutive.add(msg)
        }

        playlist = consecutive
        // Index 0 is the tapped message itself, since collection starts at its position.
        playlistIndex = 0  // First item is the one being played now

        Log.d(TAG, "🎵 Voice playlist: ${playlist.size} messages starting at ${message.id.take(16)}...")

        playPlaylistItem()
    }

    /**
     * Play the current playlist item (internal helper).
     */
    private fun playPlaylistItem() {
        // Reached with index past the end, or with an empty playlist, which only clears state and
        // leaves visibility as it was.
        if (playlistIndex >= playlist.size) {
            // Playlist complete
            clearPlaylist()
            return
        }

        val msg = playlist[playlistIndex]
        // A local file takes priority over the remote URL when both are present.
        val audioPath = msg.localFilePath ?: msg.audioUrl
        if (audioPath == null) {
            Log.w(TAG, "⚠️ No audio path for ${msg.id.take(16)}... skipping")
            // A message with neither a local file nor a URL is skipped by recursion; a run of such
            // messages ends in clearPlaylist.
            playlistIndex++
            playPlaylistItem()  // Skip to next
            return
        }

        playInternal(msg.id, audioPath, msg.senderName)
        // When the current item completes, OnCompletionListener advances to the next.
    }

    /**
     * Clear the playlist without stopping current playback.
     */
    private fun clearPlaylist() {
        playlist = emptyList()
        playlistIndex = 0
    }

    /**
     * Start playing a voice message.
     * Stops any currently playing message first (single audio playback only).
     * Used for single-item playback — NOT playlist (see [startPlaylist]).
     *
     * @param senderName Optional sender name for the overlay header label.
     */
    fun play(messageId: String, audioPath: String, senderName: String = "") {
        // Single-item play clears any existing playlist
        clearPlaylist()
        playInternal(messageId, audioPath, senderName)
    }

    /**
     * Internal play logic shared by single-item and playlist branches.
     * On completion: if playlist has more items, advances automatically.
     * If playlist is empty (single-item mode), stops and sets isVisible=false.
     */
    private fun playInternal(messageId: String, audioPath: String, senderName: String) {
        // Releases any previous player first, so at most one MediaPlayer exists and its listeners
        // stop firing.
        stopAndRelease()

        // Reset UI state and show the overlay immediately
        _currentSenderName.value = senderName
        _currentProgress.value = 0f
        _currentTimeText.value = ""
        _isVisible.value = true

        try {
            val player = MediaPlayer().apply {
                setDataSource(audioPath)
                setOnCompletionListener {
                    // Captured before stopAndRelease, which nulls currentPlayingId; reading it
                    // afterwards would lose the finished id.
                    val completedId = currentPlayingId
                    stopAndRelease()
                    // Notify caller that playback stopped
                    completedId?.let { onPlaybackStopped?.invoke(it) }
                    _currentProgress.value = 0f
                    _currentTimeText.value = ""

                    // If we're in playlist mode, advance to the next item
                    if (playlist.isNotEmpty()) {
                        playlistIndex++
                        if (playlistIndex < playlist.size) {
                            Log.d(TAG, "⏭️ Advancing playlist to ${playlistIndex + 1}/${playlist.size}")
                            playPlaylistItem()
                            // Returning here keeps isVisible true between items, so the overlay
                            // does not flicker off and back on.
                            return@setOnCompletionListener  // Don't hide the bar yet
                        }
                        // Playlist exhausted — reset and fall through to hide bar
                        clearPlaylist()
                    }

                    // Hide the overlay after all voice messages finish
                    _isVisible.value = false
                }
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "❌ MediaPlayer error: what=$what extra=$extra")
                    // Same ordering as completion: keep the id before stopAndRelease clears it so
                    // the stop callback still fires.
                    val errorId = currentPlayingId
                    stopAndRelease()
                    errorId?.let { onPlaybackStopped?.invoke(it) }
                    _isVisible.value = false
                    _currentTimeText.value = ""
                    // An error ends the whole playlist rather than skipping ahead, unlike a
                    // missing path in playPlaylistItem.
                    clearPlaylist()  // Stop the whole playlist on error
                    true
                }
            }

            // Set before prepareAsync so togglePause, stop and isPaused see this message while
            // preparation is still running.
            currentPlayingId = messageId
            mediaPlayer = player
            player.setOnPreparedListener { mp ->
                isPrepared = true
                mp.start()
                // Apply persisted playback speed
                applySpeed(_playbackSpeed.value)
                startProgressUpdater(messageId)
            }
            // Asynchronous preparation; playback and the progress polling only begin in the
            // prepared listener.
            player.prepareAsync()

            Log.d(TAG, "▶️ Playing voice message: ${messageId.take(16)}... sender=$senderName speed=${_playbackSpeed.value}x")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to start voice playback: ${e.message}")
            stopAndRelease()
            _isVisible.value = false
            _currentTimeText.value = ""
            clearPlaylist()
        }
    }

    /**
     * Pause or resume the currently playing message.
     * Only works if the given messageId matches the current one.
     */
    fun togglePause(messageId: String) {
        if (currentPlayingId != messageId) return
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            player.pause()
            stopProgressUpdater()
            Log.d(TAG, "⏸️ Paused voice message: ${messageId.take(16)}...")
        } else if (isPrepared) {
            player.start()
            startProgressUpdater(messageId)
            Log.d(TAG, "▶️ Resumed voice message: ${messageId.take(16)}...")
        }
    }

    /**
     * Stop the currently playing message if it matches.
     * Fires onPlaybackStopped callback.
     */
    fun stop(messageId: String) {
        if (currentPlayingId != messageId) return
        val stoppedId = currentPlayingId
        // The playlist is cleared before release, so no later completion can advance to another
        // item.
        clearPlaylist()  // User explicitly stopped — kill the whole playlist
        stopAndRelease()
        stoppedId?.let { onPlaybackStopped?.invoke(it) }
        _isVisible.value = false
        _currentProgress.value = 0f
        _currentTimeText.value = ""
    }

    /**
     * Stop any currently playing message and clear the overlay.
     * Fires onPlaybackStopped callback.
     */
    fun releaseAll() {
        val stoppedId = currentPlayingId
        clearPlaylist()  // Kill the whole playlist on releaseAll
        stopAndRelease()
        stoppedId?.let { onPlaybackStopped?.invoke(it) }
        _isVisible.value = false
        _currentProgress.value = 0f
        _currentTimeText.value = ""
        Log.d(TAG, "🔇 Released all voice playback")
    }

    private fun stopAndRelease() {
        stopProgressUpdater()
        try {
            mediaPlayer?.release()
        } catch (_: Exception) {
            // Ignore
        }
        // Reset even when release throws, so state never points at a released player.
        mediaPlayer = null
        isPrepared = false
        currentPlayingId = null
    }

    /**
     * Start polling playback progress at ~10 Hz (100ms intervals).
     */
    private fun startProgressUpdater(messageId: String) {
        // Removes any earlier runnable so two pollers never run together.
        stopProgressUpdater()
        progressRunnable = object : Runnable {
            override fun run() {
                val mp = mediaPlayer ?: return
                // Polling ends on its own when the player is paused, replaced or released;
                // togglePause restarts it on resume.
                if (currentPlayingId != messageId || !mp.isPlaying) return
                val duration = mp.duration
                if (duration > 0) {
                    val position = mp.currentPosition
                    val progress = position.toFloat() / duration
                    onProgressUpdate?.invoke(messageId, progress)
                    _currentProgress.value = progress
                    updateTimeText(position, duration)
                }
                // Reposts itself every 100 ms, about 10 updates a second, while playing.
                handler.postDelayed(this, 100) // ~10 Hz
            }
        }
        handler.postDelayed(progressRunnable!!, 100)
    }

    private fun stopProgressUpdater() {
        progressRunnable?.let { handler.removeCallbacks(it) }
        progressRunnable = null
    }
}
