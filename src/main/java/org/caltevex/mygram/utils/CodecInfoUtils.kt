package org.caltevex.mygram.utils

import android.media.MediaCodecList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility for retrieving video codec information via the Android MediaCodec API.
 */
object CodecInfoUtils {
    
    /**
     * Get list of supported video decoders, three lines per decoder/type pair
     */
    fun getAvailableVideoCodecs(): List<String> {
        val codecInfoList = mutableListOf<String>()
        
        try {
            // REGULAR_CODECS leaves out codecs meant only for tunneled or secure playback, so the
            // list matches what ordinary decoding can pick.
            val codecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            val codecInfos = codecList.codecInfos
            
            for (codecInfo in codecInfos) {
                if (!codecInfo.isEncoder) {
                    // Only decoders are listed, one entry per supported video type
                    for (type in codecInfo.supportedTypes) {
                        // MIME types are compared by prefix, so audio and image types from the
                        // same decoder are skipped; a decoder with several video types adds one
                        // three-line group per type.
                        if (type.startsWith("video/")) {
                            
                            // Google's OMX codecs are software; everything else is treated as hardware
                            val isHardwareAccelerated = codecInfo.name.contains("OMX.google") == false
                            val decoderType = if (isHardwareAccelerated) "Hardware" else "Software"
                            
                            codecInfoList.add("Decoder: ${codecInfo.name}")
                            codecInfoList.add("  Supports: $type")
                            codecInfoList.add("  Type: $decoderType")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure keeps the groups already added and appends one error line, so callers can
            // get a partial list ending in an error.
            codecInfoList.add("Error getting codec info: ${e.message}")
        }
        
        return codecInfoList
    }
    
    /**
     * Format all codec information for display
     */
    fun formatCodecInfo(): String {
        val codecs = getAvailableVideoCodecs()
        
        // Only an empty list gives the fallback text; an error line counts as content and is shown
        // as is.
        return if (codecs.isEmpty()) {
            "No video codecs found"
        } else {
            codecs.joinToString("\n")
        }
    }
    
    /**
     * Current time formatted as "HH:mm:ss" in the default locale
     */
    fun formatTimestamp(): String {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and this object
        // has no lock.
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return formatter.format(Date())
    }
}
