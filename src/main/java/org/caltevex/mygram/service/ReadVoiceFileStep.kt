package org.caltevex.mygram.service

import java.io.File

/**
 * Read the recorded voice file from disk.
 */
class ReadVoiceFileStep(private val file: File) {
    /**
     * Loads the whole file into memory; throws if it cannot be read.
     */
    operator fun invoke(): ByteArray = file.readBytes()
}
