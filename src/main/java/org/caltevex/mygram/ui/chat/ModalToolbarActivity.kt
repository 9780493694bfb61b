package org.caltevex.mygram.ui.chat

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens opened over the chat that hand a result back (key setup). The theme has no
 * action bar, so each such screen brings its own toolbar in its layout and closes from it.
 */
abstract class ModalToolbarActivity : AppCompatActivity()
