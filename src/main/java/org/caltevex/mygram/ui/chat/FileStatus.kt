package org.caltevex.mygram.ui.chat

/**
 * Transfer state for a file in the chat — covers both images and documents.
 */
enum class FileStatus { NONE, UPLOADING, DOWNLOADING, SENT, DOWNLOADED, ERROR, ERROR_RETRY }
