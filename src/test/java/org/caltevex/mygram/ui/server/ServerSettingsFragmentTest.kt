/*
 * Drives the server tab of a registered MainActivity against three StubServers, with `a` as the
 * server onboarding left behind. The first test adds, verifies, edits, reorders, switches, shares
 * and deletes servers through the tab's views, dialogs and touch events. The second applies a
 * managed configuration and checks that the list becomes read-only. `openServerTab()` must run
 * first, since it sets `tab`, which every helper reads. This file's `eventually` treats a
 * condition that throws as not yet met, so lookups such as `row()` can be polled while the list is
 * still changing.
 */
package org.caltevex.mygram.ui.server

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.mdm.ManagedConfigurationRepository
import org.caltevex.mygram.domain.mdm.ManagedConfigurationParser
import org.caltevex.mygram.service.FcmService
import org.caltevex.mygram.R
import org.caltevex.mygram.domain.model.IceTransportPolicyOption
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.main.MainActivity
import org.caltevex.mygram.utils.SERVER_COLOR_PALETTE
import org.caltevex.mygram.utils.parseHexColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The server tab of a registered app (MainActivity, its Hilt component), against server stand-ins on loopback. */
@Config(qualifiers = "h1200dp") // tall enough for the three rows and the form
@RunWith(RobolectricTestRunner::class)
class ServerSettingsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    private val a = StubServer().start()
    private val b = StubServer().start()
    private val c = StubServer().start()
    private val app = RuntimeEnvironment.getApplication() as MyGramApplication
    /**
     * Set by `openServerTab()`; helpers called before it throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var tab: View

    @After fun stop() = listOf(a, b, c).forEach { it.close() }

    @Test
    fun serversAreAddedEditedReorderedSwitchedSharedAndDeletedFromTheServerTab() {
        openServerTab()
        // This server is started and closed at once, so its URL refuses connections and
        // verification reports it unreachable.
        val gone = StubServer().start().apply { close() }
        // B's URL is paired with C's public key, so the first verification must report a key
        // mismatch.
        val dialog = openAddDialog("B", b.url, c.publicKey)
        assertEquals("❌ Публичный ключ не совпадает", verify(dialog))
        assertTrue(verify(dialog.fill(gone.url, b.publicKey)).startsWith("❌ Сервер недоступен"))
        assertEquals("✅ Сервер доступен и ключ подтверждён", verify(dialog.fill(b.url, b.publicKey)))
        dialog.click(R.id.buttonDialogSave)
        eventually { !dialog.isShowing && status("B") == "Активен" }
        // Once B is active, the app must have registered Alice's push token at B's server.
        eventually { b.pushTokens[me()]?.isNotEmpty() == true }
        // A duplicate keeps its dialog open and shows the error on the tab.
        val duplicate = openAddDialog("B again", b.url, b.publicKey).apply { click(R.id.buttonDialogSave) }
        eventually { tab.findViewById<View>(R.id.textViewServerManagementError).visibility == View.VISIBLE }
        assertTrue(duplicate.isShowing)
        duplicate.click(R.id.buttonDialogCancel)
        val second = openAddDialog("C", c.url, c.publicKey).apply { click(R.id.buttonDialogSave) }
        // The third server fills the limit: the count reads 3/3 and the add button is disabled.
        eventually { !second.isShowing && status("C") == "Активен" && text(R.id.textViewServerCount) == "3/3" }
        assertFalse(tab.findViewById<View>(R.id.buttonAddServer).isEnabled)

        row("Основной сервер").findViewById<View>(R.id.cardServer).performClick()
        // Tapping a row's card makes that server active and registers the push token at it.
        eventually { status("Основной сервер") == "Активен" && a.pushTokens[me()]?.isNotEmpty() == true }

        row("B").findViewById<View>(R.id.buttonEditServer).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.editTextServerName).setText("B2")
        // The third child of the colour picker; the assertion below expects it to map to
        // `SERVER_COLOR_PALETTE[1]`.
        edit.findViewById<android.view.ViewGroup>(R.id.layoutColorPicker).getChildAt(2).performClick()
        // Flipping the enabled switch makes the saved server show as disabled.
        edit.findViewById<View>(R.id.switchServerEnabled).performClick()
        edit.click(R.id.buttonDialogSave)
        eventually { !edit.isShowing && status("B2") == "Отключён" }
        assertEquals(parseHexColor(SERVER_COLOR_PALETTE[1]), row("B2").findViewById<View>(R.id.viewServerColorDot).backgroundTintList?.defaultColor)

        // After the drag, the main server sits below B2, and C stays last.
        drag(row("Основной сервер"), below = row("B2"))
        eventually { names() == listOf("B2", "Основной сервер", "C") }

        row("C").findViewById<View>(R.id.buttonShareServer).performClick()
        val link = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewShareDeeplink).text.toString()
        // The share link carries the URL-encoded public key and URL as query parameters.
        assertEquals("mygram://server-config?pubKey=${enc(c.publicKey)}&url=${enc(c.url)}", link)
        ShadowDialog.getLatestDialog().dismiss()

        tab.findViewById<View>(R.id.switchIceTransportPolicy).performClick()
        eventually { app.userRepository.iceTransportPolicy.value == IceTransportPolicyOption.RELAY }

        row("C").findViewById<View>(R.id.buttonDeleteServer).performClick()
        // Deletion takes effect only after the confirmation's positive button, bringing the count
        // back to 2/3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { names() == listOf("B2", "Основной сервер") && text(R.id.textViewServerCount) == "2/3" }
    }

    @Test
    fun whileMdmManagesTheServersTheListIsReadOnly() {
        openServerTab()
        val db = TestHost.database(Robolectric.buildService(FcmService::class.java).create().get().serverDao)
        // The managed configuration lists one server, "hq", as active, with ICE policy "relay".
        // Its key is generated here so it parses as a valid public key.
        runBlocking { ManagedConfigurationRepository(db).apply(ManagedConfigurationParser.parse("""{"schemaVersion":1,"revision":1,"managed":true,
            "servers":[{"id":"hq","name":"HQ","url":"https://hq.example","publicKey":"${app.cryptoManager.exportPublicKey(app.cryptoManager.generateKeyPair("hq").public)}"}],"activeServerId":"hq","contacts":[],"iceTransportPolicy":"relay"}"""), null, false) }
        // A managed server's name gains the " · MDM" suffix, and the ICE switch is disabled.
        eventually { status("HQ · MDM") == "Активен" && !tab.findViewById<View>(R.id.switchIceTransportPolicy).isEnabled }
        assertFalse(row("HQ · MDM").findViewById<View>(R.id.buttonEditServer).isEnabled || row("HQ · MDM").findViewById<View>(R.id.buttonDeleteServer).isEnabled)
        // No row shows a drag handle, so the order cannot be changed.
        assertTrue(rows().none { it.findViewById<View>(R.id.imageDragHandle).visibility == View.VISIBLE })
        assertFalse(tab.findViewById<View>(R.id.editTextServerUrl).isEnabled)
        // Tapping another server's card must not change the active server; one second of looper
        // time is allowed for any switch to show.
        row("Основной сервер").findViewById<View>(R.id.cardServer).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Активен", status("HQ · MDM"))
    }

    /** A registered app on server A (as onboarding leaves it), launched, with the server tab chosen. */
    private fun openServerTab() {
        app.keychainManager.saveSeedPhrase("alice")
        app.keychainManager.saveKeyPair(app.cryptoManager.generateKeyPair("alice"))
        app.userRepository.saveServerConfig(a.url, a.publicKey)
        app.userRepository.saveProfile("Alice", "")
        app.userRepository.saveRegistrationComplete()
        eventually { app.userRepository.serverConfig.value?.pushServerUrl == a.url }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        eventually { host.navController.currentBackStackEntry != null }
        activity.findViewById<View>(R.id.navigation_server).performClick()
        eventually { (host.childFragmentManager.primaryNavigationFragment as? ServerSettingsFragment)?.view != null }
        // `tab` is the server fragment's root view; every later lookup goes through it.
        tab = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        // A fresh app lists only its main server.
        eventually { names() == listOf("Основной сервер") }
    }

    private fun openAddDialog(name: String, url: String, key: String): Dialog {
        tab.findViewById<View>(R.id.buttonAddServer).performClick()
        return ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.editTextServerName).setText(name) }.fill(url, key)
    }

    private fun Dialog.fill(url: String, key: String) = apply {
        findViewById<EditText>(R.id.editTextDialogServerUrl).setText(url)
        findViewById<EditText>(R.id.editTextDialogPublicKey).setText(key)
    }

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The status text is blanked first, so an earlier verification result is not read as the new
     * one.
     */
    private fun verify(dialog: Dialog): String {
        val status = dialog.findViewById<TextView>(R.id.textViewVerifyStatus).apply { text = "" }
        dialog.click(R.id.buttonVerifyServer)
        eventually { status.text.isNotEmpty() }
        return status.text.toString()
    }

    /** Drags a row by its handle until it sits below the other, as a finger on the touch screen would. */
    private fun drag(row: View, below: View) {
        val list = tab.findViewById<RecyclerView>(R.id.recyclerViewServers)
        val handle = row.findViewById<View>(R.id.imageDragHandle)
        // Both positions are in window coordinates, so subtracting the list's origin gives the
        // handle's position inside the list, where the touch events are dispatched.
        val (at, origin) = IntArray(2).also { handle.getLocationInWindow(it) } to IntArray(2).also { list.getLocationInWindow(it) }
        val x = at[0] - origin[0] + handle.width / 2f
        val y = at[1] - origin[1] + handle.height / 2f
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, atY: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, atY, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // The row is moved past the lower row's bottom edge plus a quarter of its own height. For
        // a 100 px row whose bottom is at 200 and a lower row ending at 300, the move is 125 px.
        val distance = below.bottom - row.bottom + row.height / 4f
        send(MotionEvent.ACTION_DOWN, y)
        // The move is split into ten steps, each followed by 20 ms of looper time, so the drag
        // helper sees a gradual move; all events share one down time.
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, y + distance * step / 10)
        send(MotionEvent.ACTION_UP, y + distance)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Children are sorted by their on-screen top, so names come out in displayed order even after
     * a move.
     */
    private fun rows(): List<View> = tab.findViewById<RecyclerView>(R.id.recyclerViewServers).let { list -> (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { it.top } }
    private fun names() = rows().map { it.findViewById<TextView>(R.id.textViewServerName).text.toString() }
    /**
     * `single` throws when no row or several rows have the name; `eventually` counts that as not
     * yet.
     */
    private fun row(name: String) = rows().single { it.findViewById<TextView>(R.id.textViewServerName).text == name }
    /**
     * Returns null while the status label is hidden.
     */
    private fun status(name: String) = row(name).findViewById<TextView>(R.id.textViewServerStatus).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    private fun text(id: Int) = tab.findViewById<TextView>(id).text.toString()
    private fun me() = app.cryptoManager.exportPublicKey(app.keychainManager.loadKeyPair()!!.public)
    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    private fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!runCatching(condition).getOrDefault(false)) {
            // On timeout, the message includes the server names shown at that moment, or null if
            // they cannot be read.
            check(System.currentTimeMillis() < end) { "timed out: ${runCatching { names() }.getOrNull()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
