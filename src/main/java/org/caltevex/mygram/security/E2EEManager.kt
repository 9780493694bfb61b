/*
 * Manages end-to-end encryption keys for a LiveKit room. Each participant announces an ephemeral
 * P-256 public key through participant attributes, optionally signed by an identity key, and
 * derives a 32-byte ECDH secret with every peer whose handshake passes validation. The participant
 * whose identity sorts lowest acts as leader: it creates AES-256 group keys and broadcasts one
 * copy per peer, each wrapped with AES-GCM under an HKDF key derived from that peer's secret. Chat
 * text and file chunks are sealed with the current group key and tagged with an eight-hex key id;
 * receivers try the current key and a two-minute history. All maps and key fields are shared
 * between caller threads and coroutines on the IO scope. start needs a local identity, and after
 * stop the cancelled scope launches no further work.
 */
package org.caltevex.mygram.security

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import io.livekit.android.room.Room
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.DataPublishReliability
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One instance owns a single ephemeral key pair for its whole life. The room supplies the local
 * identity, the remote participant list, attribute publishing and data publishing.
 */
class E2EEManager(
    private val room: Room
) {
    /**
     * Every JSON shape is read and written with this one instance: the outer message, chat
     * packets, handshake and key-distribution payloads, and file metadata.
     */
    private val gson = Gson()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. stop() cancels
     * the whole scope, which also ends the rotation timer and any file transfer still running.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * didUpdateEncryptionKey, didReceiveChatText, didReceiveFile, didUpdateFileProgress and some
     * didReceiveError calls are posted to the main looper. didLog and the handshake rejection
     * errors run on whatever thread is executing at the time.
     */
    var delegate: E2EEManagerDelegate? = null
    /**
     * When false, rotateKey returns early, handleKeyDistribution drops incoming keys and
     * startPeriodicRotation starts no timer. setManualKey clears it and enableAutoRotation sets it
     * again.
     */
    var isAutoRotationEnabled: Boolean = true

    // Key Agreement
    private val keyPair: KeyPair = generateKeyPair()
    /**
     * Keyed by remote identity. The keys also take part in the leader election, so a peer with a
     * stored key counts as present until participantDidLeave removes it.
     */
    private val peerPublicKeys = mutableMapOf<String, PublicKey>()
    /**
     * distributeKey wraps the group key only for identities found here. A peer therefore receives
     * group keys only after its handshake has been accepted and its secret stored.
     */
    private val sharedSecrets = mutableMapOf<String, ByteArray>()

    // Group Key
    private var currentGroupKey: SecretKey? = null
    /**
     * Changed only by checkLeadership. rotateKey, manualRotateKey and the rotation timer all
     * refuse to act while it is false.
     */
    private var isLeader: Boolean = false
    /**
     * Holds the single rotation timer. startPeriodicRotation cancels the previous job before
     * assigning a new one.
     */
    private var rotationJob: Job? = null
    /**
     * Keys here are still accepted by decrypt after rotation. Entries are deduplicated by key id
     * and pruned in addToHistory.
     */
    private val keyHistory = mutableListOf<KeyHistoryEntry>()
    /**
     * 120 000 ms is two minutes, counted from when a key was first added. Once the group key
     * changes, a message sealed under a key older than that can no longer be decrypted.
     */
    private val keyHistoryRetentionMs = 120_000L

    // Dynamic rotation interval
    private val audioOnlyRotationIntervalMs = 10_000L
    private val videoRotationIntervalMs = 60_000L
    /**
     * Starts at the audio-only 10 s and switches only when updateRotationInterval sees a change in
     * video presence.
     */
    private var currentRotationIntervalMs = audioOnlyRotationIntervalMs

    /**
     * Keeps only the latest payload from each sender. It is replayed and removed once that
     * sender's handshake succeeds.
     */
    private val pendingKeyDistributions = mutableMapOf<String, String>() // fromParticipantId -> payloadBase64
    /**
     * Entries are created by fileStart, filled by fileChunk and removed by fileEnd, whether or not
     * the hash check passed.
     */
    private val fileDownloads = mutableMapOf<String, FileDownload>() // transferId -> download

    // Identity / Auth
    private var allowedKeys: Set<String> = emptySet()
    private var identityKeyPair: KeyPair? = null

    fun setAllowedKeys(keys: List<String>) {
        // Replaces the whole set, and duplicate entries collapse. It affects only handshakes that
        // arrive after this call.
        allowedKeys = keys.toSet()
        delegate?.didLog("🔒 Allowed keys set: ${keys.size} keys")
    }

    /**
     * Used only by broadcastHandshake, to sign it. Set it before start, or the first handshake
     * goes out unsigned. The key must be an EC key, because it is exported as an ECPublicKey and
     * signed with SHA256withECDSA.
     */
    fun setIdentityKeyPair(keyPair: KeyPair) {
        identityKeyPair = keyPair
        delegate?.didLog("🔑 Identity Key Pair set")
    }

    // Constants
    companion object {
        /**
         * 14 × 1024 = 14 336 plaintext bytes per chunk. Each sealed chunk adds a 12-byte IV and a
         * 16-byte tag, then Base64 and two JSON layers on top.
         */
        private const val CHUNK_SIZE = 14 * 1024
        private const val TAG = "E2EEManager"
    }

    /**
     * Publishes this side's handshake at once, then elects a leader one second later.
     */
    fun start() {
        val myIdentity = room.localParticipant.identity?.value
        if (myIdentity == null) {
            delegate?.didLog("❌ E2EE Start failed: No local identity")
            return
        }

        delegate?.didLog("🔐 E2EE Manager started. My identity: $myIdentity")
        broadcastHandshake()

        // Delayed leadership check
        scope.launch {
            delay(1000)
            checkLeadership()
        }
    }

    /**
     * Maps, history and the current key are not cleared. Only the timer and the scope are stopped.
     */
    fun stop() {
        stopPeriodicRotation()
        scope.cancel()
    }

    // MARK: - Data Handling

    fun handleDataMessage(data: ByteArray, fromParticipantId: String) {
        // Ignore local echo
        val myIdentity = room.localParticipant.identity?.value
        // The room may hand back this side's own messages. Processing them would record a secret
        // with itself and replace the group key with its own copy.
        if (myIdentity != null && fromParticipantId == myIdentity) return

        try {
            val jsonString = String(data, StandardCharsets.UTF_8)
            // Types other than the three below are ignored. Malformed JSON or a null type ends in
            // the catch and is only logged.
            val message = gson.fromJson(jsonString, E2EEMessage::class.java)

            when (message.type) {
                "chat" -> {
                    if (message.payload.isNotEmpty()) {
                        handleChatPacket(message.payload, fromParticipantId)
                    } else {
                        delegate?.didLog("⚠️ Received empty chat payload from $fromParticipantId")
                    }
                }
                "handshake" -> handleHandshake(message.payload, fromParticipantId)
                "keyDistribution" -> handleKeyDistribution(message.payload, fromParticipantId)
            }
        } catch (e: Exception) {
            delegate?.didLog("❌ Failed to parse data message: ${e.message}")
        }
    }

    /**
     * Attribute updates carry the same handshake and key-distribution payloads that
     * broadcastHandshake and distributeKey publish, and feed the same handlers as data messages.
     */
    fun handleAttributesUpdate(attributes: Map<String, String>, fromParticipantId: String) {
        // Ignore local echo
        val myIdentity = room.localParticipant.identity?.value
        if (myIdentity != null && fromParticipantId == myIdentity) return

        attributes["e2ee-handshake"]?.let {
            handleHandshake(it, fromParticipantId)
        }

        attributes["e2ee-key-dist"]?.let {
            handleKeyDistribution(it, fromParticipantId)
        }
    }

    // MARK: - Handshake & Logic

    fun participantDidJoin(participant: RemoteParticipant) {
        // Re-announcing lets the newcomer derive a secret with this side. The forced check makes
        // an existing leader mint a fresh key. The newcomer gets that key once its own handshake
        // arrives, because handleHandshake calls checkLeadership, which makes the leader send out
        // its current key again.
        broadcastHandshake()
        checkLeadership(forceRotation = true)
    }

    fun participantDidLeave(participant: RemoteParticipant) {
        // Removing the secret means the next distributions leave this peer out. The forced
        // rotation then replaces the group key the departed participant held.
        val identity = participant.identity?.value ?: return
        peerPublicKeys.remove(identity)
        sharedSecrets.remove(identity)
        checkLeadership(forceRotation = true)
    }

    /**
     * A plain String sort picks the leader. For example, with identities "p9", "p10" and "p2", the
     * sorted order is "p10", "p2", "p9", so "p10" leads. Every client computes the same answer as
     * long as it sees the same identities.
     */
    private fun checkLeadership(forceRotation: Boolean = false) {
        val myIdentity = room.localParticipant.identity?.value ?: return

        // Deterministic: The lowest identity is the leader
        // We sort all participant identities (local + remote)
        val allIdentities = mutableSetOf(myIdentity)

        // Remote participants without an identity are left out of the election.
        room.remoteParticipants.values.forEach { it.identity?.value?.let { identity -> allIdentities.add(identity) } }

        // Also include peers we have keys for
        allIdentities.addAll(peerPublicKeys.keys)

        val sorted = allIdentities.sorted()
        val leaderId = sorted.firstOrNull()

        val amILeader = leaderId == myIdentity

        // Becoming leader mints a key and starts the timer. Losing leadership stops the timer but
        // keeps the current key until a distribution from the new leader replaces it.
        if (isLeader != amILeader) {
            isLeader = amILeader
            val role = if (isLeader) "LEADER" else "FOLLOWER"
            delegate?.didLog("👑 Leadership changed: $role")

            if (isLeader) {
                rotateKey()
                startPeriodicRotation()
            } else {
                stopPeriodicRotation()
            }
        } else if (isLeader) {
            if (forceRotation) {
                rotateKey()
            } else if (currentGroupKey != null) {
                currentGroupKey?.let { distributeKey(it) }
            } else {
                rotateKey()
            }
        }
    }

    /**
     * Even for the leader, rotateKey does nothing while auto-rotation is disabled.
     */
    fun manualRotateKey() {
        if (isLeader) {
            rotateKey()
        } else {
            delegate?.didLog("⚠️ Cannot rotate key manually: I am not the leader")
        }
    }

    private fun rotateKey() {
        // Both guards are checked again here because the timer, checkLeadership and
        // manualRotateKey all call in.
        if (!isAutoRotationEnabled || !isLeader) return

        // Restart the rotation timer
        startPeriodicRotation()

        // Runs asynchronously, so currentGroupKey changes on an IO thread after rotateKey has
        // returned.
        scope.launch {
            try {
                delegate?.didLog("🔄 Rotating encryption key...")

                // Generate a secure random symmetric key (AES-256)
                val keyGen = KeyGenerator.getInstance("AES")
                keyGen.init(256)
                val newKey = keyGen.generateKey()
                val base64Key = Base64.encodeToString(newKey.encoded, Base64.NO_WRAP)

                delegate?.didLog("🔄 Rotating encryption key...")

                // Add to history
                currentGroupKey?.let { addToHistory(it) }
                currentGroupKey = newKey
                addToHistory(newKey)

                // The leader uses the new key locally before peers have received it. Their
                // messages under the previous key still decrypt through history.
                applyKey(newKey)

                // Always distributed peer-to-peer
                distributeKey(newKey)

            } catch (e: Exception) {
                delegate?.didLog("❌ Key rotation failed: ${e.message}")
            }
        }
    }

    /**
     * One random salt and one IV serve every recipient. The wrapping keys differ because each
     * comes from a different peer secret through HKDF.
     */
    private fun distributeKey(groupKey: SecretKey) {
        // This happens, for example, when the leader is alone or no handshake has finished yet.
        // Nothing is published, and the key reaches peers later through checkLeadership.
        if (sharedSecrets.isEmpty()) {
            delegate?.didLog("⚠️ No shared secrets to distribute key")
            return
        }

        try {
            // An AES-256 key is 32 bytes, so GCM with a 128-bit tag returns 48 bytes, split below
            // into 32 + 16.
            val keyData = groupKey.encoded // 32 bytes

            val salt = ByteArray(16) // 128-bit salt
            SecureRandom().nextBytes(salt)
            // 12-byte GCM IV
            val iv = ByteArray(12)
            SecureRandom().nextBytes(iv)

            val encryptedKeys = mutableMapOf<String, String>()

            sharedSecrets.forEach { (identity, secretBytes) ->
                 // Skip self (don't distribute key to self)
                val myIdentity = room.localParticipant.identity?.value
                // A secret stored under this side's own identity is skipped, so no entry is
                // produced for itself.
                if (myIdentity != null && identity == myIdentity) return@forEach

                try {
                    // HKDF derive wrapping key
                    val info = "MyGramKeyWrap".toByteArray(StandardCharsets.UTF_8)
                    // The info label, the 32-byte length and the shared salt must match
                    // handleKeyDistribution exactly, or the receiver derives a different key and
                    // the GCM tag check fails.
                    val wrappingKeyBytes = hkdfDeriveKey(secretBytes, salt, info, 32)
                    val wrappingKey = SecretKeySpec(wrappingKeyBytes, "AES")

                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    val spec = GCMParameterSpec(128, iv) // 128-bit tag
                    cipher.init(Cipher.ENCRYPT_MODE, wrappingKey, spec)
                    
                    val ciphertext = cipher.doFinal(keyData) // Returns ciphertext + tag
                    
                    // Split the GCM output into ciphertext and 16-byte tag, sent as "cipherB64|tagB64"
                    val tagLength = 16
                    // With a 32-byte key, the 48-byte output gives actualCipherLength = 32, so
                    // bytes 0–31 are the cipher part and 32–47 are the tag.
                    val actualCipherLength = ciphertext.size - tagLength
                    val cipherPart = ciphertext.copyOfRange(0, actualCipherLength)
                    val tagPart = ciphertext.copyOfRange(actualCipherLength, ciphertext.size)
                    val b64Cipher = Base64.encodeToString(cipherPart, Base64.NO_WRAP)
                    val b64Tag = Base64.encodeToString(tagPart, Base64.NO_WRAP)
                    // The standard Base64 alphabet has no '|', so the receiver's split always
                    // yields the two parts.
                    encryptedKeys[identity] = "$b64Cipher|$b64Tag"
                    
                } catch (e: Exception) {
                    // A failure for one peer only leaves that peer out of encryptedKeys; the rest
                    // are still broadcast.
                    delegate?.didLog("❌ Failed to encrypt key for $identity: ${e.message}")
                }
            }

            // Encode salt/iv as Base64
            val saltBase64 = Base64.encodeToString(salt, Base64.NO_WRAP)
            val ivBase64 = Base64.encodeToString(iv, Base64.NO_WRAP)

            val payload = KeyDistributionPayload(
                encryptedKeys = encryptedKeys,
                salt = saltBase64,
                iv = ivBase64
            )

            val json = gson.toJson(payload)
            val bytes = json.toByteArray(StandardCharsets.UTF_8)
            // The payload is JSON, then UTF-8, then Base64. handleKeyDistribution undoes these
            // steps in reverse order.
            val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)

            // Broadcast via attributes
            val attributes = mapOf(
                "e2ee-key-dist" to b64,
                "e2ee-key-ts" to (System.currentTimeMillis() / 1000).toString()
            )
             room.localParticipant.updateAttributes(attributes)

            delegate?.didLog("📤 Broadcasted key distribution to ${encryptedKeys.size} peers")

        } catch (e: Exception) {
            delegate?.didLog("❌ Distribute key error: ${e.message}")
        }
    }

    /**
     * Applies a group key sent by another participant. The call returns without a log when this
     * side has no local identity or has no entry in encryptedKeys.
     */
    private fun handleKeyDistribution(payloadBase64: String, fromParticipantId: String) {
        if (!isAutoRotationEnabled) return

        try {
            // DEFAULT decoding accepts the NO_WRAP text produced by distributeKey.
            val jsonBytes = Base64.decode(payloadBase64, Base64.DEFAULT)
            val jsonString = String(jsonBytes, StandardCharsets.UTF_8)
            val payload = gson.fromJson(jsonString, KeyDistributionPayload::class.java)

            val myIdentity = room.localParticipant.identity?.value ?: return
            val myEncryptedBundle = payload.encryptedKeys[myIdentity] ?: return

            // Check if we have a shared secret with the sender
            val sharedSecret = sharedSecrets[fromParticipantId]
            // The handshake and the key distribution travel as separate attributes and can arrive
            // in either order. Buffering lets handleHandshake replay the payload once the secret
            // exists.
            if (sharedSecret == null) {
                delegate?.didLog("⚠️ No shared secret with $fromParticipantId yet. Buffering key distribution.")
                pendingKeyDistributions[fromParticipantId] = payloadBase64
                return
            }

            // Decrypt the group key
            val parts = myEncryptedBundle.split("|")
            if (parts.size != 2) {
                delegate?.didLog("❌ Invalid key bundle format")
                return
            }

            val b64Cipher = parts[0]
            val b64Tag = parts[1]

            val cipherPart = Base64.decode(b64Cipher, Base64.DEFAULT)
            val tagPart = Base64.decode(b64Tag, Base64.DEFAULT)

            // Reconstruct combined: ciphertext + tag (as expected by Android Cipher)
            val ciphertext = cipherPart + tagPart

            val salt = Base64.decode(payload.salt, Base64.DEFAULT)
            val iv = Base64.decode(payload.iv, Base64.DEFAULT)

            // Derive wrapping key
            val info = "MyGramKeyWrap".toByteArray(StandardCharsets.UTF_8)
            val wrappingKeyBytes = hkdfDeriveKey(sharedSecret, salt, info, 32)
            val wrappingKey = SecretKeySpec(wrappingKeyBytes, "AES")

            // Decrypt
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(128, iv)
            cipher.init(Cipher.DECRYPT_MODE, wrappingKey, spec)

            // A wrong wrapping key or altered data makes doFinal throw. The catch below only logs
            // it, and the current group key stays in place.
            val keyData = cipher.doFinal(ciphertext)
            val newKey = SecretKeySpec(keyData, "AES")

            // Apply key
            currentGroupKey?.let { addToHistory(it) }
            currentGroupKey = newKey
            addToHistory(newKey)
            applyKey(newKey)

            delegate?.didLog("🔓 Applied new group key from $fromParticipantId")

        } catch (e: Exception) {
            delegate?.didLog("❌ Failed to process key dist: ${e.message}")
        }
    }

    /**
     * Returns exactly 32 bytes. For example, a 31-byte secret gets one zero byte in front, and a
     * 33-byte secret keeps its last 32 bytes.
     */
    private fun padTo32Bytes(secret: ByteArray): ByteArray {
        if (secret.size == 32) return secret

        if (secret.size < 32) {
            val padded = ByteArray(32)
            // Right-align: Big Endian padding
            System.arraycopy(secret, 0, padded, 32 - secret.size, secret.size)
            return padded
        } else {
            return secret.copyOfRange(secret.size - 32, secret.size)
        }
    }

    /**
     * Publishes this side's public key, and a signature when an identity key is set, as the
     * e2ee-handshake attribute.
     */
    private fun broadcastHandshake() {
        val key = keyPair.public
        val pubKeyX963 = exportPublicKeyX963(key)

        // Timestamp in seconds (not milliseconds)
        val timestamp = System.currentTimeMillis() / 1000.0

        var signature: String? = null
        var identityKeyBase64: String? = null

        identityKeyPair?.let { identityPair ->
            try {
                // Export identity public key in x963 format
                identityKeyBase64 = exportPublicKeyX963(identityPair.public)

                // Sign pubKey + whole-second timestamp string
                val timestampStr = timestamp.toLong().toString()

                val timestampBytes = timestampStr.toByteArray(StandardCharsets.UTF_8)
                
                // The string is decoded back to its 65 bytes, so the signature covers the raw
                // point and not its Base64 text.
                val pubKeyBytes = Base64.decode(pubKeyX963, Base64.NO_WRAP)
                // The signed bytes are the 65-byte point followed by the ASCII digits of the
                // timestamp. handleHandshake rebuilds exactly this layout.
                val dataToSign = ByteArray(pubKeyBytes.size + timestampBytes.size)
                System.arraycopy(pubKeyBytes, 0, dataToSign, 0, pubKeyBytes.size)
                System.arraycopy(timestampBytes, 0, dataToSign, pubKeyBytes.size, timestampBytes.size)

                // Sign with SHA256withECDSA (hashes internally)
                val signatureBytes = signData(dataToSign, identityPair.private)
                signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
                delegate?.didLog("📝 Signed handshake with identity key (API-style)")
            } catch (e: Exception) {
                delegate?.didLog("❌ Failed to sign handshake: ${e.message}")
            }
        } ?: run {
            delegate?.didLog("⚠️ No identity key found - sending unsigned handshake")
        }

        // JSON structure: publicKey, timestamp, identityKey, signature
        val payloadJson = gson.toJson(HandshakePayload(
            publicKey = pubKeyX963,
            timestamp = timestamp,
            identityKey = identityKeyBase64,
            signature = signature
        ))

        val bytes = payloadJson.toByteArray(StandardCharsets.UTF_8)
        val payload = Base64.encodeToString(bytes, Base64.NO_WRAP)

        val keyPreview = pubKeyX963.take(20)
        delegate?.didLog("📤 Broadcasting my public key (prefix): $keyPreview...")

        // Broadcast via attributes
        val attributes = mapOf("e2ee-handshake" to payload)

        // Publishing runs in the scope, so a publish failure is only logged and the caller is
        // never blocked.
        scope.launch {
            try {
                room.localParticipant.updateAttributes(attributes)
                delegate?.didLog("📤 Broadcasted handshake via attributes")
            } catch (e: Exception) {
                delegate?.didLog("❌ Failed to broadcast handshake: ${e.message}")
            }
        }
    }
    
    /**
     * Java produces a DER-encoded ECDSA signature. It is turned into raw r‖s, which is what
     * verifySignature expects on the receiving side.
     */
    private fun signData(data: ByteArray, privateKey: java.security.PrivateKey): ByteArray {
        val signature = java.security.Signature.getInstance("SHA256withECDSA")
        signature.initSign(privateKey)
        signature.update(data)
        val derSignature = signature.sign()
        return convertDerToRaw(derSignature)
    }
    
    /**
     * For input 30 45 02 21 00 <32 bytes r> 02 20 <32 bytes s>, the leading 00 of r is skipped,
     * both values are copied into 32-byte slots, and 64 bytes come back. Input shorter than 8
     * bytes, or with an unexpected tag, is returned unchanged.
     */
    private fun convertDerToRaw(derSignature: ByteArray): ByteArray {
        if (derSignature.size < 8) return derSignature
        
        var offset = 0
        if (derSignature[offset++].toInt() != 0x30) return derSignature
        
        var totalLength = derSignature[offset++].toInt() and 0xFF
        // A long-form length byte such as 0x81 says how many further length bytes follow, and
        // these are skipped.
        if ((totalLength and 0x80) != 0) offset += (totalLength and 0x7F)
        
        if (derSignature[offset++].toInt() != 0x02) return derSignature
        var rLength = derSignature[offset++].toInt()
        var rBytes = ByteArray(32)
        
        var rStart = offset
        var rOffset = 0
        while (rOffset < rLength && derSignature[rStart + rOffset].toInt() == 0) rOffset++
        val copyLen = Math.min(32, rLength - rOffset)
        // Shorter values are right-aligned, so a 31-byte r lands at offset 1 after one zero byte.
        // If more than 32 bytes remain after the zeros, only the last 32 are copied.
        System.arraycopy(derSignature, rStart + rOffset + (rLength - rOffset - copyLen), rBytes, 32 - copyLen, copyLen)
        offset += rLength
        
        if (derSignature[offset++].toInt() != 0x02) return derSignature
        var sLength = derSignature[offset++].toInt()
        var sBytes = ByteArray(32)
        
        var sStart = offset
        var sOffset = 0
        while (sOffset < sLength && derSignature[sStart + sOffset].toInt() == 0) sOffset++
        val copyLen2 = Math.min(32, sLength - sOffset)
        System.arraycopy(derSignature, sStart + sOffset + (sLength - sOffset - copyLen2), sBytes, 32 - copyLen2, copyLen2)
        
        return rBytes + sBytes
    }

    /**
     * Validates a peer's handshake, stores its public key and ECDH secret, replays any buffered
     * key distribution and then re-runs the election. Any failure leaves that peer without a
     * secret.
     */
    private fun handleHandshake(payload: String, fromParticipantId: String) {
        try {
            // Payload is Base64 of the JSON; fall back to parsing it as plain JSON
            val handshakeData = try {
                val decoded = Base64.decode(payload, Base64.DEFAULT)
                val jsonString = String(decoded, StandardCharsets.UTF_8)
                gson.fromJson(jsonString, HandshakePayload::class.java)
            } catch (e: Exception) {
                // Fallback: assume payload is JSON directly (unencoded)
                gson.fromJson(payload, HandshakePayload::class.java)
            }
            
            // These bytes must be the 65-byte X9.63 point. importPublicKeyX963 below throws
            // otherwise, and the outer catch then drops the handshake.
            val pubKeyBytes = Base64.decode(handshakeData.publicKey, Base64.DEFAULT)

            // Validate identity if allowed keys are set
            if (allowedKeys.isNotEmpty()) {
                val identityKeyString = handshakeData.identityKey
                val signatureString = handshakeData.signature
                
                // Once a whitelist exists, an unsigned handshake is rejected before any state
                // changes.
                if (identityKeyString == null || signatureString == null) {
                    delegate?.didLog("❌ E2EE Validation Failed: Missing signature/identity from $fromParticipantId. Rejecting.")
                    delegate?.didReceiveError("Участник $fromParticipantId не предоставил подпись ключа.")
                    return
                }
                
                // An 86-char key may be a raw 64-byte point; canonical form is x963 (0x04 prefix)
                val canonicalKeyString = if (identityKeyString.length == 88 || identityKeyString.length != 86) {
                    identityKeyString
                } else {
                    try {
                        val raw = Base64.decode(identityKeyString, Base64.NO_WRAP)
                        if (raw.size == 64) {
                            val x963 = ByteArray(65)
                            x963[0] = 0x04
                            System.arraycopy(raw, 0, x963, 1, 64)
                            Base64.encodeToString(x963, Base64.NO_WRAP)
                        } else {
                            identityKeyString
                        }
                    } catch (e: Exception) {
                        identityKeyString
                    }
                }
                
                 // The received string is checked first and then its canonical form, and isAllowed
                 // also tries the raw form of an x963 key. The whitelist can therefore list either
                 // encoding.
                 if (!isAllowed(identityKeyString)) {
                     if (!isAllowed(canonicalKeyString)) {
                          delegate?.didLog("❌ E2EE Validation Failed: Identity Key not in whitelist for $fromParticipantId.")
                          delegate?.didLog("Received Key: $identityKeyString") // Log the key to help debug
                          delegate?.didReceiveError("Участник $fromParticipantId не входит в список разрешенных. Шифрование отключено.")
                          // On rejection, this side switches to a fresh random AES key that no one
                          // else holds, and records nothing for the peer.
                          val randomKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
                          applyKey(randomKey)
                          return
                     }
                 }
                
                // Verify signature over pubKeyBytes || timestamp string
                try {
                    val identityKeyBytes = Base64.decode(identityKeyString, Base64.NO_WRAP)
                    val signatureRaw = Base64.decode(signatureString, Base64.NO_WRAP)
                    
                    // A 64-byte raw point gets the 0x04 prefix to form x963
                    var identityKey: PublicKey
                    
                    // Same 64-to-65-byte conversion as above, because importPublicKeyX963 accepts
                    // only the prefixed form.
                    if (identityKeyBytes.size == 64) {
                        val x963 = ByteArray(65)
                        x963[0] = 0x04
                        System.arraycopy(identityKeyBytes, 0, x963, 1, 64)
                        identityKey = importPublicKeyX963(x963)
                    } else {
                        identityKey = importPublicKeyX963(identityKeyBytes)
                    }
                    
                    // Timestamp as whole seconds, no decimal
                    val timestampValid = handshakeData.timestamp ?: 0.0
                    val timestampStr = timestampValid.toLong().toString()
                    val timestampBytes = timestampStr.toByteArray(StandardCharsets.UTF_8)
                    
                    // Rebuilds the signed bytes in the same layout as broadcastHandshake: the
                    // point bytes, then the timestamp digits.
                    val dataToVerify = ByteArray(pubKeyBytes.size + timestampBytes.size)
                    System.arraycopy(pubKeyBytes, 0, dataToVerify, 0, pubKeyBytes.size)
                    System.arraycopy(timestampBytes, 0, dataToVerify, pubKeyBytes.size, timestampBytes.size)
                    
                    // Signature is raw 64 bytes; verification converts it to DER
                    if (!verifySignature(dataToVerify, signatureRaw, identityKey)) {
                        delegate?.didLog("❌ E2EE Validation Failed: Invalid signature from $fromParticipantId.")
                        delegate?.didReceiveError("Ошибка проверки подписи ключа от $fromParticipantId.")
                        return
                    }
                    
                    delegate?.didLog("✅ E2EE Validation Success: Verified identity of $fromParticipantId")
                } catch (e: Exception) {
                    // Any exception during verification, such as a bad key, a signature that is
                    // not 64 bytes, or bad Base64, rejects the handshake without storing anything.
                    delegate?.didLog("❌ E2EE Validation Error: ${e.message}")
                    return
                }
            } else {
                delegate?.didLog("⚠️ Allowed keys list is empty - accepting handshake (Insecure Mode)")
            }

            val remotePubKey = importPublicKeyX963(pubKeyBytes)
            // A later handshake from the same identity overwrites both the stored key and the
            // stored secret.
            peerPublicKeys[fromParticipantId] = remotePubKey

            val keyPreview = handshakeData.publicKey.take(20)
            delegate?.didLog("📥 Received public key from $fromParticipantId: $keyPreview...")

            // The shared secret comes from this side's fixed private key and the peer's announced
            // point, so both sides reach the same value.
            val keyAgreement = KeyAgreement.getInstance("ECDH")
            keyAgreement.init(keyPair.private)
            keyAgreement.doPhase(remotePubKey, true)

            val secret = keyAgreement.generateSecret()
            // Left-pad the ECDH secret to 32 bytes
            val paddedSecret = padTo32Bytes(secret)
            
            // The secret is not used directly as a key. It goes through HKDF with a fresh salt on
            // every key distribution.
            sharedSecrets[fromParticipantId] = paddedSecret

            delegate?.didLog("🤝 Handshake completed with $fromParticipantId")

            // Process any pending key distributions from this peer
            pendingKeyDistributions.remove(fromParticipantId)?.let { pendingPayload ->
                delegate?.didLog("🔄 Processing pending key distribution from $fromParticipantId")
                handleKeyDistribution(pendingPayload, fromParticipantId)
            }

            // List current peers with keys
            val peerList = peerPublicKeys.keys.sorted().joinToString(", ")
            delegate?.didLog("👥 Current peers with keys: [$peerList]")

            // Without force, a leader sends its existing key again so the newly handshaken peer
            // receives it.
            checkLeadership()

        } catch (e: Exception) {
            delegate?.didLog("❌ Handshake failed with $fromParticipantId: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Matches exactly, or, for a 65-byte key starting with 0x04, also matches the Base64 of its
     * last 64 bytes. Undecodable input simply returns false.
     */
    private fun isAllowed(key: String): Boolean {
        if (allowedKeys.contains(key)) return true
        
        try {
            val inputBytes = Base64.decode(key, Base64.NO_WRAP)
             if (inputBytes.size == 65 && inputBytes[0] == 0x04.toByte()) {
                 // It's x963 B64. Try raw (86 char)
                 val raw = inputBytes.copyOfRange(1, 65)
                 val rawString = Base64.encodeToString(raw, Base64.NO_WRAP)
                 if (allowedKeys.contains(rawString)) return true
             }
        } catch (e: Exception) { }
        
        return false
    }

    /**
     * Expects a raw 64-byte r‖s signature. convertRawToDer throws for any other size, and
     * handleHandshake treats that as a rejection.
     */
    private fun verifySignature(data: ByteArray, signatureRaw: ByteArray, publicKey: PublicKey): Boolean {
        // RAW (64 bytes) -> DER Sequence (30 ...)
        // R and S are 32 bytes each.
        
        val derSignature = convertRawToDer(signatureRaw)
        
        val signature = java.security.Signature.getInstance("SHA256withECDSA")
        signature.initVerify(publicKey)
        signature.update(data)
        return signature.verify(derSignature)
    }

    /**
     * If r has its top bit set, toByteArray gives 33 bytes with a leading 00. For a 32-byte s, len
     * = 33 + 2 + 2 + 32 = 69, which is written as 30 45 02 21 00… 02 20…. Since len is at most 70,
     * the single short-form length byte is enough.
     */
    private fun convertRawToDer(rawSignature: ByteArray): ByteArray {
        if (rawSignature.size != 64) {
             throw IllegalArgumentException("Invalid raw signature size")
        }
        
        val rBytes = rawSignature.copyOfRange(0, 32)
        val sBytes = rawSignature.copyOfRange(32, 64)
        
        // Signum 1 reads the bytes as unsigned. toByteArray then returns the minimal
        // two's-complement form that DER INTEGER needs.
        val r = BigInteger(1, rBytes)
        val s = BigInteger(1, sBytes)
        
        val rDer = r.toByteArray()
        val sDer = s.toByteArray()
        
        // Sequence wrapper: 0x30 [Len] ...
        // Len = len(r) + 2 (tag + length of r) + 2 (tag + length of s) + len(s)
        val len = rDer.size + 2 + 2 + sDer.size
        
        val bos = java.io.ByteArrayOutputStream()
        bos.write(0x30) // Sequence
        bos.write(len)
        
        bos.write(0x02) // Integer
        bos.write(rDer.size)
        bos.write(rDer)
        
        bos.write(0x02) // Integer
        bos.write(sDer.size)
        bos.write(sDer)
        
        return bos.toByteArray()
    }

    // Helper functions for key serialization

    /**
     * Export public key in X9.63 format (65 bytes: 0x04 + 32 bytes X + 32 bytes Y)
     */
    private fun exportPublicKeyX963(publicKey: PublicKey): String {
        // Returns Base64 of 65 bytes: 0x04, X and Y. Throws for non-EC keys, and
        // broadcastHandshake does not catch that.
        val ecPublicKey = publicKey as? java.security.interfaces.ECPublicKey
            ?: throw IllegalArgumentException("Public key must be ECPublicKey")

        val point = ecPublicKey.w
        val x = point.affineX
        val y = point.affineY

        // Convert to unsigned bytes, pad to 32 bytes each
        val xBytes = toUnsignedByteArray(x, 32)
        val yBytes = toUnsignedByteArray(y, 32)

        // Build x963 format: 0x04 prefix + X + Y (65 bytes total)
        val x963Bytes = ByteArray(65)
        x963Bytes[0] = 0x04 // Uncompressed point indicator
        System.arraycopy(xBytes, 0, x963Bytes, 1, 32)
        System.arraycopy(yBytes, 0, x963Bytes, 33, 32)

        // Return as Base64
        return Base64.encodeToString(x963Bytes, Base64.NO_WRAP)
    }

    /**
     * Rejects anything that is not exactly 65 bytes starting with 0x04.
     */
    private fun importPublicKeyX963(x963Bytes: ByteArray): PublicKey {
        if (x963Bytes.size != 65 || x963Bytes[0] != 0x04.toByte()) {
            throw IllegalArgumentException("Invalid x963Representation format: expected 65 bytes with 0x04 prefix")
        }

        // Extract X and Y coordinates
        val xBytes = x963Bytes.copyOfRange(1, 33)
        val yBytes = x963Bytes.copyOfRange(33, 65)

        // Convert to BigIntegers
        val x = BigInteger(1, xBytes)
        val y = BigInteger(1, yBytes)
        val point = ECPoint(x, y)

        // Get P-256 curve parameters
        val keyFactory = KeyFactory.getInstance("EC")
        // The curve parameters are taken from a throwaway P-256 key pair generated on every call,
        // so each import also performs a key generation.
        val keyPairGen = KeyPairGenerator.getInstance("EC")
        keyPairGen.initialize(ECGenParameterSpec("secp256r1"))
        val tempKeyPair = keyPairGen.generateKeyPair()
        val tempEcPublicKey = tempKeyPair.public as java.security.interfaces.ECPublicKey
        val params = tempEcPublicKey.params

        // Create public key spec
        val pubKeySpec = ECPublicKeySpec(point, params)

        return keyFactory.generatePublic(pubKeySpec)
    }

    /**
     * Convert BigInteger to unsigned byte array with specified size
     */
    private fun toUnsignedByteArray(value: BigInteger, size: Int): ByteArray {
        val bytes = value.toByteArray()
        val result = ByteArray(size)

        // Remove leading zero byte if present (for positive BigIntegers)
        val actualBytes = if (bytes.isNotEmpty() && bytes[0].toInt() == 0) {
            bytes.sliceArray(1 until bytes.size)
        } else {
            bytes
        }

        // Right-align the bytes in the result array
        val startPos = size - actualBytes.size
        if (startPos >= 0) {
            System.arraycopy(actualBytes, 0, result, startPos, actualBytes.size)
        } else {
            // Value is too large, take the last 'size' bytes
            System.arraycopy(actualBytes, actualBytes.size - size, result, 0, size)
        }

        return result
    }

    /**
     * HKDF (HMAC-based Key Derivation Function) implementation
     */
    private fun hkdfDeriveKey(
        inputKeyMaterial: ByteArray,
        salt: ByteArray,
        info: ByteArray,
        outputByteCount: Int
    ): ByteArray {
        // HKDF Extract step
        val effectiveSalt = if (salt.isEmpty()) ByteArray(32) else salt
        // The extract step uses the salt as the HMAC key over the input secret. The shown callers
        // always pass a 16-byte random salt.
        val prk = hmacSha256(effectiveSalt, inputKeyMaterial)

        // HKDF Expand step
        return hkdfExpand(prk, info, outputByteCount)
    }

    /**
     * HMAC-SHA256
     */
    private fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray {
        val mac = javax.crypto.Mac.getInstance("HmacSHA256")
        // An empty key is replaced by 32 zero bytes
        val effectiveKey = if (key.isEmpty()) ByteArray(32) else key
        val keySpec = javax.crypto.spec.SecretKeySpec(effectiveKey, "HmacSHA256")
        mac.init(keySpec)
        return mac.doFinal(data)
    }

    /**
     * HKDF Expand function
     */
    private fun hkdfExpand(prk: ByteArray, info: ByteArray, outputByteCount: Int): ByteArray {
        val hashLen = 32 // SHA-256 output length
        // The result is the number of 32-byte blocks, rounded up: 32 bytes needs 1 block, and 40
        // bytes needs 2, whose 64 bytes are then cut to 40.
        val n = (outputByteCount + hashLen - 1) / hashLen

        val output = java.io.ByteArrayOutputStream()
        var t = ByteArray(0)

        for (i in 1..n) {
            val mac = javax.crypto.Mac.getInstance("HmacSHA256")
            mac.init(javax.crypto.spec.SecretKeySpec(prk, "HmacSHA256"))
            // Each block is HMAC(prk, previous block ‖ info ‖ counter). The counter starts at 1
            // and the first previous block is empty.
            mac.update(t)
            mac.update(info)
            mac.update(i.toByte())
            t = mac.doFinal()
            output.write(t)
        }

        val result = output.toByteArray()
        return result.copyOf(outputByteCount)
    }

    /**
     * Forwards the key as Base64 to the delegate on the main looper. The eight-hex id is only
     * logged here.
     */
    private fun applyKey(key: SecretKey) {
        val keyString = Base64.encodeToString(key.encoded, Base64.NO_WRAP)

        val generatedKeyId = generateKeyId(key)
        delegate?.didLog("⚙️ Applying Key (ID: $generatedKeyId)")

        // Propagate to UI delegate
        Handler(Looper.getMainLooper()).post {
            delegate?.didUpdateEncryptionKey(keyString)
        }
    }

    // MARK: - Encryption/Decryption

    fun sendText(text: String) {
        val data = text.toByteArray(StandardCharsets.UTF_8)
        // Returns without sending when no group key exists yet or encryption fails. The caller is
        // not told.
        val encrypted = encrypt(data) ?: return
        
        val packet = ChatPacket(
            type = "text",
            payload = Base64.encodeToString(encrypted.first, Base64.NO_WRAP),
            keyId = encrypted.second
        )
        sendChatPacket(packet)
    }

    fun sendFile(data: ByteArray, fileName: String) {
        val transferId = UUID.randomUUID().toString()
        // For example, 30 000 bytes / 14 336 = 2.09, which rounds up to 3 chunks. Empty data gives
        // 0 chunks, and only the start and end packets are sent.
        val totalChunks = ceil(data.size.toDouble() / CHUNK_SIZE).toInt()
        
        // 1. Send Start Packet
        delegate?.didLog("📤 Starting file transfer: $fileName (${data.size} bytes)")
        
        // The key is captured once, so every chunk uses it even if a rotation happens
        // mid-transfer. Receivers still need it as their current key or in their history.
        val currentKey = currentGroupKey ?: return
        val keyId = generateKeyId(currentKey)
        
        // Encrypt meta
        val meta = mapOf("name" to fileName, "size" to data.size.toString())
        val metaJson = gson.toJson(meta).toByteArray(StandardCharsets.UTF_8)
        val encryptedMeta = encryptWithKey(metaJson, currentKey) ?: return
        
        val startPacket = ChatPacket(
            type = "fileStart",
            payload = Base64.encodeToString(encryptedMeta, Base64.NO_WRAP),
            keyId = keyId,
            transferId = transferId,
            totalChunks = totalChunks
        )
        sendChatPacket(startPacket)
        
        // 2. Send Chunks (Async)
        scope.launch(Dispatchers.IO) {
             // Encrypt and send the chunks sequentially
             var offset = 0
             
             // Chunks are sealed and handed to sendChatPacket one after another inside this
             // coroutine.
             while (offset < data.size) {
                 val end = minOf(offset + CHUNK_SIZE, data.size)
                 val chunk = data.copyOfRange(offset, end)
                 
                 // If one chunk fails to seal, no further chunks are sent, but the loop exits to
                 // the end packet below.
                 val encryptedChunk = encryptWithKey(chunk, currentKey) ?: break
                 
                 val chunkPacket = ChatPacket(
                     type = "fileChunk",
                     payload = Base64.encodeToString(encryptedChunk, Base64.NO_WRAP),
                     keyId = keyId,
                     transferId = transferId
                 )
                 sendChatPacket(chunkPacket)
                 
                 offset += CHUNK_SIZE
             }
             
             // 3. Send End Packet with the SHA-256 hex of the whole file
             val digest = java.security.MessageDigest.getInstance("SHA-256")
             val hashBytes = digest.digest(data)
             // Produces 64 lowercase hex characters. The receiver compares its own digest against
             // this exact string.
             val hashHex = hashBytes.joinToString("") { "%02x".format(it) }
             
             val encryptedHash = encryptWithKey(hashHex.toByteArray(), currentKey)
             
             val endPacket = ChatPacket(
                 type = "fileEnd",
                 payload = Base64.encodeToString(encryptedHash ?: ByteArray(0), Base64.NO_WRAP),
                 keyId = keyId,
                 transferId = transferId
             )
             sendChatPacket(endPacket)
             
             delegate?.didLog("✅ File sent: $fileName")
        }
    }
    
    /**
     * The packet is JSON, then Base64, wrapped in a "chat" E2EEMessage that broadcastMessage turns
     * into JSON again. handleDataMessage and handleChatPacket undo these layers.
     */
    internal fun sendChatPacket(packet: ChatPacket) {
        val json = gson.toJson(packet)
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        val payloadBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        
        val myIdentity = room.localParticipant.identity?.value ?: return
        val message = E2EEMessage("chat", myIdentity, payloadBase64)
        broadcastMessage(message)
    }

    /**
     * Dispatches the inner packet by type. Decoding errors, parse errors, and missing transferId
     * or totalChunks (the !! below) all end in the catch, which only logs.
     */
    private fun handleChatPacket(payloadBase64: String, senderIdentity: String) {
        try {
            val jsonBytes = Base64.decode(payloadBase64, Base64.NO_WRAP)
            val jsonString = String(jsonBytes, StandardCharsets.UTF_8)
            val packet = gson.fromJson(jsonString, ChatPacket::class.java)
            
            when (packet.type) {
                "text" -> {
                    val encryptedData = Base64.decode(packet.payload, Base64.NO_WRAP)
                    val decrypted = decrypt(encryptedData, packet.keyId)
                    if (decrypted != null) {
                        val text = String(decrypted, StandardCharsets.UTF_8)
                        Handler(Looper.getMainLooper()).post {
                            delegate?.didReceiveChatText(text, senderIdentity)
                        }
                    } else {
                        delegate?.didLog("❌ Failed to decrypt text chat")
                        Handler(Looper.getMainLooper()).post {
                            delegate?.didReceiveError("Не удалось расшифровать сообщение")
                        }
                    }
                }
                "fileStart" -> {
                    val encryptedData = Base64.decode(packet.payload, Base64.NO_WRAP)
                    // If the metadata does not decrypt, no download entry is created, so this
                    // transfer's chunks and end packet are ignored.
                    val decrypted = decrypt(encryptedData, packet.keyId) ?: return
                    val metaJson = String(decrypted, StandardCharsets.UTF_8)
                    val meta = gson.fromJson<Map<String, String>>(metaJson, object : com.google.gson.reflect.TypeToken<Map<String, String>>() {}.type)
                    val name = meta["name"] ?: "unknown"
                    
                    fileDownloads[packet.transferId!!] = FileDownload(
                        ByteArrayOutputStream(),
                        packet.totalChunks!!,
                        name
                    )
                    delegate?.didLog("📥 Receiving file: $name")
                }
                "fileChunk" -> {
                    // Chunks for an unknown transfer are dropped. A chunk that fails to decrypt is
                    // skipped silently, and the final hash check then fails.
                    val download = fileDownloads[packet.transferId!!] ?: return
                    val encryptedData = Base64.decode(packet.payload, Base64.NO_WRAP)
                    val decrypted = decrypt(encryptedData, packet.keyId)
                    if (decrypted != null) {
                        download.data.write(decrypted)
                        // The denominator assumes full chunks. For example, with 3 expected chunks
                        // it is 43 008, so after the first chunk progress is 14 336 / 43 008 ≈
                        // 0.33. A short last chunk keeps the final value below 1.0.
                        val progress = download.data.size().toFloat() / (download.expectedChunks * CHUNK_SIZE)
                        Handler(Looper.getMainLooper()).post {
                            delegate?.didUpdateFileProgress(packet.transferId, progress)
                        }
                    }
                }
                "fileEnd" -> {
                    val download = fileDownloads[packet.transferId!!] ?: return
                    val encryptedHash = Base64.decode(packet.payload, Base64.NO_WRAP)
                    val decryptedHashBytes = decrypt(encryptedHash, packet.keyId)
                    
                    var verified = false
                    if (decryptedHashBytes != null) {
                        val receivedHash = String(decryptedHashBytes, StandardCharsets.UTF_8)
                        // Compute local hash
                        val digest = java.security.MessageDigest.getInstance("SHA-256")
                        // The hash covers the chunks in the order they arrived, so missing or
                        // reordered chunks fail verification.
                        val localHashBytes = digest.digest(download.data.toByteArray())
                        val localHash = localHashBytes.joinToString("") { "%02x".format(it) }
                        
                        if (localHash == receivedHash) {
                            verified = true
                        }
                    }
                    
                    // The file is delivered only when its hash matches
                    if (!verified) {
                        delegate?.didLog("❌ File verification failed")
                        Handler(Looper.getMainLooper()).post {
                            delegate?.didReceiveError("Ошибка целостности файла")
                        }
                    } else {
                        delegate?.didLog("✅ File receive complete: ${download.fileName}")
                        Handler(Looper.getMainLooper()).post {
                            delegate?.didReceiveFile(download.data.toByteArray(), download.fileName, senderIdentity)
                        }
                    }
                    // The entry is removed whether or not verification passed, so a repeated end
                    // packet finds nothing.
                    fileDownloads.remove(packet.transferId)
                }
            }
        } catch (e: Exception) {
            delegate?.didLog("❌ Error handling chat packet: ${e.message}")
        }
    }

    /**
     * Returns the sealed bytes together with the id of the key used, or null when no group key
     * exists.
     */
    private fun encrypt(data: ByteArray): Pair<ByteArray, String>? {
        val key = currentGroupKey ?: return null
        val encrypted = encryptWithKey(data, key) ?: return null
        return Pair(encrypted, generateKeyId(key))
    }
    
    /**
     * The provider picks a random IV during init. The output is IV ‖ ciphertext ‖ tag, and decrypt
     * reads the first 12 bytes as the IV. Any failure returns null rather than throwing.
     */
    internal fun encryptWithKey(data: ByteArray, key: SecretKey): ByteArray? {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // GCM auth tag default length is 128 bits (16 bytes)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val iv = cipher.iv
            val ciphertext = cipher.doFinal(data)
            
            // IV + Ciphertext + Tag (ciphertext output from doFinal includes tag)
            val result = ByteArray(iv.size + ciphertext.size)
            System.arraycopy(iv, 0, result, 0, iv.size)
            System.arraycopy(ciphertext, 0, result, iv.size, ciphertext.size)
            return result
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Candidate order: the current key if its id matches, then history entries with that id, and
     * if none match, every known key. For an id that matches nothing, all keys are tried, and the
     * GCM tag rejects the wrong ones.
     */
    private fun decrypt(data: ByteArray, keyId: String): ByteArray? {
         // Try current key first if id matches
         val keysToTry = mutableListOf<SecretKey>()
         
         if (currentGroupKey != null && generateKeyId(currentGroupKey!!) == keyId) {
             keysToTry.add(currentGroupKey!!)
         }
         
         // Add history matching the keyId
         keyHistory.filter { it.id == keyId }.forEach { keysToTry.add(it.key) }
         
         // If no exact keyId match, try all keys
         if (keysToTry.isEmpty()) {
             if (currentGroupKey != null) {
                 keysToTry.add(currentGroupKey!!)
             }
             keysToTry.addAll(keyHistory.map { it.key })
         }
         
         for (key in keysToTry) {
             try {
                 // Data shorter than 12 bytes cannot hold the IV, so every candidate is skipped
                 // and null is returned.
                 if (data.size < 12) continue // Too short
                 val iv = data.copyOfRange(0, 12)
                 val ciphertext = data.copyOfRange(12, data.size)
                 
                 val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                 cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
                 return cipher.doFinal(ciphertext)
             } catch (e: Exception) {
                 continue
             }
         }
         return null
    }
    
    /**
     * Both sides derive the same id from the key bytes alone: the first 4 SHA-256 bytes as 8
     * lowercase hex characters.
     */
    private fun generateKeyId(key: SecretKey): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(key.encoded)
        // Use first 4 bytes (8 hex chars) for keyId
        return hash.take(4).joinToString("") { "%02x".format(it) }
    }
    
    private fun addToHistory(key: SecretKey) {
        val id = generateKeyId(key)
        // Re-adding an existing key keeps its original timestamp, so retention counts from the
        // first time the key was added.
        if (keyHistory.none { it.id == id }) {
            keyHistory.add(KeyHistoryEntry(key, System.currentTimeMillis(), id))
        }
        
        // Cleanup old keys
        val now = System.currentTimeMillis()
        // Pruning runs only when a key is added, so old entries can stay in the list until the
        // next rotation or distribution.
        keyHistory.removeAll { now - it.timestamp > keyHistoryRetentionMs }
    }
    
    private fun broadcastMessage(message: E2EEMessage) {
        val json = gson.toJson(message)
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        scope.launch {
            try {
                // Reliable delivery on the "e2ee-signaling" topic. This is the only path that uses
                // publishData; handshakes and key distributions travel as attributes.
                room.localParticipant.publishData(bytes, reliability = DataPublishReliability.RELIABLE, topic = "e2ee-signaling")
            } catch (e: Exception) {
                delegate?.didLog("❌ Failed to broadcast message: ${e.message}")
            }
        }
    }
    
    /**
     * expectedChunks comes from the sender's start packet and is used only for the progress ratio.
     */
    private data class FileDownload(
        val data: ByteArrayOutputStream,
        val expectedChunks: Int,
        val fileName: String
    )
    
    private data class KeyHistoryEntry(
        val key: SecretKey,
        val timestamp: Long,
        val id: String
    )
    
    /**
     * Generates the ephemeral P-256 pair used for ECDH. importPublicKeyX963 expects peer points on
     * the same curve.
     */
    private fun generateKeyPair(): KeyPair {
        val kpg = KeyPairGenerator.getInstance("EC")
        kpg.initialize(ECGenParameterSpec("secp256r1"))
        return kpg.generateKeyPair()
    }

    /**
     * Set manual key (disables auto-rotation)
     */
    fun setManualKey(keyString: String) {
        isAutoRotationEnabled = false
        stopPeriodicRotation()
        Handler(Looper.getMainLooper()).post {
            delegate?.didUpdateEncryptionKey(keyString)
        }
    }

    /**
     * Re-enable auto rotation
     */
    fun enableAutoRotation() {
        // The forced check makes a leader mint and distribute a new key. A follower waits for the
        // next distribution.
        delegate?.didLog("🔄 Re-enabling auto rotation")
        isAutoRotationEnabled = true
        checkLeadership(forceRotation = true)
    }

    private fun startPeriodicRotation() {
        // The previous job is cancelled even when the guard below then stops a new one from
        // starting, so turning off auto-rotation or leadership also ends the timer here.
        rotationJob?.cancel()
        if (!isLeader || !isAutoRotationEnabled) return

        delegate?.didLog("⏱️ Key rotation timer started (${currentRotationIntervalMs / 1000}s interval)")
        rotationJob = scope.launch {
            while (isActive) {
                delay(currentRotationIntervalMs)
                // Once the room reports anything other than CONNECTED, the timer stops for good
                // until some later call starts it again.
                if (room.state != Room.State.CONNECTED) {
                    delegate?.didLog("🛑 Room not connected, stopping rotation")
                    stopPeriodicRotation()
                    return@launch
                }
                // The guards are checked again after the delay, because leadership or the
                // auto-rotation flag may have changed while waiting.
                if (isActive && isLeader && isAutoRotationEnabled) {
                    delegate?.didLog("⏰ Periodic key rotation triggered")
                    rotateKey()
                }
            }
        }
    }

    private fun stopPeriodicRotation() {
        rotationJob?.cancel()
        rotationJob = null
    }

    @Suppress("KotlinConstantConditions")
    private fun hasVideoTracks(): Boolean {
        // Any published video track, local or remote, counts as video presence.
        if (room.localParticipant.videoTrackPublications.isNotEmpty()) return true // Note: publications, not just data channels
        room.remoteParticipants.values.forEach {
            if (it.videoTrackPublications.isNotEmpty()) return true
        }
        return false
    }

    /**
     * Must be called from outside whenever tracks change. For example, when video appears the
     * interval becomes 60 s, and a running timer is restarted with it; a stopped timer stays
     * stopped.
     */
    fun updateRotationInterval() {
        val hasVideo = hasVideoTracks()
        val newInterval = if (hasVideo) videoRotationIntervalMs else audioOnlyRotationIntervalMs
        if (newInterval != currentRotationIntervalMs) {
            delegate?.didLog("📹 Video presence changed: ${if (hasVideo) "VIDEO" else "AUDIO-ONLY"} mode")
            currentRotationIntervalMs = newInterval
            if (isLeader && isAutoRotationEnabled && rotationJob != null) {
                stopPeriodicRotation()
                startPeriodicRotation()
            }
        }
    }
}
