/*
 * Validates an MDM configuration JSON string and turns it into a ManagedConfiguration, rejecting
 * anything outside a fixed schema. parse first streams the text through validateJson to reject
 * duplicate keys, nesting deeper than 8 levels and trailing data, then parses it again as a tree
 * and checks each field. Each check throws IllegalArgumentException, and any other exception
 * raised while reading is replaced by one generic IllegalArgumentException. Server and contact
 * keys go through publicKey, which returns them in one base64 form so that duplicates can be
 * compared.
 */
package org.caltevex.mygram.domain.mdm

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okio.ByteString.Companion.decodeBase64
import okio.ByteString.Companion.toByteString
import java.io.IOException
import java.io.StringReader
import java.math.BigInteger
import java.net.URI

/**
 * Строгий парсер управляемой MDM-конфигурации. Любые лишние поля, дублирующиеся JSON-ключи,
 * ссылки на отсутствующие серверы и некорректные параметры отклоняются.
 */
object ManagedConfigurationParser {
    const val SETTING = "mygram_config"
    const val MAX_BYTES = 256 * 1024

    fun parse(raw: String): ManagedConfiguration {
        // The limit counts UTF-8 bytes, not characters, so a Cyrillic letter counts as two.
        val size = raw.toByteArray(Charsets.UTF_8).size
        require(size <= MAX_BYTES) { "Конфигурация MDM слишком большая" }
        try {
            JsonReader(StringReader(raw)).use { reader ->
                reader.isLenient = false; validateJson(reader, 0)
                require(reader.peek() == JsonToken.END_DOCUMENT) { "Лишние данные после конфигурации MDM" }
            }
            val root = JsonParser.parseString(raw).asJsonObject
            only(root, "schemaVersion", "revision", "managed", "servers", "activeServerId", "contacts", "iceTransportPolicy")
            // toString yields JSON text, so only the bare number 1 matches; the string "1" keeps
            // its quotes and fails.
            require(root["schemaVersion"]?.toString() == "1") { "Неподдерживаемая версия конфигурации MDM" }
            // A quoted value, a fraction such as 1.0, or a value beyond the Long range gives null
            // here and is rejected.
            val revision = root["revision"]?.toString()?.toLongOrNull()
            require(revision != null && revision > 0) { "Нужна положительная ревизия MDM" }
            val managedJson = root["managed"]?.toString()
            // Only JSON booleans pass, since a string "true" serializes with quotes.
            require(managedJson == "true" || managedJson == "false") { "Нужно поле managed" }
            if (managedJson == "false") {
                // An unmanaged config may carry only these three fields; servers or contacts
                // alongside managed=false are rejected.
                only(root, "schemaVersion", "revision", "managed")
                return ManagedConfiguration(1, revision, false, emptyList(), null, emptyList(), null)
            }

            val servers = root.getAsJsonArray("servers").map { element ->
                val item = element.asJsonObject
                only(item, "id", "name", "url", "publicKey")
                val id = text(item, "id", 64)
                require(id.matches(Regex("[A-Za-z0-9_-]+"))) { "Некорректный идентификатор сервера" }
                val url = text(item, "url", 2_048).trimEnd('/')
                val uri = URI(url)
                require(uri.scheme == "https" && !uri.host.isNullOrBlank() && uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null) {
                    "Сервер MDM должен иметь HTTPS-адрес без логина и параметров"
                }
                ManagedServer(id, text(item, "name", 200), url, publicKey(text(item, "publicKey", 1_024)))
            }
            require(servers.size in 1..3) { "MDM должен задать от 1 до 3 серверов" }
            require(servers.map { it.id }.distinct().size == servers.size) { "Повтор идентификатора сервера" }
            require(servers.map { it.url }.distinct().size == servers.size) { "Повтор адреса сервера" }
            val serverIds = servers.map { it.id }.toSet()
            val activeServerId = text(root, "activeServerId", 64)
            require(activeServerId in serverIds) { "Основной сервер отсутствует в конфигурации" }

            val contacts = root.getAsJsonArray("contacts").map { element ->
                val item = element.asJsonObject
                only(item, "publicKey", "name", "serverIds")
                // Server ids are compared as given, without the trimming text applies.
                val assigned = item.getAsJsonArray("serverIds").map {
                    require(it.isJsonPrimitive && it.asJsonPrimitive.isString) { "Некорректная привязка контакта к серверу" }
                    it.asString
                }
                require(assigned.isNotEmpty() && assigned.distinct().size == assigned.size && assigned.all { it in serverIds }) {
                    "Контакт ссылается на отсутствующий или повторяющийся сервер"
                }
                // publicKey returns the re-encoded key, so the duplicate check at the end compares
                // normalized keys rather than raw strings.
                ManagedContact(publicKey(text(item, "publicKey", 1_024)), text(item, "name", 200), assigned)
            }
            require(contacts.size <= 1_000) { "Не более 1000 контактов в конфигурации MDM" }
            require(contacts.map { it.publicKey }.distinct().size == contacts.size) { "Повтор публичного ключа контакта" }
            // The policy is optional; when it is absent the result carries null.
            val policy = if (root.has("iceTransportPolicy")) text(root, "iceTransportPolicy", 10) else null
            require(policy == null || policy == "all" || policy == "relay") { "Неизвестный режим соединения" }
            return ManagedConfiguration(1, revision, true, servers, activeServerId, contacts, policy)
        } catch (error: IllegalArgumentException) { throw error } catch (error: Exception) { throw IllegalArgumentException("Некорректный формат конфигурации MDM") }
    }

    @Throws(IOException::class)
    private fun validateJson(reader: JsonReader, depth: Int) {
        require(depth <= 8) { "Слишком большая вложенность конфигурации MDM" }
        when (reader.peek()) {
            // Duplicate names are checked per object. Depth grows by one per container, e.g. root
            // object 0, servers array 1, a server object 2, its values 3.
            JsonToken.BEGIN_OBJECT -> { reader.beginObject(); val names = mutableSetOf<String>(); while (reader.hasNext()) { require(names.add(reader.nextName())) { "Повтор поля конфигурации MDM" }; validateJson(reader, depth + 1) }; reader.endObject() }
            JsonToken.BEGIN_ARRAY -> { reader.beginArray(); while (reader.hasNext()) validateJson(reader, depth + 1); reader.endArray() }
            // Numbers are read as text without a range check; parse checks the numeric fields
            // later.
            JsonToken.STRING, JsonToken.NUMBER -> reader.nextString()
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NULL -> reader.nextNull()
            else -> throw IllegalArgumentException("Некорректный JSON конфигурации MDM")
        }
    }

    /**
     * Only rejects unknown keys; a missing required field is caught later by text or by the array
     * access.
     */
    private fun only(item: JsonObject, vararg fields: String) { require(item.keySet().all(fun(it) = it in fields)) { "Неизвестное поле конфигурации MDM" } }
    private fun text(item: JsonObject, field: String, max: Int): String {
        val element = item[field]; require(element != null && element.isJsonPrimitive && element.asJsonPrimitive.isString) { "Некорректное поле $field" }
        val value = element.asString.trim()
        // Runs after trimming. Characters below a space (control characters) are rejected, and max
        // counts UTF-16 chars.
        require(value.isNotEmpty() && value.length <= max && value.none { it < ' ' }) { "Некорректное поле $field" }
        return value
    }
    private fun publicKey(value: String): String {
        val bytes = value.decodeBase64()?.toByteArray() ?: throw IllegalArgumentException("Некорректный публичный ключ")
        // A 65-byte value starting with 0x04 is an uncompressed point: a prefix byte, then a
        // 32-byte X and a 32-byte Y.
        require(bytes.size == 65 && bytes[0].toInt() == 4) { "Нужен публичный ключ P-256 в формате MyGra" }
        val p = BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16)
        val b = BigInteger("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B", 16)
        val x = BigInteger(1, bytes.copyOfRange(1, 33))
        val y = BigInteger(1, bytes.copyOfRange(33, 65))
        // Both coordinates must be below p, and the point must satisfy y² ≡ x³ − 3x + b (mod p).
        val valid = x < p && y < p && y.pow(2).mod(p) == x.pow(3).subtract(BigInteger.valueOf(3).multiply(x)).add(b).mod(p)
        require(valid) { "Публичный ключ не принадлежит кривой P-256" }
        // Re-encoding gives one padded base64 form for equal keys.
        return bytes.toByteString().base64()
    }
}
