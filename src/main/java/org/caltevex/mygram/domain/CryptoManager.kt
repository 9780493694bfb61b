/*
 * Derives P-256 (secp256r1) ECDSA keys from a twelve-word phrase, then signs and verifies with
 * them. generateSeedPhrase turns 128 random bits plus a checksum into words from the list.
 * generateKeyPair hashes the normalised phrase into a private scalar and computes the matching
 * public point. sign emits raw 64-byte r || s signatures, and verifySignature takes that same form
 * in Base64 and converts it back to DER for the JCA Signature. Public keys are exported as Base64
 * uncompressed points and imported from raw, uncompressed or X.509 encodings.
 */
package org.caltevex.mygram.domain

import android.util.Base64
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.KeyPair
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPrivateKeySpec
import java.security.spec.ECPublicKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.math.ec.ECPoint

/**
 * Keeps no mutable state; each call creates its own digest, key factory, parameters and Signature
 * instances.
 */
class CryptoManager {
    /**
     * Looked up by 11-bit indices, so it needs at least 2048 entries for every index up to 2047 to
     * resolve.
     */
    private val wordList = Bip39WordList.words
    
    companion object {
        /**
         * Runs once when the companion is initialised and registers Bouncy Castle under the name
         * BC only if no provider with that name exists yet.
         */
        init {
            if (Security.getProvider("BC") == null) {
                Security.addProvider(BouncyCastleProvider())
            }
        }
        /**
         * 128 bits give 16 random bytes; adding 4 checksum bits makes 132 bits, exactly 12 words
         * of 11 bits each.
         */
        private const val ENTROPY_BITS = 128
        private const val SEED_PHRASE_WORD_COUNT = 12
    }

    fun generateSeedPhrase(): String {
        val entropy = ByteArray(ENTROPY_BITS / 8)
        SecureRandom().nextBytes(entropy)
        return generateBip39Mnemonic(entropy)
    }

    private fun generateBip39Mnemonic(entropy: ByteArray): String {
        // Only the top four bits of the first digest byte are used as the checksum, since 128 / 32
        // = 4.
        val checksumByte = MessageDigest.getInstance("SHA-256")
            .digest(entropy)[0]

        // Entropy bits followed by the first 4 bits of the SHA-256 checksum
        val bits = BooleanArray((entropy.size * 8) + 4)
        entropy.forEachIndexed { byteIdx, byte ->
            for (bitIdx in 0 until 8) {
                // Bits are taken most significant first, so the byte 0x80 sets only the first of
                // its eight positions.
                bits[byteIdx * 8 + bitIdx] = ((byte.toInt() shr (7 - bitIdx)) and 1) == 1
            }
        }
        for (i in 0 until 4) {
            bits[entropy.size * 8 + i] = ((checksumByte.toInt() shr (7 - i)) and 1) == 1
        }

        // Each word is selected by an 11-bit index
        return (0 until SEED_PHRASE_WORD_COUNT).map { wordIdx ->
            var index = 0
            for (bitIdx in 0 until 11) {
                // For example, if word 0 reads bits 0 to 10 as 00000000011, the index is 3 and the
                // fourth list entry is chosen.
                index = (index shl 1) or (if (bits[wordIdx * 11 + bitIdx]) 1 else 0)
            }
            wordList[index]
        }.joinToString(" ")
    }

    fun generateKeyPair(seedPhrase: String): KeyPair {
        // Trims, splits on any run of whitespace and lowercases each word, so '  Abandon   ABILITY
        // ' and 'abandon ability' give the same key; the words are not checked against the list
        // here.
        val normalizedSeed = seedPhrase.trim().split("\\s+".toRegex())
            .filter { it.isNotEmpty() }
            .joinToString(" ") { it.lowercase() }

        val seedBytes = normalizedSeed.toByteArray(Charsets.UTF_8)
        
        // The 32-byte SHA-256 digest of the normalised phrase serves as the private key, so the
        // same phrase always reproduces the same key pair.
        val privateKeyBytes = MessageDigest.getInstance("SHA-256").digest(seedBytes)

        val keyFactory = KeyFactory.getInstance("EC")
        
        // Signum 1 reads the digest as an unsigned positive number even when its top bit is set.
        val privateScalar = BigInteger(1, privateKeyBytes)

        val ecSpec = ECNamedCurveTable.getParameterSpec("secp256r1")
        // Bouncy Castle multiplies the generator by the scalar; normalize gives the affine
        // coordinates that the JCA point below is built from.
        val q: ECPoint = ecSpec.g.multiply(privateScalar).normalize()
        
        // The JCA key specs need java.security.spec.ECParameterSpec rather than the Bouncy Castle
        // spec, so the curve parameters are fetched again by name.
        val algParams = AlgorithmParameters.getInstance("EC")
        algParams.init(ECGenParameterSpec("secp256r1"))
        val ecParameterSpec = algParams.getParameterSpec(ECParameterSpec::class.java)
        
        val privateKeySpec = ECPrivateKeySpec(privateScalar, ecParameterSpec)
        val privateKey = keyFactory.generatePrivate(privateKeySpec)
        
        val publicPoint = java.security.spec.ECPoint(
            q.affineXCoord.toBigInteger(),
            q.affineYCoord.toBigInteger()
        )
        val publicKeySpec = ECPublicKeySpec(publicPoint, ecParameterSpec)
        val publicKey = keyFactory.generatePublic(publicKeySpec)
        
        return KeyPair(publicKey, privateKey)
    }

    /**
     * Accepts a phrase only when it has exactly 12 whitespace-separated words and each lowercased
     * word is in the list; the checksum bits are not recomputed.
     */
    fun validateSeedPhrase(seedPhrase: String): Boolean {
        val words = seedPhrase.trim().split("\\s+".toRegex())
            .filter { it.isNotEmpty() }
        
        if (words.size != SEED_PHRASE_WORD_COUNT) {
            return false
        }
        
        val wordSet = wordList.toSet()
        return words.all { wordSet.contains(it.lowercase()) }
    }

    fun sign(data: ByteArray, privateKey: PrivateKey): ByteArray {
        // SHA256withECDSA yields DER, which is reduced to the fixed 64-byte form that
        // verifySignature expects.
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(privateKey)
        signature.update(data)
        val derSignature = signature.sign()
        
        return convertDerToRaw(derSignature)
    }
    
    // Converts a DER-encoded ECDSA signature into the raw 64-byte r || s form
    private fun convertDerToRaw(derSignature: ByteArray): ByteArray {
        // Fewer than 8 bytes cannot hold the SEQUENCE header, both INTEGER headers and their
        // contents.
        if (derSignature.size < 8) throw IllegalArgumentException("Invalid DER signature format")
        
        var pos = 0
        if (derSignature[pos++] != 0x30.toByte()) throw IllegalArgumentException("Expected SEQUENCE")
        
        var seqLength = derSignature[pos++].toInt() and 0xFF
        // With the high bit set, the low 7 bits count the length bytes that follow; they are
        // skipped because the sequence length is not used further.
        if (seqLength and 0x80 != 0) {
            val lengthBytes = seqLength and 0x7F
            pos += lengthBytes
        }
        
        if (derSignature[pos++] != 0x02.toByte()) throw IllegalArgumentException("Expected INTEGER r")
        // The r and s lengths are each read from a single byte.
        val rLen = derSignature[pos++].toInt() and 0xFF
        val rStart = pos
        pos += rLen
        
        if (derSignature[pos++] != 0x02.toByte()) throw IllegalArgumentException("Expected INTEGER s")
        val sLen = derSignature[pos++].toInt() and 0xFF
        val sStart = pos
        
        var rActualStart = 0
        // DER adds a 0x00 byte when the high bit is set, so a 33-byte r starting with 00 shrinks
        // to 32 bytes here.
        while (rActualStart < rLen && derSignature[rStart + rActualStart] == 0x00.toByte()) rActualStart++
        val rActualLen = rLen - rActualStart
        
        var sActualStart = 0
        while (sActualStart < sLen && derSignature[sStart + sActualStart] == 0x00.toByte()) sActualStart++
        val sActualLen = sLen - sActualStart
        
        val rawSignature = ByteArray(64)
        if (rActualLen > 32) throw IllegalArgumentException("R too long")
        // Right-aligning in a 32-byte slot left-pads short values with zeros, so a 31-byte r lands
        // at offset 1.
        System.arraycopy(derSignature, rStart + rActualStart, rawSignature, 32 - rActualLen, rActualLen)
        
        if (sActualLen > 32) throw IllegalArgumentException("S too long")
        System.arraycopy(derSignature, sStart + sActualStart, rawSignature, 64 - sActualLen, sActualLen)
        
        return rawSignature
    }
    
    // Converts a raw 64-byte r || s signature into DER encoding
    private fun convertRawToDer(rawSignature: ByteArray): ByteArray {
        // verifySignature uses this to turn the raw form produced by sign back into the DER that
        // the JCA Signature verifies.
        if (rawSignature.size != 64) throw IllegalArgumentException("Invalid RAW signature size")
        
        val r = BigInteger(1, rawSignature.sliceArray(0..31))
        val s = BigInteger(1, rawSignature.sliceArray(32..63))
        
        // toByteArray gives minimal two's complement, so a 32-byte r with its top bit set becomes
        // 33 bytes with a leading 0x00, as DER INTEGER requires.
        val rBytes = r.toByteArray()
        val sBytes = s.toByteArray()
        
        // Content is both INTEGERs plus their 2-byte headers, e.g. 33 + 32 + 4 = 69; the array
        // adds 2 for the SEQUENCE header, giving 71 bytes, and each part is at most 33 bytes.
        val totalLen = rBytes.size + 2 + 2 + sBytes.size
        val derSignature = ByteArray(totalLen + 2)
        
        var pos = 0
        derSignature[pos++] = 0x30
        derSignature[pos++] = totalLen.toByte()
        derSignature[pos++] = 0x02
        derSignature[pos++] = rBytes.size.toByte()
        System.arraycopy(rBytes, 0, derSignature, pos, rBytes.size)
        pos += rBytes.size
        derSignature[pos++] = 0x02
        derSignature[pos++] = sBytes.size.toByte()
        System.arraycopy(sBytes, 0, derSignature, pos, sBytes.size)
        
        return derSignature
    }

    /**
     * Expects Base64 of a 64-byte raw signature and a key in any form importPublicKey accepts; any
     * exception, such as bad Base64, a wrong size or a key that cannot be parsed, is printed and
     * returned as false.
     */
    fun verifySignature(data: ByteArray, signatureBase64: String, publicKeyBase64: String): Boolean {
        return try {
            val signatureRaw = Base64.decode(signatureBase64, Base64.DEFAULT)
            val signatureDer = convertRawToDer(signatureRaw)
            val publicKey = importPublicKey(publicKeyBase64)
            val signature = Signature.getInstance("SHA256withECDSA")
            signature.initVerify(publicKey)
            signature.update(data)
            signature.verify(signatureDer)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Delegates to the uncompressed-point export, so exportPublicKey and exportPublicKeyRaw return
     * identical strings.
     */
    fun exportPublicKey(publicKey: PublicKey): String {
        return exportPublicKeyRaw(publicKey)
    }
    
    fun exportPublicKeyRaw(publicKey: PublicKey): String {
        if (publicKey !is java.security.interfaces.ECPublicKey) {
            throw IllegalArgumentException("Public key must be ECPublicKey")
        }
        
        val x = publicKey.w.affineX
        val y = publicKey.w.affineY
        
        // Coordinates are fixed at 32 bytes each for the 256-bit curve, giving a 65-byte key that
        // importPublicKey recognises by its length and the 0x04 prefix.
        val xBytes = toUnsignedByteArray(x, 32)
        val yBytes = toUnsignedByteArray(y, 32)
        
        // Uncompressed point: 0x04 || X || Y
        val rawKey = ByteArray(1 + xBytes.size + yBytes.size)
        rawKey[0] = 0x04
        System.arraycopy(xBytes, 0, rawKey, 1, xBytes.size)
        System.arraycopy(yBytes, 0, rawKey, 33, yBytes.size)
        
        return Base64.encodeToString(rawKey, Base64.NO_WRAP)
    }
    
    /**
     * Returns the key's standard encoding, X.509 SubjectPublicKeyInfo for EC keys, which
     * importPublicKey reads through its X.509 branches.
     */
    fun exportPublicKeyX509(publicKey: PublicKey): String {
        return Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)
    }
    
    /**
     * Returns exactly size bytes, big-endian: one leading 0x00 sign byte is dropped, shorter
     * values are left-padded and longer ones keep their low size bytes, so 00 followed by 32 bytes
     * yields those 32 bytes.
     */
    private fun toUnsignedByteArray(value: BigInteger, size: Int): ByteArray {
        val bytes = value.toByteArray()
        val result = ByteArray(size)
        val actualBytes = if (bytes.isNotEmpty() && bytes[0] == 0.toByte()) {
            bytes.sliceArray(1 until bytes.size)
        } else {
            bytes
        }
        val startIndex = size - actualBytes.size
        if (startIndex >= 0) {
            System.arraycopy(actualBytes, 0, result, startIndex, actualBytes.size)
        } else {
            System.arraycopy(actualBytes, actualBytes.size - size, result, 0, size)
        }
        return result
    }

    fun importPublicKey(base64: String): java.security.interfaces.ECPublicKey {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance("EC")
        
        return when {
            // 65 bytes starting with 0x04 is the form exportPublicKeyRaw produces, and the prefix
            // is removed; 64 bytes are taken as bare X || Y.
            bytes.size == 65 && bytes[0] == 0x04.toByte() -> importPublicKeyRaw(bytes.sliceArray(1 until 65))
            bytes.size == 64 -> importPublicKeyRaw(bytes)
            // 88 bytes or more is parsed as X.509; a P-256 SubjectPublicKeyInfo holding an
            // uncompressed point is 91 bytes, and a failed parse is thrown to the caller.
            bytes.size >= 88 -> {
                val keySpec = X509EncodedKeySpec(bytes)
                keyFactory.generatePublic(keySpec) as java.security.interfaces.ECPublicKey
            }
            else -> {
                // Other sizes still get one X.509 attempt, and if it fails an
                // IllegalArgumentException reports the size.
                try {
                    val keySpec = X509EncodedKeySpec(bytes)
                    keyFactory.generatePublic(keySpec) as java.security.interfaces.ECPublicKey
                } catch (e: Exception) {
                    if (bytes.size == 64) {
                        importPublicKeyRaw(bytes)
                    } else {
                        throw IllegalArgumentException("Invalid key format: size=${bytes.size}")
                    }
                }
            }
        }
    }
    
    /**
     * Reads X then Y as 32-byte unsigned big-endian values and pairs the point with the standard
     * secp256r1 parameters.
     */
    private fun importPublicKeyRaw(rawKey: ByteArray): java.security.interfaces.ECPublicKey {
        if (rawKey.size != 64) throw IllegalArgumentException("Invalid raw key size")
        
        val xBytes = rawKey.sliceArray(0..31)
        val yBytes = rawKey.sliceArray(32..63)
        
        val x = BigInteger(1, xBytes)
        val y = BigInteger(1, yBytes)
        
        val keyFactory = KeyFactory.getInstance("EC")
        val algParams = AlgorithmParameters.getInstance("EC")
        algParams.init(ECGenParameterSpec("secp256r1"))
        val ecParams = algParams.getParameterSpec(ECParameterSpec::class.java)
        
        val point = java.security.spec.ECPoint(x, y)
        val keySpec = ECPublicKeySpec(point, ecParams)
        return keyFactory.generatePublic(keySpec) as java.security.interfaces.ECPublicKey
    }
}
