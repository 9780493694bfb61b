/*
 * Declares a Gson type token for a nullable String-to-String map.
 */
package org.caltevex.mygram.security

import com.google.gson.reflect.TypeToken

private class ChatPacketMetaToken : TypeToken<Map<String, String>?>()
