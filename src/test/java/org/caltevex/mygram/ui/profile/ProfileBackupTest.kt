/*
 * Drives the profile tab of a registered MainActivity. One test edits the name, checks the invite
 * link and its QR code, copies the seed phrase, writes an encrypted backup, logs out, then
 * restores that backup into a newly registered app. The other test checks how backup and restore
 * reject bad input. State goes in through the app's keychain and userRepository, the FcmService's
 * contact repository and the database from TestHost.database. Results are read from views, toasts,
 * the clipboard and started intents. `eventually` advances the looper clock 50 ms per round, so
 * delayed UI work such as toasts comes due.
 */
package org.caltevex.mygram.ui.profile

import android.content.ClipboardManager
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
import androidx.core.content.FileProvider
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.service.FcmService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile tab of a registered app (Alice, on the server stand-in): profile, backup, restore and logout through MainActivity's views. */
@RunWith(RobolectricTestRunner::class)
class ProfileBackupTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val server = StubServer().start()
    private val app = TestHost.context as MyGramApplication
    /**
     * The service is created through Robolectric only to reach its `contactRepository` and
     * `serverDao`.
     */
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    private val db = TestHost.database(fcm.serverDao)
    private val phrase = "legal winner thank year wave sausage worth useful legal winner thank yellow"
    /**
     * `me` is the public key generated from `phrase`. `register(phrase, ...)` generates the same
     * key, so `me` is what the profile screen must show.
     */
    private val me = key(phrase)
    private val bob = key("bob")
    private val carol = key("carol")

    /** FileProvider keeps the paths it read in a static cache, which would point later tests at this test's data directory. */
    @After
    fun stop() {
        server.close()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun key(seed: String) = app.cryptoManager.exportPublicKey(app.cryptoManager.generateKeyPair(seed).public)

    /** An app that has been through onboarding with this seed phrase. */
    private fun register(seed: String, name: String) {
        app.keychainManager.saveSeedPhrase(seed)
        app.keychainManager.saveKeyPair(app.cryptoManager.generateKeyPair(seed))
        app.userRepository.saveServerConfig(server.url, server.publicKey)
        app.userRepository.saveProfile(name, "")
        app.userRepository.saveRegistrationComplete()
        // The wait ends only once UserPreferences holds the server config JSON.
        eventually { UserPreferences(app).getServerConfigJson() != null }
    }

    /**
     * Loops until `check` holds, failing after 30 s with the text of `seen()` in the message. Each
     * round moves the looper clock 50 ms forward and sleeps 10 ms.
     */
    private fun eventually(seen: () -> Any? = { null }, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "condition not met in time: ${seen()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun MainActivity.at() = findNavController(R.id.nav_host_fragment_activity_main).currentDestination?.id
    /**
     * Idling first applies pending UI work. `performClick` returns true only when a click listener
     * ran, so a click the view ignored fails the test.
     */
    private fun MainActivity.click(id: Int) { shadowOf(Looper.getMainLooper()).idle(); assertTrue(findViewById<View>(id).performClick()) }
    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Returns null when the id is not in the current layout, which lets waits ask about views of a
     * screen not yet shown.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView?>(id)?.text?.toString()
    /**
     * Builds MainActivity, waits for the contacts start screen, switches to the profile tab and
     * waits for its name field.
     */
    private fun profile(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        eventually { at() == R.id.navigation_contacts }
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        eventually { findViewById<View?>(R.id.editTextName) != null }
    }
    private fun toast(text: String) = eventually { ShadowToast.getTextOfLatestToast()?.contains(text) == true }
    /**
     * Copies the bitmap's ARGB pixels into a ZXing luminance source and decodes it. The
     * PURE_BARCODE hint tells the reader the image holds only the code, unrotated.
     */
    private fun qrText(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun profileIsEditedBackedUpLoggedOutAndRestoredOnAFreshStart() {
        register(phrase, "Alice")
        runBlocking {
            fcm.contactRepository.upsertContact("default", "Bob", bob)
            fcm.contactRepository.upsertContact("default", "Carol", carol)
            // Bob gets an alias; after the restore the contact list shows him under it.
            db.contactAliasDao().upsert(ContactAliasEntity(bob, "Бобби"))
        }
        // "relay" is saved before the backup and replaced by "all" before the restore, so reading
        // "relay" at the end proves the settings came back from the file.
        UserPreferences(app).saveIceTransportPolicy("relay")
        val activity = profile()

        // The name is changed; the invite link and its QR code follow, beside the key and the push token.
        activity.type(R.id.editTextName, "Alice Smith")
        activity.click(R.id.buttonSave)
        // The name travels URL-encoded in the share link, with the space as %20.
        eventually { activity.text(R.id.textViewShareData)?.contains("Alice%20Smith") == true }
        assertEquals("Alice Smith", app.userRepository.currentUser.value?.name)
        val link = Uri.parse(activity.text(R.id.textViewShareData))
        // The link's `k` query parameter must be Alice's public key.
        assertEquals(me, link.getQueryParameter("k"))
        // The QR image is decoded and must hold exactly the link text.
        eventually { (activity.findViewById<ImageView>(R.id.imageViewQrCode).drawable as? BitmapDrawable)?.bitmap?.let(::qrText) == link.toString() }
        assertEquals(me, activity.text(R.id.textViewPublicKey))
        // The Task is polled until complete before `result` is read, since reading it earlier
        // would throw.
        val token = FirebaseMessaging.getInstance().token.also { task -> eventually { task.isComplete } }.result
        eventually { activity.text(R.id.textViewPushToken) == token }
        activity.click(R.id.buttonCopySeedPhrase)
        assertEquals(phrase, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // A backup of both contacts, the seed phrase and the settings is written and offered for sharing.
        activity.click(R.id.buttonCreateBackup)
        // "Выбрано 2 из 2" is the selection label with both upserted contacts selected.
        eventually { activity.at() == R.id.navigation_backup && activity.text(R.id.textContactsSelectionLabel) == "Выбрано 2 из 2" }
        activity.type(R.id.editTextPassword, "correct horse")
        activity.type(R.id.editTextConfirmPassword, "correct horse")
        activity.click(R.id.buttonCreateBackup)
        eventually { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity is a chooser whose EXTRA_INTENT holds the share intent. That
        // intent's EXTRA_STREAM Uri is the backup file the restore below opens.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val file = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!

        // Logging out asks first, then starts over with onboarding.
        activity.click(R.id.buttonBack)
        eventually { activity.at() == R.id.navigation_profile }
        // The restart after a logout opens a new database file; this process keeps the deleted one, so its
        // connection pool may open no further connection, which would find the new, empty file.
        val sqlite = db.openHelper.writableDatabase.let { it.javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(it) }
        sqlite.javaClass.getDeclaredField("mConnectionPoolLocked").apply { isAccessible = true }.get(sqlite).let { pool ->
            pool.javaClass.getDeclaredField("mMaxConnectionPoolSize").apply { isAccessible = true }.setInt(pool, 1)
        }
        activity.click(R.id.buttonLogout)
        eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eventually { shadowOf(activity).peekNextStartedActivity() != null }
        // The restart is built from the intent logout started, and it must land on server setup
        // with the seed phrase gone.
        val restart = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        eventually { restart.at() == R.id.serverSetupFragment }
        assertEquals(null, app.keychainManager.loadSeedPhrase())

        // Onboarding's restart (Runtime.exit) opens the deleted database file anew: here its tables are emptied.
        // Registered again (Carol already added under another name), the backup is picked, previewed and restored.
        thread { db.clearAllTables() }.join()
        // A different phrase gives a different key pair, so the restore has to bring Alice's
        // original seed phrase back.
        register("another phrase", "Alice")
        // Carol is added again under the name "Caroline", so the backup's entry for her collides
        // with an existing contact.
        runBlocking { fcm.contactRepository.upsertContact("default", "Caroline", carol) }
        eventually { app.userRepository.contacts.value.map { it.name } == listOf("Caroline") }
        UserPreferences(app).saveIceTransportPolicy("all")
        val fresh = profile()
        fresh.click(R.id.buttonRestoreBackup)
        eventually { fresh.at() == R.id.navigation_restore }
        fresh.click(R.id.buttonPickFile)
        // The picker must be started for a result with ACTION_OPEN_DOCUMENT. The backup Uri is
        // then handed back as its OK result.
        val pick = shadowOf(fresh).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(fresh).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(file))
        fresh.type(R.id.editTextRestorePassword, "wrong horse")
        fresh.click(R.id.buttonDecryptPreview)
        // A wrong password must fail decryption and leave the preview hidden until the right one
        // is entered.
        toast("Failed to decrypt backup")
        fresh.type(R.id.editTextRestorePassword, "correct horse")
        fresh.click(R.id.buttonDecryptPreview)
        eventually { fresh.findViewById<View>(R.id.cardPreview).isShown }
        // The preview lists two contacts and marks the seed phrase and the settings as present.
        assertTrue(fresh.text(R.id.textPreviewContent)!!.startsWith("Контактов: 2\nСид-фраза: есть\nНастройки: есть"))
        fresh.click(R.id.buttonRestore)
        // Bob is imported and Carol skipped, because her key is already a contact.
        toast("Импортировано контактов: 1\nПропущено контактов: 1")
        eventually { fresh.at() == R.id.navigation_profile }
        val names = { app.userRepository.contacts.value.map { it.name }.sorted() }
        // Carol keeps her existing name, "Caroline", and Bob appears under his alias. `names` is
        // also passed as `seen`, so a timeout prints the list as it was.
        eventually(names) { names() == listOf("Caroline", "Бобби") }
        assertEquals(phrase, app.keychainManager.loadSeedPhrase())
        assertEquals("relay", UserPreferences(app).getIceTransportPolicy())
    }

    @Test
    fun backupWantsTwoEqualPasswordsOfEightCharactersAndRestoreAFile() {
        register(phrase, "Alice")
        val activity = profile()
        activity.click(R.id.buttonCreateBackup)
        eventually { activity.findViewById<View?>(R.id.editTextPassword) != null }
        activity.type(R.id.editTextPassword, "seven77")
        activity.type(R.id.editTextConfirmPassword, "seven77")
        activity.click(R.id.buttonCreateBackup)
        // Seven characters ("seven77") are one short of the required eight.
        toast("Password must be at least 8 characters")
        activity.type(R.id.editTextPassword, "correct horse")
        // The two passwords differ only in the case of their last letter, and that still counts as
        // a mismatch.
        activity.type(R.id.editTextConfirmPassword, "correct horsE")
        activity.click(R.id.buttonCreateBackup)
        toast("Passwords do not match")
        // After both refusals, no share intent may have been started.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())

        activity.click(R.id.buttonBack)
        eventually { activity.findViewById<View?>(R.id.buttonRestoreBackup) != null }
        activity.click(R.id.buttonRestoreBackup)
        eventually { activity.findViewById<View?>(R.id.buttonDecryptPreview) != null }
        activity.type(R.id.editTextRestorePassword, "correct horse")
        activity.click(R.id.buttonDecryptPreview)
        // Asking for a preview before a file is picked gives the "no file chosen" toast and leaves
        // the restore button disabled.
        toast("Файл не выбран")
        assertEquals(false, activity.findViewById<View>(R.id.buttonRestore).isEnabled)
    }
}
