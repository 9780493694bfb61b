/*
 * Drives MainActivity under Robolectric for a user, Alice, who is already registered against a
 * StubServer that each test starts on its own and closes afterwards, and checks how contacts are
 * added from links, renamed, badged, given server priorities and removed. Before any instance
 * exists, the class installs the software keystore. Each instance then starts a server, builds an
 * FcmService to reach its DAO and repository, and saves Alice's keys and server config. The tests
 * act on the UI through the row, menu and dialog helpers, or write through FcmService's repository
 * to change data under the running activity, and they wait on results with eventually.
 */
package org.caltevex.mygram.ui.contacts

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.net.URLEncoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.entity.ServerEntity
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

/** The contacts tab of a registered app (Alice, on the server stand-in), driven through MainActivity's views. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    companion object {
        /**
         * JUnit runs this once, before it creates any test instance, so the keystore is in place
         * when the field initialisers and init below generate and save keys.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh server and
     * stop() closes it.
     */
    private val server = StubServer().start()
    private val app = TestHost.context as MyGramApplication
    /**
     * The service is only created, never started by an intent; the tests use its serverDao and
     * contactRepository to write data that the open activity should then show.
     */
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    /**
     * The tests only read contactServerConfigDao from db, to check which of Bob's servers are
     * enabled.
     */
    private val db = TestHost.database(fcm.serverDao)
    /**
     * These keys are compared with what the app stores, so the test relies on one seed always
     * giving the same key pair.
     */
    private val me = key("alice")
    private val bob = key("bob")

    init {
        // Saving the keys, the server config and the registration flag before any activity is
        // built is what lets MainActivity open on the contacts tab rather than on onboarding.
        app.keychainManager.saveSeedPhrase("alice")
        app.keychainManager.saveKeyPair(app.cryptoManager.generateKeyPair("alice"))
        app.userRepository.saveServerConfig(server.url, server.publicKey)
        app.userRepository.saveRegistrationComplete()
        // Saving the server config does not finish at once, so the constructor blocks until
        // UserPreferences returns it; an activity built sooner could start without a server.
        eventually { UserPreferences(app).getServerConfigJson() != null }
    }

    @After
    fun stop() = server.close()

    private fun key(seed: String) = app.cryptoManager.exportPublicKey(app.cryptoManager.generateKeyPair(seed).public)
    private fun link(host: String, name: String, key: String) = Intent(Intent.ACTION_VIEW,
        Uri.parse("mygram://$host?${if (host == "invite") "n" else "name"}=${enc(name)}&${if (host == "invite") "k" else "key"}=${enc(key)}"))
    /**
     * Encoding keeps a '+' in a key from being read back as a space; the second test sends a key
     * unencoded to cover the other case.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun eventually(check: () -> Boolean) {
        // The 30-second limit is wall-clock time, while the looper below moves on virtual time.
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            // This is Kotlin's check(), not the lambda parameter of the same name; it throws
            // IllegalStateException once time is up.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // Each round runs 50 ms of main-looper work, and the real sleep gives the server and
            // background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun dialog(title: String): AlertDialog {
        // Only the newest dialog is looked at, so a matching dialog that another one covers is
        // never found; the title is read from appcompat's alertTitle view.
        eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    private fun AlertDialog.ok() = getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /**
     * A depth-first list of the root and all its descendants, in layout order; the tests pick
     * EditTexts and Buttons from a dialog's custom layout by their position in it.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only rows the RecyclerView has laid out are returned, and the list is empty while the
     * contacts list is not on screen.
     */
    private fun MainActivity.rows() = findViewById<RecyclerView?>(R.id.recyclerViewContacts)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()
    /**
     * Rows are matched on the exact name shown, so a contact with an alias is found under the
     * alias.
     */
    private fun MainActivity.row(name: String) = rows().firstOrNull { it.findViewById<TextView>(R.id.textViewContactName).text == name }
    private fun MainActivity.menu(name: String, item: Int) {
        // A long press opens a list dialog titled with the contact's name. The tests use item 1
        // for the contact card and item 0 for server priority.
        row(name)!!.performLongClick()
        dialog(name).listView.performItemClick(null, item, item.toLong())
    }

    @Test
    fun contactsAreAddedByLinkAndPasteRenamedShownWithBadgeAndServersPrioritisedAndRemoved() {
        // An invite link opened as a VIEW intent asks before adding, under the name it carries.
        val activity = Robolectric.buildActivity(MainActivity::class.java, link("invite", "Bob", bob)).setup().get()
        // The same title appears for an invite link and for a scanned contact link, so ok()
        // confirms whichever dialog is newest.
        dialog("Добавить контакт").ok()
        eventually { activity.row("Bob") != null }

        // A contact link pasted in the QR scanner comes back as the scanned text.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", link("contact", "Carol", key("carol")).dataString))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity).clickMenuItem(R.id.menu_add_contact)
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.action_scan_qr)!!.performClick()
        // Robolectric does not pass results between activities, so the scanner is built by hand
        // from the started intent, and its result is handed back with receiveResult.
        val scan = shadowOf(activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(QRScannerActivity::class.java, scan.intent).setup().get()
        scanner.findViewById<View>(R.id.btn_paste).performClick()
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        dialog("Добавить контакт").ok()
        eventually { activity.row("Carol") != null }

        // The contact card sets an alias, and its reset button clears it again.
        activity.menu("Bob", 1)
        // The first EditText in the card is the alias field.
        dialog("Контакт").apply { views(window!!.decorView).filterIsInstance<EditText>().first().setText("Бобби") }.ok()
        eventually { activity.row("Бобби") != null }
        activity.menu("Бобби", 1)
        dialog("Контакт").apply { views(window!!.decorView).filterIsInstance<Button>().first { it.text == "Сбросить псевдоним" }.performClick() }.ok()
        eventually { activity.row("Bob") != null }

        // Bob also on a second server, with a message unread there: a badge and two server dots.
        runBlocking {
            // The second server uses the same URL but position 1, so it sorts after the default
            // server. Bob is added there, and one unread message is counted for him there.
            fcm.serverDao.upsert(ServerEntity(id = "second", name = "Second", serverURL = server.url, position = 1))
            fcm.contactRepository.upsertContact("second", "Bob", bob)
            fcm.contactRepository.incrementUnreadCount("second", bob)
        }
        // The badge counts the message unread on the second server, and there is one dot for each
        // server Bob is known on.
        eventually { activity.row("Bob")?.findViewById<TextView>(R.id.unreadBadge)?.text == "1" &&
            activity.row("Bob")!!.findViewById<ViewGroup>(R.id.serverDotsContainer).childCount == 2 }

        // Server priority: the second server off, the last one left cannot go off too, then the second on again.
        activity.menu("Bob", 0)
        // The switch views are read again on each call, because the list may rebind its rows after
        // every click.
        val switches = { activity.findViewById<RecyclerView?>(R.id.recyclerViewServers)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<View>(R.id.switchEnabled) } }.orEmpty() }
        // Sorted by priority, so index 0 is the first server in the list and index 1 is "second".
        val enabled = { runBlocking { db.contactServerConfigDao().getConfigs(bob).sortedBy { it.priority }.map { it.isEnabled } } }
        eventually { switches().size == 2 }
        switches()[1].performClick()
        // The list shows the stored order (no default badge) before the next switch reads it.
        eventually { enabled() == listOf(true, false) && activity.findViewById<View>(R.id.textDefaultBadge).visibility == View.GONE }
        // The first server is now the only one enabled, so this click must be refused. The check
        // on the next line shows it stayed on.
        switches()[0].performClick()
        switches()[1].performClick()
        eventually { enabled() == listOf(true, true) }
        // A row dragged down and straight back up, faster than the list redraws, ends where it started.
        val servers = activity.findViewById<RecyclerView>(R.id.recyclerViewServers).adapter as ServerPriorityAdapter
        val order = servers.getCurrentServerIds()
        // Both moves run before any diff is applied, so the adapter must resolve them against its
        // newest order, not against a list it has not yet shown.
        servers.moveItem(0, 1)
        servers.moveItem(1, 0)
        Thread.sleep(200) // the list's diffs, worked out off the main thread, then apply
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(order, servers.getCurrentServerIds())
        // Back closes the server priority screen and returns to the contacts list.
        activity.onBackPressedDispatcher.onBackPressed()

        // Removing asks first (swiping the row hands on to this dialog).
        eventually { activity.row("Carol") != null }
        // ContactsListFragment sits two child fragment managers below the activity; single() fails
        // if there is not exactly one.
        val list = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap<Fragment, Fragment> { it.childFragmentManager.fragments }.filterIsInstance<ContactsListFragment>().single()
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerViewContacts)
        // Calling the handler directly with Carol's item and view holder stands in for the swipe
        // gesture.
        list.showDeleteConfirmationDialog(list.contactsAdapter.currentList.single { it.name == "Carol" }, rv.getChildViewHolder(activity.row("Carol")!!))
        dialog("Удаление контакта").ok()
        // After the deletion, only Bob must remain in the repository.
        eventually { activity.row("Carol") == null && app.userRepository.contacts.value.size == 1 }
    }

    @Test
    fun linksWithoutKeyWithOwnKeyOrForAKnownContactAddNoOne() {
        // An invite link with a name but no k parameter must end in a scan error, not in an add
        // dialog.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mygram://invite?n=Bob"))).setup()
        assertTrue(dialog("Ошибка сканирования").findViewById<TextView>(android.R.id.message)!!.text.contains("не распознано"))

        // A key left unescaped keeps its '+'; one's own key is refused on saving.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mygram://invite?n=Me&k=$me")))
        // The second EditText of the add dialog holds the key. It equals me only if the unencoded
        // '+' survived parsing.
        dialog("Добавить контакт").apply { assertEquals(me, views(window!!.decorView).filterIsInstance<EditText>()[1].text.toString()) }.ok()

        // A known contact stays one contact, under the name saved last.
        controller.newIntent(link("invite", "Bob", bob))
        dialog("Добавить контакт").ok()
        // Exactly one contact, Bob, also shows that Alice's own key from the step before was not
        // saved.
        eventually { app.userRepository.contacts.value.map { it.name } == listOf("Bob") }
        controller.newIntent(link("invite", "Bobby", bob))
        dialog("Добавить контакт").ok()
        // The same key under a new name replaces the name instead of adding a second contact.
        eventually { app.userRepository.contacts.value.map { it.name } == listOf("Bobby") }
    }
}
