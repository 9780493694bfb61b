/*
 * Returns one scanned text to the caller from whichever source delivers first: the live camera
 * view, an image picked from the gallery, or the clipboard's first item. All three paths end in
 * returnCode. Failures only show a toast and leave the screen open for another try. The camera
 * view is paused and resumed along with the activity.
 */
package org.caltevex.mygram.ui.contacts

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.journeyapps.barcodescanner.BarcodeCallback
import org.caltevex.mygram.databinding.ActivityQrScannerBinding

/**
 * Сканер QR-кодов: камера, картинка из галереи или текст из буфера обмена.
 * Возвращает RESULT_OK с текстом в extra "scanned_code".
 */
class QRScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrScannerBinding

    /**
     * Registered as a property initializer, before the activity starts, as the result API
     * requires; a null uri means the picker was cancelled and nothing happens.
     */
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { decodeFromImage(it) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The first code read ends the scan.
        binding.barcodeScanner.decodeSingle(BarcodeCallback { result ->
            result.text?.let { returnCode(it) }
        })

        binding.btnClose.setOnClickListener { finish() }
        binding.btnGallery.setOnClickListener { pickImageLauncher.launch("image/*") }
        // Example: a clip "  abc \n" returns "abc"; an empty clipboard, a clip with no items or
        // whitespace-only text shows the toast instead.
        binding.btnPaste.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)?.coerceToText(this)?.toString()?.trim()
            if (text.isNullOrEmpty()) {
                Toast.makeText(this, "Буфер обмена пуст", Toast.LENGTH_SHORT).show()
            } else {
                returnCode(text)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.barcodeScanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }

    private fun decodeFromImage(uri: Uri) {
        val text = try {
            // Decoded at full resolution; a null stream or bitmap is turned into an exception so
            // it reaches the same catch as a failed decode.
            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalStateException("Cannot read image")
            // One ARGB int per pixel, e.g. a 1000×800 image gives 800,000 entries, which
            // RGBLuminanceSource converts to luminance for the binarizer.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: Exception) {
            null
        }
        if (text == null) {
            Toast.makeText(this, "QR-код на изображении не найден", Toast.LENGTH_SHORT).show()
        } else {
            returnCode(text)
        }
    }

    private fun returnCode(code: String) {
        setResult(RESULT_OK, Intent().putExtra("scanned_code", code))
        finish()
    }
}
