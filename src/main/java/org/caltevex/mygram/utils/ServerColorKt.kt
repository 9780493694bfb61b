@file:JvmName("ServerColorKt")

package org.caltevex.mygram.utils

import android.graphics.Color
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/** Палитра цветов серверов. */
val SERVER_COLOR_PALETTE: List<String> = listOf(
    "#007AFF",
    "#FF9500",
    "#34C759",
    "#AF52DE",
    "#FF3B30",
    "#5AC8FA",
    "#FFCC00",
    "#FF2D55",
)

/**
 * Детерминированный индекс палитры по ключу: беззнаковый хеш байтов UTF-8
 * по модулю размера палитры.
 */
fun serverColorIndex(key: String): Int {
    // Starts from 5381 and multiplies by 31. Int overflow wraps silently, which keeps the result
    // stable across runs and devices.
    var hash = 5381
    for (b in key.encodeToByteArray()) {
        // Masking with 0xFF treats bytes as unsigned, so non-ASCII characters do not add negative
        // values.
        hash = hash * 31 + (b.toInt() and 0xFF)
    }
    // The unsigned remainder keeps the index in 0..7 even when the hash has wrapped negative, for
    // example hash -1 gives 4294967295 mod 8 = 7.
    return hash.toUInt().rem(SERVER_COLOR_PALETTE.size.toUInt()).toInt()
}

/** Авто-цвет сервера по индексу палитры (ключ — публичный ключ, иначе id). */
fun defaultServerColorHex(serverPublicKey: String?, serverId: String): String {
    // An empty public key falls back to the id, the same as null.
    val key = if (!serverPublicKey.isNullOrEmpty()) serverPublicKey else serverId
    return SERVER_COLOR_PALETTE[serverColorIndex(key)]
}

/**
 * Эффективный цвет сервера: пользовательский, если задан, иначе авто-цвет из палитры.
 */
fun effectiveServerColorHex(server: ServerEntity): String {
    val custom = server.color
    // A custom color is returned without checking; a malformed value makes effectiveServerColorInt
    // throw inside parseColor.
    return if (!custom.isNullOrEmpty()) custom else defaultServerColorHex(server.serverPublicKey, server.id)
}

/** Эффективный цвет сервера как ARGB {@code Int}. */
fun effectiveServerColorInt(server: ServerEntity): Int =
    Color.parseColor(effectiveServerColorHex(server))

/** Парсит {@code #RRGGBB} → ARGB {@code Int}; null при некорректном вводе. */
fun parseHexColor(hex: String): Int? = try {
    // A missing leading hash is added, so "FF9500" and "#FF9500" both parse; invalid text returns
    // null instead of throwing.
    Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
} catch (@Suppress("SwallowedException") e: Exception) {
    null
}

/** Форматирует ARGB {@code Int} → {@code #RRGGBB}. */
fun colorIntToHex(colorInt: Int): String =
    String.format("#%02X%02X%02X", Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt))
