// Stand-in for the app's server, the one whose URL and public key the user enters: a small HTTP
// server on loopback with its own EC P-256 key. It checks each request's signature headers as
// SignedApiService makes them, signs each answer as SignedApiService verifies it, and keeps chat,
// files, conferences, calls and push tokens in memory. Pushes it would send go to pushListener.
// With tls = true it answers over HTTPS (as an MDM configuration requires) with a self-signed
// certificate for 127.0.0.1 that trustTls() makes this process trust.
package org.caltevex.mygram.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.x509.X509V3CertificateGenerator
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartReader
import okio.Buffer

class StubServer(port: Int = 0, private val tls: Boolean = false) : AutoCloseable {

    private class Reply(val code: Int, val body: Any)
    private class Call(val method: String, val path: List<String>, val query: Map<String, String>,
                       val sender: String?, val json: JsonObject, val parts: Map<String, ByteArray>)
    private class Refused(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val keyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private var http = open(port)

    /** The server key as the user enters it (Base64 X.509). */
    val publicKey: String = Base64.getEncoder().encodeToString(keyPair.public.encoded)
    /** The same key as an uncompressed point (0x04, x, y), the spelling an MDM configuration uses. */
    val rawPublicKey: String = (keyPair.public as java.security.interfaces.ECPublicKey).w.let { w ->
        fun fixed(v: BigInteger) = v.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
        Base64.getEncoder().encodeToString(byteArrayOf(4) + fixed(w.affineX) + fixed(w.affineY))
    }
    val url: String get() = "${if (tls) "https" else "http"}://${http.address.address.hostAddress}:${http.address.port}"
    /**
     * This address points back at this same HTTP server, which speaks no LiveKit signalling: a
     * request to /livekit fails with 401 when unsigned, or 404 when signed, like any unknown path.
     */
    val livekitUrl: String get() = "ws://${http.address.address.hostAddress}:${http.address.port}/livekit"

    /** Every push the server sends (device token, data); the FCM stand-in replaces the listener. */
    val pushes = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    @Volatile var pushListener: (token: String, data: Map<String, String>) -> Unit = { token, data -> pushes += token to data }

    /** Push tokens registered per client key (X-Public-Key). */
    val pushTokens = mutableMapOf<String, MutableList<String>>()
    private val messages = mutableListOf<MutableMap<String, Any?>>()
    private val files = mutableMapOf<String, ByteArray>()
    private val conferences = mutableMapOf<String, MutableMap<String, Any?>>()
    private val members = mutableMapOf<String, MutableMap<String, String>>()
    private val conferenceMessages = mutableListOf<MutableMap<String, Any?>>()

    private fun open(port: Int) = InetSocketAddress(InetAddress.getLoopbackAddress(), port).let { address ->
        if (tls) HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tlsContext) } else HttpServer.create(address, 0)
    }.apply {
        createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
    }

    fun start(): StubServer = apply { http.start() }

    companion object {
        private val tlsKeys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        private val tlsCertificate: X509Certificate = X509V3CertificateGenerator().run {
            val name = X500Principal("CN=127.0.0.1")
            setSerialNumber(BigInteger.ONE); setIssuerDN(name); setSubjectDN(name); setPublicKey(tlsKeys.public)
            setNotBefore(Date(System.currentTimeMillis() - 86_400_000)); setNotAfter(Date(System.currentTimeMillis() + 86_400_000))
            setSignatureAlgorithm("SHA256withECDSA")
            addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.iPAddress, "127.0.0.1")))
            generate(tlsKeys.private)
        }
        private val tlsContext: SSLContext by lazy {
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("tls", tlsKeys.private, CharArray(0), arrayOf(tlsCertificate)) }
            val keys = KeyManagerFactory.getInstance("SunX509").apply { init(store, CharArray(0)) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        }

        /** Points this process's default trust store at one holding the stand-in's certificate (the host's part, before the app builds its clients). */
        @JvmStatic fun trustTls() {
            val file = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", tlsCertificate) }
            file.outputStream().use { store.store(it, "stub".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "stub")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
    }

    override fun close() = http.stop(0)

    /** The server goes down (connections refused) and comes back on the same port, key and state. */
    fun down(): () -> Unit {
        val port = http.address.port
        http.stop(0)
        return { http = open(port).apply { start() } }
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { route(read(exchange)) }
        } catch (e: Refused) {
            Reply(e.code, mapOf("status" to "error", "message" to e.message))
        } catch (e: Exception) {
            Reply(400, mapOf("status" to "error", "message" to "Bad request: $e"))
        }
        val bytes = reply.body as? ByteArray ?: gson.toJson(reply.body).toByteArray()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        exchange.responseHeaders.add("X-Server-Signature", Base64.getEncoder().encodeToString(sign(bytes + timestamp.toByteArray())))
        exchange.responseHeaders.add("X-Server-Timestamp", timestamp)
        exchange.responseHeaders.add("Content-Type", if (reply.body is ByteArray) "application/octet-stream" else "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.write(bytes)
    }

    /** Reads the request and checks its signature: over the body and timestamp, or the timestamp alone for multipart. */
    private fun read(exchange: HttpExchange): Call {
        val body = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders
        val contentType = headers.getFirst("Content-Type").orEmpty()
        val key = headers.getFirst("X-Public-Key")
        val path = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val open = exchange.requestMethod == "GET" && (path == listOf("health") || "file" in path)
        if (key == null && open) return Call("GET", path, query, null, JsonObject(), emptyMap())
        val timestamp = headers.getFirst("X-Timestamp")?.toLongOrNull() ?: throw Refused(401, "Missing signature headers")
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 300) throw Refused(401, "Stale timestamp")
        val signed = if (contentType.startsWith("multipart/")) timestamp.toString().toByteArray() else body + timestamp.toString().toByteArray()
        if (key == null || !verify(signed, headers.getFirst("X-Signature"), key)) throw Refused(401, "Invalid signature")
        val keyHash = headers.getFirst("X-Server-Key-Hash")
        if (keyHash != null && keyHash != hash(publicKey) && keyHash != hash(rawPublicKey)) throw Refused(421, "Server key hash does not match")
        val parts = mutableMapOf<String, ByteArray>()
        if (contentType.startsWith("multipart/")) {
            MultipartReader(Buffer().write(body), contentType.substringAfter("boundary=")).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val name = Regex(" name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())!!.groupValues[1]
                    parts[name] = part.body.readByteArray()
                }
            }
        }
        val json = if (parts.isEmpty() && body.isNotEmpty()) gson.fromJson(String(body), JsonObject::class.java) else JsonObject()
        return Call(exchange.requestMethod, path, query, key, json, parts)
    }

    private fun route(c: Call): Reply {
        val p = c.path
        val me = c.sender
        return when {
            p == listOf("health") -> ok("time" to System.currentTimeMillis() / 1000)
            me == null || (c.method == "GET" && "file" in p) -> fileBytes(p)
            c.method == "POST" && p == listOf("api", "push-token") -> {
                val tokens = pushTokens.getOrPut(me) { mutableListOf() }
                tokens.remove(c.json.str("old_push_token"))
                c.json.str("push_token")?.let { if (it !in tokens) tokens += it }
                ok()
            }
            c.method == "GET" && p == listOf("api", "push-tokens") -> ok("push_tokens" to pushTokens[me].orEmpty())
            c.method == "POST" && p == listOf("api", "call", "initiate") -> initiateCall(c, me)
            c.method == "POST" && p == listOf("api", "call", "cancel") -> {
                push(c.json.str("initiator_public_key")!!, "type" to "call_cancel", "room" to c.json.str("room"),
                    "caller_name" to c.json.str("caller_name"), "sender_public_key" to me)
                ok()
            }
            p.take(2) == listOf("api", "conferences") -> conference(c, me, p.drop(2))
            p.take(3) == listOf("api", "v1", "conferences") && p.getOrNull(4) == "chat" -> conferenceChat(c, me, conferenceFor(p[3], me), p.drop(5))
            p.take(3) == listOf("api", "v1", "chat") -> chat(c, me, p.drop(3))
            else -> throw Refused(404, "No such endpoint")
        }
    }

    private fun chat(c: Call, me: String, p: List<String>): Reply = when {
        c.method == "POST" && p == listOf("send") -> ok(*sendChat(c, me, mutableMapOf(
            "type" to "text", "is_encrypted" to (c.json.str("ciphertext") != null), "key_hash" to c.json.str("key_hash"),
            "ciphertext" to c.json.str("ciphertext"), "message" to c.json.str("message"))))
        c.method == "POST" && p == listOf("file", "upload") -> {
            val fileId = UUID.randomUUID().toString()
            files[fileId] = c.parts["file"] ?: throw Refused(400, "No file")
            val fileUrl = "$url/api/v1/chat/file/$fileId"
            val sent = sendChat(c, me, mutableMapOf("type" to "file", "is_encrypted" to (c.part("key_hash") != null),
                "key_hash" to c.part("key_hash"), "file_id" to fileId, "file_url" to fileUrl,
                "file_meta_cipher" to c.part("file_meta_cipher"), "file_meta_plain" to c.part("file_meta_plain")))
            ok("file_id" to fileId, "file_url" to fileUrl, *sent)
        }
        c.method == "GET" && p == listOf("history") -> {
            val chatId = memberChat(c.query["chat_id"], me)
            val before = c.query["before"]?.toLong() ?: Long.MAX_VALUE
            ok("messages" to messages.filter { it["chat_id"] == chatId && (it["timestamp"] as Long) < before }
                .takeLast(c.query["limit"]?.toInt() ?: 50))
        }
        c.method == "GET" && p == listOf("sync") -> {
            val chatId = memberChat(c.query["chat_id"], me)
            ok("updates" to messages.filter { it["chat_id"] == chatId && it["sender_public_key"] == me }
                .map { mapOf("id" to it["id"], "delivered_at" to it["delivered_at"], "read_at" to it["read_at"]) })
        }
        c.method == "POST" && p == listOf("delivered") -> ok("messages" to receipt(listOf(received(c.json.str("message_id"), me)), "delivered_at"))
        c.method == "POST" && p.size == 3 && p[0] == "message" && p[2] in setOf("delivered", "read") ->
            ok("messages" to receipt(listOf(received(p[1], me)), "${p[2]}_at"))
        c.method == "POST" && p == listOf("read") -> {
            val chatId = c.json.str("chat_id")?.let { memberChat(it, me) }
            val read = if (chatId != null) messages.filter { it["chat_id"] == chatId && it["recipient_public_key"] == me && it["read_at"] == null }
                else listOf(received(c.json.str("message_id"), me))
            ok("messages" to receipt(read, "read_at"))
        }
        c.method == "DELETE" && p == listOf("clear") -> {
            val chatId = memberChat(c.json.str("chat_id"), me)
            messages.removeAll { it["chat_id"] == chatId }
            ok()
        }
        p.size == 2 && p[0] == "message" -> {
            val message = messages.find { it["id"] == p[1] && it["sender_public_key"] == me } ?: throw Refused(404, "No such message of yours")
            // An edit comes as plain text or, in a chat with a key, as ciphertext; either replaces the message's.
            val edit = listOf("text", "key_hash", "ciphertext").associateWith { c.json.str(it) }
            if (c.method == "PUT") {
                message += mapOf("message" to edit["text"], "key_hash" to edit["key_hash"], "ciphertext" to edit["ciphertext"],
                    "is_encrypted" to (edit["ciphertext"] != null))
                message["edited_at"] = System.currentTimeMillis() / 1000
            } else {
                message.keys.retainAll(listOf("id", "type", "chat_id", "sender_public_key", "recipient_public_key", "timestamp", "file_id"))
                message["deleted_at"] = System.currentTimeMillis() / 1000
                message["deleted_by"] = me
                message["file_id"]?.let { files.remove(it as String); message["file_deleted"] = true }
            }
            val payload = JsonObject().apply { if (c.method == "PUT") edit.forEach { (k, v) -> v?.let { addProperty(k, it) } } }.toString()
            push(message["recipient_public_key"] as String, "type" to "message_update", "action" to (if (c.method == "PUT") "edit" else "delete"),
                "message_id" to p[1], "payload" to payload)
            ok()
        }
        else -> throw Refused(404, "No such endpoint")
    }

    private fun sendChat(c: Call, me: String, fields: Map<String, Any?>): Array<Pair<String, Any?>> {
        val recipient = c.json.str("recipient_public_key") ?: c.part("recipient_public_key")!!
        val chatId = memberChat(c.json.str("chat_id") ?: c.part("chat_id"), me)
        if (chatId != listOf(me, recipient).sorted().joinToString(":")) throw Refused(403, "Chat id does not name sender and recipient")
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis() / 1000
        messages += (mutableMapOf<String, Any?>("id" to id, "chat_id" to chatId, "sender_public_key" to me, "recipient_public_key" to recipient,
            "timestamp" to now, "reply_to_id" to (c.json.str("reply_to_id") ?: c.part("reply_to_id"))) + fields).toMutableMap()
        push(recipient, "type" to "new_message", "message_id" to id, "chat_id" to chatId, "sender_public_key" to me)
        return arrayOf("message_id" to id, "id" to id, "timestamp" to now)
    }

    private fun memberChat(chatId: String?, me: String): String =
        chatId?.takeIf { me in it.split(':') } ?: throw Refused(403, "Not a member of this chat")

    private fun received(id: String?, me: String) =
        messages.find { it["id"] == id && it["recipient_public_key"] == me } ?: throw Refused(404, "No such message for you")

    /** Stamps the messages (read implies delivered) and tells each sender; answers their ids. */
    private fun receipt(list: List<MutableMap<String, Any?>>, field: String): List<Any?> = list.map { message ->
        val now = System.currentTimeMillis() / 1000
        message.putIfAbsent("delivered_at", now)
        message.putIfAbsent(field, now)
        push(message["sender_public_key"] as String, "type" to field.removeSuffix("_at"), "message_id" to message["id"] as String,
            "chat_id" to message["chat_id"] as String)
        message["id"]
    }

    private fun initiateCall(c: Call, me: String): Reply {
        val conference = c.json.str("conference_uuid")?.let { conferenceFor(it, me) }
        val room = conference?.get("room_name") as String? ?: c.json.str("room")?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        val callerName = c.json.str("caller_name").orEmpty()
        c.json.list("recipients").forEach { recipient ->
            push(recipient, "type" to "incoming_call", "room" to room, "caller_name" to callerName, "initiator_public_key" to me,
                "conference_uuid" to conference?.get("uuid") as String?, "ws_url" to livekitUrl, "token" to token(recipient, room))
        }
        return ok("message" to "Call started", "room" to room, "initiator_ws_url" to livekitUrl, "initiator_token" to token(me, room))
    }

    private fun conference(c: Call, me: String, p: List<String>): Reply {
        if (p.isEmpty() && c.method == "GET") return ok("conferences" to conferences.values.filter { me in members[it["uuid"]]!! }.map { view(it, me) })
        if (p.isEmpty() && c.method == "POST") {
            val uuid = UUID.randomUUID().toString()
            val room = "conference-$uuid"
            conferences[uuid] = mutableMapOf("uuid" to uuid, "room_name" to room, "title" to c.json.str("title"),
                "expires_at" to c.json.str("expires_at"), "is_active" to true, "owner" to me,
                "created_at" to java.time.Instant.now().toString(), "schedule" to c.json.get("schedule")?.takeIf { it.isJsonObject })
            members[uuid] = linkedMapOf(me to c.json.str("caller_name").orEmpty())
            c.json.list("recipients").zip(c.json.list("recipient_names")).forEach { (key, name) -> members[uuid]!![key] = name }
            return ok("conference_uuid" to uuid, "room_name" to room, "initiator_ws_url" to livekitUrl, "initiator_token" to token(me, room))
        }
        val conference = conferenceFor(p[0], me)
        val uuid = p[0]
        val owner = conference["owner"] == me
        val rest = p.drop(1)
        if (c.method != "GET" && rest != listOf("call") && !owner) throw Refused(403, "Only the owner may change this group")
        return when {
            c.method == "PUT" && rest.isEmpty() -> {
                c.json.str("title")?.let { conference["title"] = it }
                conference["expires_at"] = c.json.str("expires_at")
                c.json.str("schedule_type")?.let { type ->
                    conference["schedule"] = mapOf("type" to type, "time" to c.json.str("schedule_time"),
                        "day_of_week" to (c.json.get("schedule_day_of_week")?.asInt ?: 0))
                }
                ok()
            }
            c.method == "DELETE" && rest.isEmpty() -> { conferences.remove(uuid); members.remove(uuid); ok() }
            c.method == "POST" && rest == listOf("deactivate") -> { conference["is_active"] = false; ok() }
            c.method == "GET" && rest == listOf("participants") -> ok("is_owner" to owner, "participants" to members[uuid]!!.map { (key, name) ->
                mapOf("public_key" to key, "name" to name, "is_admin" to (key == conference["owner"])) })
            c.method == "PUT" && rest == listOf("participants") -> {
                members[uuid] = linkedMapOf(me to members[uuid]!![me]!!)
                c.json.list("participants").zip(c.json.list("participant_names")).forEach { (key, name) -> members[uuid]!![key] = name }
                ok()
            }
            c.method == "POST" && rest == listOf("call") -> {
                c.json.list("recipients").filter { it in members[uuid]!! }.forEach { recipient ->
                    push(recipient, "type" to "incoming_call", "room" to conference["room_name"] as String, "conference_uuid" to uuid,
                        "caller_name" to members[uuid]!![me], "initiator_public_key" to me, "ws_url" to livekitUrl,
                        "token" to token(recipient, conference["room_name"] as String))
                }
                ok()
            }
            else -> throw Refused(404, "No such endpoint")
        }
    }

    private fun conferenceChat(c: Call, me: String, conference: Map<String, Any?>, p: List<String>): Reply {
        val uuid = conference["uuid"] as String
        val now = System.currentTimeMillis() / 1000
        return when {
            c.method == "POST" && p == listOf("send") -> {
                val message = mutableMapOf<String, Any?>("id" to UUID.randomUUID().toString(), "conference_uuid" to uuid,
                    "sender_public_key" to me, "sender_name" to members[uuid]!![me], "message_type" to c.json.str("message_type"),
                    "content" to c.json.str("content"), "file_id" to c.json.str("file_id"), "created_at" to now,
                    "reply_to_id" to c.json.str("reply_to_id"))
                conferenceMessages += message
                members[uuid]!!.keys.filter { it != me }.forEach {
                    push(it, "type" to "conference_message", "conference_uuid" to uuid, "message_id" to message["id"] as String,
                        "sender_name" to members[uuid]!![me], "conference_title" to conference["title"] as String?,
                        "content" to c.json.str("content"), "message_type" to c.json.str("message_type"))
                }
                ok("message" to message + ("isSelf" to true))
            }
            c.method == "GET" && p == listOf("history") -> {
                val before = c.query["before"]?.toLong() ?: Long.MAX_VALUE
                ok("messages" to conferenceMessages.filter { it["conference_uuid"] == uuid && (it["created_at"] as Long) < before }
                    .takeLast(c.query["limit"]?.toInt() ?: 50).map { it + ("isSelf" to (it["sender_public_key"] == me)) })
            }
            c.method == "POST" && p == listOf("file", "upload") -> {
                val fileId = UUID.randomUUID().toString()
                files[fileId] = c.parts["file"] ?: throw Refused(400, "No file")
                ok("file_id" to fileId)
            }
            p.size == 2 && p[0] == "message" -> {
                val message = conferenceMessages.find { it["id"] == p[1] && it["conference_uuid"] == uuid && it["sender_public_key"] == me }
                    ?: throw Refused(404, "No such message of yours")
                if (c.method == "PUT") { message["content"] = c.json.str("content"); message["edited_at"] = now }
                else { message["content"] = ""; message["deleted_at"] = now; message["deleted_by"] = members[uuid]!![me] }
                ok()
            }
            else -> throw Refused(404, "No such endpoint")
        }
    }

    private fun conferenceFor(uuid: String, me: String): MutableMap<String, Any?> {
        val conference = conferences[uuid] ?: throw Refused(404, "No such group")
        if (me !in members[uuid]!!) throw Refused(403, "Not a member of this group")
        return conference
    }

    private fun view(conference: Map<String, Any?>, me: String) =
        conference.filterKeys { it != "owner" } + ("is_owner" to (conference["owner"] == me))

    private fun fileBytes(p: List<String>): Reply = Reply(200, files[p.last()] ?: throw Refused(404, "No such file"))

    private fun push(publicKey: String, vararg data: Pair<String, String?>) {
        val payload = data.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()
        pushTokens[publicKey].orEmpty().forEach { pushListener(it, payload) }
    }

    /** Room token: a JWT (ES256) naming identity and room, signed with the server key. */
    private fun token(identity: String, room: String): String {
        // LiveKit's own access tokens are HS256 JWTs signed with an API secret and naming the API
        // key in iss; this one is ES256 under the server key and has no iss.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val head = encoder.encodeToString("""{"alg":"ES256","typ":"JWT"}""".toByteArray()) + "." + encoder.encodeToString(
            gson.toJson(mapOf("sub" to identity, "video" to mapOf("room" to room, "roomJoin" to true),
                "exp" to System.currentTimeMillis() / 1000 + 3600)).toByteArray())
        return head + "." + encoder.encodeToString(sign(head.toByteArray()))
    }

    private fun ok(vararg fields: Pair<String, Any?>) = Reply(200, mapOf<String, Any?>("status" to "success") + fields)

    private fun sign(data: ByteArray): ByteArray =
        Signature.getInstance("SHA256withECDSAinP1363Format").run { initSign(keyPair.private); update(data); sign() }

    /** Client keys come as the raw point 04||X||Y, signatures as raw r||s, both Base64. */
    private fun verify(data: ByteArray, signature: String?, key: String): Boolean = try {
        val raw = Base64.getMimeDecoder().decode(key)
        val params = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }
            .getParameterSpec(ECParameterSpec::class.java)
        val point = ECPoint(BigInteger(1, raw.copyOfRange(1, 33)), BigInteger(1, raw.copyOfRange(33, 65)))
        Signature.getInstance("SHA256withECDSAinP1363Format").run {
            initVerify(KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(point, params)))
            update(data)
            verify(Base64.getMimeDecoder().decode(signature))
        }
    } catch (e: Exception) {
        false
    }

    private fun hash(key: String) = MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).take(16).joinToString("") { "%02x".format(it) }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.list(name: String): List<String> = getAsJsonArray(name)?.map { it.asString }.orEmpty()
    private fun Call.part(name: String): String? = parts[name]?.let { String(it) }
}
