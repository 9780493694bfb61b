/*
 * Drives the conferences tab of MainActivity, EditConferenceActivity and ConferenceChatActivity
 * under Robolectric against a StubServer, switching the keychain between Alice, the owner, and
 * Bob. The constructor saves the server config, Alice's profile, a completed registration and two
 * contacts, then waits until the repository's flows show them. Rows are found by text anywhere
 * inside them after forcing a layout of the list, the ConferencesFragment is reached two child
 * fragment managers deep, and each started intent builds the next activity. Popup actions are
 * triggered by numeric item id and dialog items by their label.
 */
package org.caltevex.mygram.ui.conference

import org.caltevex.mygram.TestHost.eventually
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import java.io.File
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.service.FcmService
import org.caltevex.mygram.service.VoiceRecorderService
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.callhistory.ConferencesFragment
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/**
 * Conferences through the app's screens: the conferences tab of MainActivity, EditConferenceActivity
 * and ConferenceChatActivity, as the Hilt component joins them, against the server stand-in on
 * loopback; one device plays Alice (owner) and Bob (participant) by switching the keychain's seed.
 */
@RunWith(RobolectricTestRunner::class)
class ConferencesJobTest {
    companion object {
        /**
         * Installs the software keystore before any instance field generates a key.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val server = StubServer().start()
    private val context = TestHost.context
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    private val crypto = fcm.cryptoManager
    private val keychain = fcm.keychainManager
    /**
     * The screens read the server config, profile and contacts saved through this repository.
     */
    private val userRepository = (context as MyGramApplication).userRepository
    private val alice = key("alice")
    private val bob = key("bob")
    private val carol = key("carol")

    init {
        userRepository.saveServerConfig(server.url, server.publicKey)
        become("alice")
        userRepository.saveProfile("Alice", "")
        userRepository.saveRegistrationComplete()
        runBlocking {
            fcm.contactRepository.upsertContact("default", "Bob", bob)
            fcm.contactRepository.upsertContact("default", "Carol", carol)
        }
        // Waits until both the config flow and the contacts flow hold the saved values, two
        // contacts in all.
        eventually { userRepository.serverConfig.value != null && userRepository.contacts.value.size == 2 }
    }

    @After
    fun stop() = server.close()

    private fun key(seed: String) = crypto.exportPublicKey(crypto.generateKeyPair(seed).public)
    private fun become(seed: String) = TestHost.become(keychain, crypto, seed)


    /**
     * Collects the text of every TextView in the subtree, depth first, so a row matches on any
     * label it contains; a row with a title and a status label yields both strings.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown row of a list whose texts include [text] (waits for it). */
    private fun RecyclerView.row(text: String): View {
        var found: View? = null
        eventually {
            // Measures and lays the list out at 1080×4000 on every poll, so current adapter items
            // become child views to search.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
            // Matches by substring, so row("Team") also matches a row titled "Team 2", and only
            // attached children are searched.
            found = (0 until childCount).map { getChildAt(it) }.firstOrNull { row -> texts(row).any { text in it } }
            found != null
        }
        return found!!
    }

    /**
     * The cast fails unless the newest dialog is an AlertDialog.
     */
    private fun clickDialog(button: Int) { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick(); eventually { true } }
    private fun chooseItem(item: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // Finds the entry by its item's toString; first throws if no entry has this label.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // The item click gets a freshly made view for that position.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    }
    private fun popupAction(row: View, id: Int) {
        // Opens the row's popup and runs the menu item with this id directly.
        row.findViewById<View>(R.id.btnMore).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
    }

    private fun conferences(main: ActivityController<MainActivity>): RecyclerView {
        // The list reloads on resume, so pausing and resuming shows what changed.
        main.pause().resume() // back on the tab: the list reloads
        // The ConferencesFragment sits two child managers below the activity's fragments; single
        // fails unless exactly one is found.
        val fragment = main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<ConferencesFragment>().single()
        return fragment.requireView().findViewById(R.id.recyclerViewConferences)
    }

    private fun <T : Activity> open(type: Class<T>, from: Activity): T {
        // Checks that the next started intent targets the expected class before building that
        // activity from it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun send(chat: ConferenceChatActivity, text: String) {
        chat.findViewById<TextView>(R.id.messageInput).text = text
        chat.findViewById<View>(R.id.sendButton).performClick()
    }

    /** MainActivity on the conferences tab ("Группы"). */
    private fun conferencesTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        eventually { main.get().findViewById<TabLayout>(R.id.tabLayout) != null }
        // The conferences tab is at index 1; the wait below ends once its fragment is resumed.
        main.get().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        eventually { main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { it.childFragmentManager.fragments }.any { it is ConferencesFragment && it.isResumed } }
        return main
    }

    /** The group-call selection, opened from the tab's add menu. */
    private fun selection(main: ActivityController<MainActivity>): RecyclerView {
        // The add menu opens a dialog whose group-call action shows the contacts list in
        // MainActivity.
        shadowOf(main.get()).clickMenuItem(R.id.menu_add_contact)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_group_call).performClick()
        eventually { main.get().findViewById<RecyclerView>(R.id.recyclerViewContacts) != null }
        return main.get().findViewById(R.id.recyclerViewContacts)
    }

    @Test
    fun aliceCreatesEditsAndChatsInAGroupBobTakesPartButCannotEdit() {
        val main = conferencesTab()

        // Create from the group-call selection: Bob picked, title, weekly on Wednesday.
        selection(main).row("Bob").performClick()
        // The selection holds Bob, so create is enabled and leads to EditConferenceActivity.
        main.get().findViewById<View>(R.id.buttonCreateConference).performClick()
        val create = open(EditConferenceActivity::class.java, main.get())
        create.findViewById<TextView>(R.id.editTextTitle).text = "Team"
        create.findViewById<View>(R.id.radioWeekly).performClick()
        create.findViewById<View>(R.id.chipWed).performClick()
        // Waits until Bob is listed among the participants before saving.
        create.findViewById<RecyclerView>(R.id.recyclerViewParticipants).row("Bob")
        create.findViewById<View>(R.id.buttonSave).performClick()
        eventually { create.isFinishing }

        // Listed under its server's section, which collapses and opens again.
        var list = conferences(main)
        val row = list.row("Team")
        // Tapping the server's section header collapses it, leaving just the header as a child.
        list.row("Основной сервер").performClick()
        eventually { list.childCount == 1 }
        // A second tap opens the section again, and the next line waits for the conference row to
        // return.
        list.row("Основной сервер").performClick()
        list.row("Team")

        // Edit: new title, daily; participants: Carol added.
        popupAction(list.row("Team"), 104)
        val edit = open(EditConferenceActivity::class.java, main.get())
        assertTrue(edit.findViewById<RadioButton>(R.id.radioWeekly).isChecked && edit.findViewById<Chip>(R.id.chipWed).isChecked)
        edit.findViewById<TextView>(R.id.editTextTitle).text = "Team 2"
        edit.findViewById<View>(R.id.radioDaily).performClick()
        edit.findViewById<View>(R.id.buttonSave).performClick()
        eventually { edit.isFinishing }
        list = conferences(main)
        // Item 102 shows a list dialog; once its two entries load, Carol is picked and confirmed.
        popupAction(list.row("Team 2"), 102)
        eventually { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        chooseItem("Carol")
        clickDialog(AlertDialog.BUTTON_POSITIVE)

        // Share.
        popupAction(list.row("Team 2"), 101)
        // Item 101 started a chooser whose wrapped intent's text includes the new title.
        val share = shadowOf(main.get()).nextStartedActivity
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Team 2"))

        // The group chat: send, reply, edit, delete, a file and a voice message.
        list.row("Team 2").findViewById<View>(R.id.btnChat).performClick()
        val chat = open(ConferenceChatActivity::class.java, main.get())
        val messages = chat.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // The participants fragment must list Carol, showing the addition took effect, and is then
        // dismissed.
        chat.findViewById<View>(R.id.buttonParticipants).performClick()
        eventually { chat.supportFragmentManager.findFragmentByTag(ConferenceParticipantsFragment.TAG)?.view != null }
        chat.supportFragmentManager.findFragmentByTag(ConferenceParticipantsFragment.TAG)!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerViewParticipants).row("Carol")
        (chat.supportFragmentManager.findFragmentByTag(ConferenceParticipantsFragment.TAG) as androidx.fragment.app.DialogFragment).dismiss()
        send(chat, "hello team")
        // Long-pressing a message opens a list dialog of actions, chosen here by label.
        messages.row("hello team").performLongClick(); chooseItem("Ответить")
        send(chat, "a reply")
        // The reply shows its reply indicator.
        assertEquals(View.VISIBLE, messages.row("a reply").findViewById<View>(R.id.textReply).visibility)
        messages.row("a reply").performLongClick(); chooseItem("Редактировать")
        send(chat, "a reply, edited")
        assertEquals(View.VISIBLE, messages.row("a reply, edited").findViewById<View>(R.id.textEdited).visibility)
        send(chat, "oops")
        messages.row("oops").performLongClick(); chooseItem("Удалить")
        // The deleted message stays as a row with the placeholder text.
        messages.row("Сообщение удалено")
        val picked = File(context.cacheDir, "notes.txt").apply { writeText("notes") }
        chat.findViewById<View>(R.id.attachButton).performClick()
        // The picker's request is answered with a file URI through the pending
        // activity-for-result.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        messages.row("notes.txt")
        // A document that its provider names with a folder in front goes out under that name.
        val document = Uri.parse("content://org.caltevex.documents/report")
        // The document URI gets a content stream and a cursor whose every string column reads
        // "reports/q3.txt", so the name query returns that value.
        shadowOf(chat.contentResolver).registerInputStream(document, "report".byteInputStream())
        shadowOf(chat.contentResolver).setCursor(document, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "reports/q3.txt"
            override fun close() {}
        })
        chat.findViewById<View>(R.id.attachButton).performClick()
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(document))
        messages.row("reports/q3.txt")
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        chat.findViewById<View>(R.id.voiceButton).performClick()
        // The microphone: Robolectric's MediaRecorder writes nothing, so the recording's file is written here.
        (VoiceRecorderService::class.java.getDeclaredField("tempFile").apply { isAccessible = true }
            .get(chat.voiceRecorderService) as File).writeBytes(ByteArray(2000))
        // Stopping then sending from the preview posts the voice message.
        chat.findViewById<View>(R.id.voiceStopButton).performClick()
        chat.findViewById<View>(R.id.voicePreviewSend).performClick()
        messages.row("Голосовое сообщение")

        // Bob sees the group and its messages; he may only join, chat and share, and only reply to Alice.
        become("bob")
        list = conferences(main)
        // For Bob the owner icon is hidden once the list reloads under his identity.
        eventually { list.row("Team 2").findViewById<View>(R.id.iconOwner).visibility == View.GONE }
        list.row("Team 2").findViewById<View>(R.id.btnMore).performClick()
        // Bob's menu holds exactly items 100, 106 and 101, in that order.
        assertEquals(listOf(100, 106, 101), ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } })
        list.row("Team 2").findViewById<View>(R.id.btnChat).performClick()
        val bobChat = open(ConferenceChatActivity::class.java, main.get())
        val bobMessages = bobChat.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // Every message Alice posted, including the deleted placeholder, the file and the voice
        // message, shows for Bob.
        listOf("hello team", "a reply, edited", "Сообщение удалено", "notes.txt", "Голосовое сообщение").forEach { bobMessages.row(it) }
        bobMessages.row("hello team").performLongClick()
        // On Alice's message Bob gets a single action.
        assertEquals(1, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)

        // Alice deactivates, then deletes the group.
        become("alice")
        list = conferences(main)
        // Back as Alice, the owner icon shows again.
        eventually { list.row("Team 2").findViewById<View>(R.id.iconOwner).visibility == View.VISIBLE }
        // Item 105, once confirmed, leaves the conference listed with the inactive label.
        popupAction(list.row("Team 2"), 105)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        list.row("Неактивна")
        // Item 103, once confirmed, removes the only conference and the empty state shows.
        popupAction(list.row("Team 2"), 103)
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        eventually { main.get().findViewById<View>(R.id.emptyStateLayout).visibility == View.VISIBLE }
    }

    @Test
    fun aGroupNeedsAParticipantAndAnExpiryAheadAndAnUntitledOneIsListedAsGroup() {
        val main = conferencesTab()
        val contacts = selection(main)
        val create = main.get().findViewById<View>(R.id.buttonCreateConference)
        val call = main.get().findViewById<View>(R.id.buttonCall)
        // Waits for Bob's row; with nothing selected yet, create is disabled.
        contacts.row("Bob")
        assertFalse(create.isEnabled)
        contacts.row("Bob").performClick()
        eventually { create.isEnabled }
        assertFalse(call.isEnabled) // a group call needs two
        create.performClick()
        val untitled = open(EditConferenceActivity::class.java, main.get())
        // Saving without a title is accepted; the conference is then listed under the default
        // label.
        untitled.findViewById<View>(R.id.buttonSave).performClick()
        eventually { untitled.isFinishing }
        val list = conferences(main)
        popupAction(list.row("Группа"), 104)
        val edit = open(EditConferenceActivity::class.java, main.get())
        // The expiry picker must not allow dates earlier than a minute ago.
        edit.findViewById<View>(R.id.editTextExpiresAt).performClick()
        val picker = (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).datePicker
        assertTrue(picker.minDate >= System.currentTimeMillis() - 60_000)

        // A group whose expiry has passed (as the server may hold it) is marked and cannot be joined.
        runBlocking { userRepository.apiService.get().createConference(listOf(bob), listOf("Bob"), "Alice", "Old", "2020-01-01T00:00:00", null, server.url).getOrThrow() }
        val old = conferences(main).row("Old")
        // The expired conference shows the expired status and its join button is disabled.
        assertEquals("Истекла", old.findViewById<TextView>(R.id.textViewStatus).text.toString())
        assertFalse(old.findViewById<View>(R.id.btnJoin).isEnabled)
    }
}
