/*
 * Walks a fresh install through onboarding under Robolectric: server setup, seed phrase, name,
 * share contact and permissions, ending on the contacts tab. A StubServer is started for each test
 * on loopback. Every step goes through the activity's views, then waits on the navigation
 * destination, a toast or a dialog. The seed-phrase screen restarts the process, so the tests wrap
 * that step in exitStopped, read the started intent, and launch the next MainActivity from it by
 * hand. Later launches show that the state saved before the restart carries over. The other tests
 * cover bad server input, server-config links and an empty name.
 */
package org.caltevex.mygram.ui.onboarding

import org.caltevex.mygram.TestHost.eventually
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.security.MessageDigest
import java.security.Permission
import java.time.Duration
import org.caltevex.mygram.R
import org.caltevex.mygram.domain.Bip39WordList
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Onboarding as a new user goes through it, screen by screen, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    companion object {
        /**
         * This runs once, before any instance is built, so key generation in the tests finds the
         * keystore installed.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    /**
     * A new server for each test method, closed again in stop().
     */
    private val server = StubServer().start()

    @After
    fun stop() = server.close()


    /**
     * With no intent this is a plain launch; setup() takes the activity through create, start,
     * resume and visible.
     */
    private fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun nav(activity: Activity): NavController = activity.findNavController(R.id.nav_host_fragment_activity_main)

    /**
     * Waits on the NavController's current destination rather than on views, because fragment
     * transactions finish later.
     */
    private fun arrive(activity: Activity, destination: Int) = eventually { nav(activity).currentDestination?.id == destination }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        // Idling first lets pending posts such as fragment transactions finish before the click.
        shadowOf(Looper.getMainLooper()).idle()
        // performClick returns true only when a click listener is set, so a button that is not yet
        // wired fails here.
        assertTrue(activity.findViewById<View>(id).performClick())
    }

    private fun qrText(bitmap: Bitmap): String {
        // Copies the ARGB pixels row by row, with the stride equal to the width.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // PURE_BARCODE tells ZXing that the image holds nothing but the code; if no code is found,
        // decode throws instead of returning.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /**
     * Only the newest toast is checked, and it has to contain the text, not match it exactly.
     */
    private fun toast(text: String) = eventually { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    /** The seed phrase screen ends the process after its restart; the exit is stopped here and the restart launched by hand. */
    private fun <T> exitStopped(block: () -> T): T {
        // Installing a SecurityManager needs a JVM that still allows one; Java 18 and later throw
        // here unless started with -Djava.security.manager=allow.
        System.setSecurityManager(object : SecurityManager() {
            // All other permission checks pass, including the one made when the manager is removed
            // again below.
            override fun checkPermission(perm: Permission) {}
            // The exception unwinds System.exit instead of ending the test JVM.
            override fun checkExit(status: Int) { throw SecurityException("exit($status)") }
        })
        // The manager is removed even when the block throws, so later tests can exit normally.
        try { return block() } finally { System.setSecurityManager(null) }
    }

    /** Back from the next screen shows this one again, and it stays there until Continue is tapped again. */
    private fun backAndOnAgain(activity: MainActivity, here: Int, next: Int) {
        activity.onBackPressedDispatcher.onBackPressed()
        arrive(activity, here)
        // One second of looper time gives the screen the chance to move on by itself; the
        // assertion after it fails if it did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(here, nav(activity).currentDestination?.id)
        click(activity, R.id.buttonContinue)
        arrive(activity, next)
    }

    @Test
    fun freshInstallGoesThroughOnboardingToContactsAndRestartsThere() {
        val first = launch().get()
        arrive(first, R.id.serverSetupFragment)
        type(first, R.id.editTextServerUrl, server.url)
        type(first, R.id.editTextServerPublicKey, server.publicKey)
        click(first, R.id.buttonSave)
        // A valid URL and matching key take setup straight to the seed phrase screen.
        arrive(first, R.id.seedPhraseFragment)

        val app = RuntimeEnvironment.getApplication()
        val restart = exitStopped {
            // The no-expert path creates a phrase by itself and shows a success layout before it
            // restarts.
            click(first, R.id.btnExpertNo)
            eventually { first.findViewById<View>(R.id.layoutAutoSuccess).isShown }
            // The delayed exit throws SecurityException while the looper is idled for three
            // seconds; runCatching swallows it, so the intent started just before can be read
            // next.
            runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
            shadowOf(app).nextStartedActivity
        }
        // The restart must open MainActivity again.
        assertEquals(MainActivity::class.java.name, restart.component?.className)

        val second = launch(restart).get()
        // The saved server and keys survive, so the second launch goes to name input instead of
        // server setup.
        arrive(second, R.id.nameInputFragment)
        type(second, R.id.editTextName, "Alice Smith")
        click(second, R.id.buttonContinue)
        arrive(second, R.id.shareContactFragment)
        backAndOnAgain(second, R.id.nameInputFragment, R.id.shareContactFragment)
        // The test waits for the Firebase token task to complete, and then expects the saved user
        // to carry that same token.
        val token = FirebaseMessaging.getInstance().token.also { task -> eventually { task.isComplete } }.result
        assertEquals(token, second.userRepository.currentUser.value?.pushToken)

        val phrase = second.keychainManager.loadSeedPhrase()!!
        // A BIP-39 phrase: 12 words of 11 bits, 128 bits of entropy and the first 4 bits of its SHA-256.
        val bits = phrase.split(" ").joinToString("") { Bip39WordList.words.indexOf(it).toString(2).padStart(11, '0') }
        val entropy = bits.take(128).chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        // 12 words times 11 bits gives 132 bits: the first 128 form 16 bytes of entropy, and the
        // last 4 must equal the top 4 bits of the first SHA-256 byte; a first byte of 0xA7 gives
        // 10100111, so the phrase would have to end in bits 1010.
        assertEquals(bits.drop(128), (MessageDigest.getInstance("SHA-256").digest(entropy)[0].toInt() and 0xff).toString(2).padStart(8, '0').take(4))
        // The stored key pair must be the one derived from the phrase, so the same phrase can
        // restore it.
        assertEquals(CryptoManager().generateKeyPair(phrase).public, second.keychainManager.loadKeyPair()!!.public)

        val myKey = CryptoManager().exportPublicKey(second.keychainManager.loadKeyPair()!!.public)
        // The QR bitmap is drawn after the screen opens, so the test waits for it before reading.
        eventually { (second.findViewById<ImageView?>(R.id.imageViewQrCode)?.drawable as? BitmapDrawable)?.bitmap != null }
        val text = second.findViewById<TextView>(R.id.textViewShareData).text.toString()
        // The QR code must decode to exactly the text shown below it.
        assertEquals(text, qrText((second.findViewById<ImageView>(R.id.imageViewQrCode).drawable as BitmapDrawable).bitmap))
        val link = Uri.parse(text)
        assertEquals("mygram://invite", "${link.scheme}://${link.host}")
        // The invite carries the name as n and the exported public key as k, the same short names
        // ContactsTest builds for invite links.
        assertEquals("Alice Smith" to myKey, link.getQueryParameter("n") to link.getQueryParameter("k"))
        click(second, R.id.buttonContinue)
        arrive(second, R.id.permissionsRequestFragment)
        backAndOnAgain(second, R.id.shareContactFragment, R.id.permissionsRequestFragment)
        click(second, R.id.buttonSkip)
        // Skipping permissions finishes onboarding on the contacts tab, with the bottom navigation
        // now shown.
        arrive(second, R.id.navigation_contacts)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.nav_view).visibility)

        // A third plain launch goes straight to contacts, so onboarding is recorded as complete.
        val third = launch().get()
        arrive(third, R.id.navigation_contacts)
    }

    @Test
    fun serverSetupKeepsTheScreenOnAnEmptyOrMalformedUrlAndAWrongKey() {
        val activity = launch().get()
        arrive(activity, R.id.serverSetupFragment)
        // Both fields are empty on this first save.
        click(activity, R.id.buttonSave)
        toast("Введите URL сервера")

        // The fields keep their text between attempts, so each step overwrites only what it
        // changes.
        type(activity, R.id.editTextServerUrl, "not a url")
        type(activity, R.id.editTextServerPublicKey, server.publicKey)
        click(activity, R.id.buttonSave)
        toast("Не удалось проверить сервер")

        // A well-formed key that belongs to a different key pair, so only the match against the
        // server can fail.
        val otherKey = CryptoManager().run { exportPublicKey(generateKeyPair("not the server").public) }
        type(activity, R.id.editTextServerUrl, server.url)
        type(activity, R.id.editTextServerPublicKey, otherKey)
        click(activity, R.id.buttonSave)
        toast("Публичный ключ не соответствует серверу")
        assertEquals(R.id.serverSetupFragment, nav(activity).currentDestination?.id)
        // None of the failed attempts may save a server config.
        assertEquals(null, activity.userRepository.serverConfig.value)
    }

    @Test
    fun aLinkToAnotherServerReplacesTheSavedOneOnlyOnceConfirmed() {
        // A second server, with its own port and key, that the link points to.
        val other = StubServer().start()
        val users = launch().get().userRepository
        users.saveServerConfig(server.url, server.publicKey)
        eventually { users.serverConfig.value != null }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mygram://server-config?pubKey=${Uri.encode(other.publicKey)}&url=${Uri.encode(other.url)}"))
        // Cancel goes first: once the link is confirmed, the saved server is already the other
        // one, and cancelling would prove nothing.
        for ((button, url) in listOf(DialogInterface.BUTTON_NEGATIVE to server.url, DialogInterface.BUTTON_POSITIVE to other.url)) {
            // A new activity is launched for each round. The previous dialog has been dismissed,
            // so the wait below only ends on the new one.
            launch(link)
            eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            // Cancelling keeps the first server's URL, and confirming switches to the other
            // server's URL.
            eventually { users.serverConfig.value?.pushServerUrl == url }
        }
        other.close()
    }

    @Test
    fun serverConfigLinkIsSavedExpertPhraseIsTakenAndTheNameMustNotBeEmpty() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mygram://server-config?pubKey=${Uri.encode(server.publicKey)}&url=${Uri.encode(server.url)}"))
        // A config link on a first launch saves the server and skips the server setup screen.
        val first = launch(link).get()
        arrive(first, R.id.seedPhraseFragment)
        click(first, R.id.btnExpertYes)
        click(first, R.id.btnInputExisting)
        // Saving with an empty input must give a toast, not a restart.
        click(first, R.id.btnSaveInput)
        toast("Введите seed фразу")

        val phrase = "legal winner thank year wave sausage worth useful legal winner thank yellow"
        type(first, R.id.etSeedInput, phrase)
        val restart = exitStopped {
            // This time saving restarts the app, so the exit is caught like the one in the first
            // test.
            click(first, R.id.btnSaveInput)
            runCatching { shadowOf(Looper.getMainLooper()).idle() }
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        // The stored key pair must be the one derived from the typed phrase.
        assertEquals(CryptoManager().generateKeyPair(phrase).public, first.keychainManager.loadKeyPair()!!.public)

        val second = launch(restart).get()
        arrive(second, R.id.nameInputFragment)
        // An empty name must give a toast, keep the screen open and save no user.
        click(second, R.id.buttonContinue)
        toast("Введите имя")
        assertEquals(R.id.nameInputFragment, nav(second).currentDestination?.id)
        assertEquals(null, second.userRepository.currentUser.value)
    }
}
