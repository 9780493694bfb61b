// The start: the program's host part and no more. Robolectric creates MyGramApplication (from the
// manifest) and launches MainActivity, with the server stand-in on loopback; the first screen's
// texts are printed and a PNG of it is written to target/start/screen.png.
// Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package org.caltevex.mygram.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    companion object {
        /**
         * Runs once before any test in this class, so the software keystore is in place before the
         * activity is built.
         */
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    @Test
    fun start() {
        val server = StubServer().start()
        println("Server stand-in on loopback: URL ${server.url}  key ${server.publicKey}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty rounds of draining the main looper with a 100 ms pause each (about 2 s) give work
        // finishing on other threads time to post back before the screen is read.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // coerceAtLeast(1) keeps createBitmap from throwing when the root has not been laid out
        // and reports a width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${png.absolutePath}")
        server.close()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view is skipped together with all its children.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // An empty field shows its hint instead, in brackets so it reads as an input; with no hint
        // it prints [].
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
