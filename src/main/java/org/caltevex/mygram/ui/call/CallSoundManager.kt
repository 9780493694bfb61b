/*
 * Keeps one process-wide set of MediaPlayer instances for call sounds, with separate slots for
 * outgoing ringing, incoming ringing and short effects. Each play method stops and releases its
 * slot's previous player before start builds a new one, so a slot never holds two players. stop
 * always returns null, which callers assign back to clear the slot, and stopAllSounds empties all
 * three.
 */
package org.caltevex.mygram.ui.call

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import org.caltevex.mygram.R

/**
 * Plays the call sounds from res/raw: outgoing ringing (earpiece or speaker), incoming ringing and
 * the one-shot key-established and declined sounds.
 */
class CallSoundManager private constructor(private val context: Context) {
    companion object {
        private const val TAG = "CallSoundManager"

        @Volatile
        private var instance: CallSoundManager? = null

        fun getInstance(context: Context): CallSoundManager {
            return instance ?: synchronized(this) {
                instance ?: CallSoundManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private var ringingPlayer: MediaPlayer? = null
    private var incomingRingingPlayer: MediaPlayer? = null
    private var effectPlayer: MediaPlayer? = null

    fun playRinging(isSpeaker: Boolean) {
        stopRinging()
        // isSpeaker picks media usage; otherwise voice communication usage is used for the same
        // looping sound.
        val usage = if (isSpeaker) AudioAttributes.USAGE_MEDIA else AudioAttributes.USAGE_VOICE_COMMUNICATION
        ringingPlayer = start(R.raw.call_ringing, usage, looping = true)
    }

    fun stopRinging() {
        ringingPlayer = stop(ringingPlayer)
    }

    fun startIncomingRinging() {
        stopIncomingRinging()
        incomingRingingPlayer = start(R.raw.call_ringing, AudioAttributes.USAGE_NOTIFICATION_RINGTONE, looping = true)
    }

    fun stopIncomingRinging() {
        incomingRingingPlayer = stop(incomingRingingPlayer)
    }

    /**
     * Effects share one slot, so a new effect cuts off the one still playing.
     */
    fun playKeyEstablished() = playEffect(R.raw.call_key_established)

    fun playDeclined() = playEffect(R.raw.call_declined)

    fun stopAllSounds() {
        stopRinging()
        stopIncomingRinging()
        effectPlayer = stop(effectPlayer)
    }

    fun release() = stopAllSounds()

    private fun playEffect(resId: Int) {
        effectPlayer = stop(effectPlayer)
        effectPlayer = start(resId, AudioAttributes.USAGE_VOICE_COMMUNICATION, looping = false)
    }

    // A sound that cannot be opened is skipped with a log line; the call goes on without it.
    private fun start(resId: Int, usage: Int, looping: Boolean): MediaPlayer? = try {
        val player = MediaPlayer()
        // use closes the resource descriptor after setDataSource; offset and length select the
        // sound inside the package file.
        context.resources.openRawResourceFd(resId).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
        player.setAudioAttributes(
            AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        )
        player.isLooping = looping
        player.prepare()
        player.start()
        player
    } catch (e: Exception) {
        Log.w(TAG, "Cannot play sound $resId: ${e.message}")
        null
    }

    private fun stop(player: MediaPlayer?): MediaPlayer? {
        try {
            // stop throws IllegalStateException when the player's state does not allow it; that is
            // logged and release still runs.
            player?.stop()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Sound already stopped: ${e.message}")
        }
        player?.release()
        return null
    }
}
