package org.caltevex.mygram.ui.server

/**
 * Thrown by ServerRepository.addServer when a server with the same URL or public key is already
 * stored; ServerManagementViewModel shows its message.
 */
class DuplicateServerException(message: String) : Exception(message)
