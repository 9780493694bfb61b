package org.caltevex.mygram.ui.call

import com.google.gson.reflect.TypeToken

// TypeToken for Gson to parse Map<String, Any> of allowed keys
class AllowedKeysMapTypeToken : TypeToken<Map<String, Any?>>()
