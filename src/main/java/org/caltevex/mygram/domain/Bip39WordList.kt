package org.caltevex.mygram.domain

/**
 * The BIP-39 English word list (2048 words, in index order), read from the copy that the
 * org.web3j:crypto package ships.
 */
object Bip39WordList {
    val words: List<String> by lazy {
        val stream = Bip39WordList::class.java.classLoader!!.getResourceAsStream("en-mnemonic-word-list.txt")
        stream.bufferedReader().use { reader -> reader.readLines().filter { it.isNotBlank() } }
    }
}
