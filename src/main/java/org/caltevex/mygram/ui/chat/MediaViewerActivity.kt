/*
 * Shows one photo or video full screen, from a local file or after downloading it through
 * FileService, and can copy it into the shared gallery. onCreate reads the extras written by
 * createIntent into the fields and then branches. An existing local file goes straight to
 * displayMedia. A URL plus an id starts downloadFile instead, whose Success status stores
 * localPath and then calls displayMedia. Playback state lives in isPlaying and the main-thread
 * handler, which pauseVideo, onPause and onDestroy stop, while saveToGallery reads localPath and
 * sets isSaved, which updateSaveButton turns into the save button's visibility.
 */
package org.caltevex.mygram.ui.chat

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.caltevex.mygram.databinding.ActivityMediaViewerBinding
import org.caltevex.mygram.service.FileService
import javax.inject.Inject

/**
 * Полноэкранный просмотрщик медиа (фото и видео).
 * Отображает фото с зумом (PhotoView) или проигрывает видео.
 * Предлагает сохранить в галерею.
 */
@AndroidEntryPoint
class MediaViewerActivity : Hilt_MediaViewerActivity() {

    /**
     * The extra keys are shared by createIntent, which writes them, and onCreate, which reads
     * them; renaming a key on one side only makes the value arrive as null.
     */
    companion object {
        private const val TAG = "MediaViewerActivity"

        private const val EXTRA_LOCAL_PATH = "local_path"
        private const val EXTRA_FILE_URL = "file_url"
        private const val EXTRA_FILE_ID = "file_id"
        private const val EXTRA_FILE_NAME = "file_name"
        private const val EXTRA_MIME_TYPE = "mime_type"
        private const val EXTRA_IS_VIDEO = "is_video"
        private const val EXTRA_CHAT_KEY = "chat_key"

        /**
         * Any argument may be null, but onCreate finishes at once unless localPath names an
         * existing file or both fileUrl and fileId are set; isVideo alone picks the viewer,
         * whatever mimeType says.
         */
        fun createIntent(
            context: Context,
            localPath: String?,
            fileUrl: String?,
            fileId: String?,
            fileName: String?,
            mimeType: String?,
            isVideo: Boolean,
            chatKey: String?
        ): Intent {
            return Intent(context, MediaViewerActivity::class.java).apply {
                putExtra(EXTRA_LOCAL_PATH, localPath)
                putExtra(EXTRA_FILE_URL, fileUrl)
                putExtra(EXTRA_FILE_ID, fileId)
                putExtra(EXTRA_FILE_NAME, fileName)
                putExtra(EXTRA_MIME_TYPE, mimeType)
                putExtra(EXTRA_IS_VIDEO, isVideo)
                putExtra(EXTRA_CHAT_KEY, chatKey)
            }
        }
    }

    private lateinit var binding: ActivityMediaViewerBinding
    /**
     * Starts as the intent's path and is replaced by the downloaded path on success; saveToGallery
     * always reads the current value.
     */
    private var localPath: String? = null
    private var fileUrl: String? = null
    private var fileId: String? = null
    private var fileName: String? = null
    private var mimeType: String? = null
    private var isVideo: Boolean = false
    private var chatKey: String? = null
    /**
     * When true, the save button is hidden and a save tap only shows a toast.
     */
    private var isSaved: Boolean = false

    /**
     * Bound to the main looper so updateSeekBar may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var isPlaying = false

    @Inject
    lateinit var fileService: FileService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Keeps the display awake for as long as this window is shown, so long videos are not
        // interrupted by screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityMediaViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Скрыть системные бары для полноэкранного режима
        hideSystemUI()

        // Получить данные из intent
        localPath = intent.getStringExtra(EXTRA_LOCAL_PATH)
        fileUrl = intent.getStringExtra(EXTRA_FILE_URL)
        fileId = intent.getStringExtra(EXTRA_FILE_ID)
        fileName = intent.getStringExtra(EXTRA_FILE_NAME)
        mimeType = intent.getStringExtra(EXTRA_MIME_TYPE)
        isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false)
        chatKey = intent.getStringExtra(EXTRA_CHAT_KEY)

        binding.fileNameText.text = fileName ?: "Медиа"

        // Listeners are attached before any media is shown, so callbacks set up later in
        // displayVideo find the controls already wired.
        setupListeners()

        // Отобразить медиа
        val path = localPath
        // isSaved is worked out only on this branch; after a download it stays false, so the save
        // button remains visible.
        if (path != null && File(path).exists()) {
            isSaved = checkIfSavedToGallery()
            updateSaveButton()
            displayMedia(path)
        } else if (fileUrl != null && fileId != null) {
            downloadFile()
        } else {
            Toast.makeText(this, "Файл недоступен", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun hideSystemUI() {
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Bars hidden below come back briefly on a swipe instead of staying shown.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun setupListeners() {
        // Кнопка закрытия
        binding.closeButton.setOnClickListener {
            finish()
        }

        // Кнопка сохранения
        binding.saveButton.setOnClickListener {
            // A null localPath, for example while a download is still running, also falls into the
            // else branch and shows the same toast.
            if (!isSaved && localPath != null) {
                saveToGallery()
            } else {
                Toast.makeText(this, "Уже сохранено", Toast.LENGTH_SHORT).show()
            }
        }

        // Тап на фото — переключить UI
        binding.imageView.setOnPhotoTapListener { _, _, _ ->
            toggleUI()
        }

        // Тап на видео контейнер — переключить UI
        binding.videoContainer.setOnClickListener {
            toggleUI()
        }

        // Кнопка play/pause видео
        binding.playPauseButton.setOnClickListener {
            if (isPlaying) {
                pauseVideo()
            } else {
                playVideo()
            }
        }

        // SeekBar для видео
        binding.videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // updateSeekBar sets progress from code every tick and fires this callback too;
                // without the fromUser check each tick would seek the video to its own position.
                if (fromUser) {
                    binding.videoView.seekTo(progress)
                    binding.currentTime.text = formatTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun toggleUI() {
        // The top bar's visibility is the only record of whether the controls are shown; the video
        // controls simply follow it.
        val isVisible = binding.topBar.visibility == View.VISIBLE

        if (isVisible) {
            // Скрыть UI
            binding.topBar.animate().alpha(0f).setDuration(200).withEndAction {
                // GONE is set in the end action so the fade-out stays visible before the view
                // drops out of layout.
                binding.topBar.visibility = View.GONE
            }
            if (isVideo) {
                binding.videoControls.animate().alpha(0f).setDuration(200).withEndAction {
                    binding.videoControls.visibility = View.GONE
                }
            }
        } else {
            // Показать UI
            binding.topBar.visibility = View.VISIBLE
            // Alpha is reset to 0 first because a previous hide left it at 0 and a fresh show must
            // fade in from transparent.
            binding.topBar.alpha = 0f
            binding.topBar.animate().alpha(1f).setDuration(200)

            if (isVideo) {
                binding.videoControls.visibility = View.VISIBLE
                binding.videoControls.alpha = 0f
                binding.videoControls.animate().alpha(1f).setDuration(200)
            }
        }
    }

    /**
     * Only called when fileUrl and fileId are both non-null, so the two non-null assertions hold.
     * The flow is collected in lifecycleScope and stops when the activity is destroyed. Thrown
     * exceptions reach catch, while reported failures arrive as Error; both hide the loader and
     * show a toast, and the activity stays open.
     */
    private fun downloadFile() {
        binding.loadingContainer.visibility = View.VISIBLE
        binding.loadingText.text = "Загрузка..."

        lifecycleScope.launch {
            fileService.downloadFile(fileUrl!!, fileId!!, chatKey, null).catch { error ->
                Log.e(TAG, "Download error: ${error.message}")
                binding.loadingContainer.visibility = View.GONE
                Toast.makeText(
                    this@MediaViewerActivity,
                    "Ошибка загрузки: ${error.message}",
                    Toast.LENGTH_LONG
                ).show()
            }.collect { status ->
                when (status) {
                    is FileService.FileTransferStatus.Progress -> {
                        binding.loadingText.text = "Загрузка... ${status.percent}%"
                    }
                    is org.caltevex.mygram.service.FileService.FileTransferStatus.Success -> {
                        val path = status.localPath
                        // A Success without a path is ignored, which leaves the loading overlay on
                        // screen.
                        if (path != null) {
                            localPath = path
                            binding.loadingContainer.visibility = View.GONE
                            updateSaveButton()
                            displayMedia(path)
                        }
                    }
                    is FileService.FileTransferStatus.Error -> {
                        binding.loadingContainer.visibility = View.GONE
                        Toast.makeText(
                            this@MediaViewerActivity,
                            "Ошибка загрузки: ${status.message}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    private fun displayMedia(path: String) {
        val file = File(path)
        // Checked again here because a downloaded path arrives without an existence check.
        if (!file.exists()) {
            Toast.makeText(this, "Файл не найден", Toast.LENGTH_SHORT).show()
            return
        }

        if (isVideo) {
            displayVideo(file)
        } else {
            displayImage(file)
        }
    }

    private fun displayImage(file: File) {
        binding.imageView.visibility = View.VISIBLE
        binding.videoContainer.visibility = View.GONE

        // Coil decodes the file off the main thread and sets the result on the zoomable imageView;
        // both caches are enabled so reopening the same file can skip decoding.
        val imageLoader = Coil.imageLoader(binding.imageView.context)
        val request = ImageRequest.Builder(binding.imageView.context)
            .data(file)
            .target(binding.imageView)
            .crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()

        imageLoader.enqueue(request)
    }

    private fun displayVideo(file: File) {
        binding.imageView.visibility = View.GONE
        binding.videoContainer.visibility = View.VISIBLE
        binding.videoControls.visibility = View.VISIBLE

        try {
            // The authority must match a FileProvider declared in the manifest; a file outside its
            // configured paths makes this throw, and the catch at the end handles it.
            val videoUri: Uri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                file
            )

            binding.videoView.setVideoURI(videoUri)

            // Durations and positions are in milliseconds, so the seek bar's max is the duration
            // and its progress is the play position, e.g. 95000 ms shows as 1:35.
            binding.videoView.setOnPreparedListener { mp ->
                mp.isLooping = false
                val duration = binding.videoView.duration
                binding.videoSeekBar.max = duration
                binding.totalTime.text = formatTime(duration)

                // Автоматически запустить видео
                playVideo()
            }

            binding.videoView.setOnCompletionListener {
                // Clearing isPlaying also ends the updateSeekBar loop at its next tick.
                isPlaying = false
                binding.playPauseButton.setImageResource(android.R.drawable.ic_media_play)
                binding.videoSeekBar.progress = 0
                binding.currentTime.text = "0:00"
            }

            binding.videoView.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "Video error: what=$what, extra=$extra")
                Toast.makeText(
                    this,
                    "Ошибка воспроизведения видео",
                    Toast.LENGTH_SHORT
                ).show()
                // Returning true marks the error as handled, so VideoView shows none of its own
                // error UI.
                true
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error setting up video: ${e.message}")
            Toast.makeText(this, "Не удалось воспроизвести видео", Toast.LENGTH_SHORT).show()
        }
    }

    private fun playVideo() {
        binding.videoView.start()
        isPlaying = true
        binding.playPauseButton.setImageResource(android.R.drawable.ic_media_pause)

        // Обновлять seekbar
        handler.post(updateSeekBar)
    }

    private fun pauseVideo() {
        binding.videoView.pause()
        isPlaying = false
        binding.playPauseButton.setImageResource(android.R.drawable.ic_media_play)
        // Removes the pending tick so the loop stops right away rather than at its next check of
        // isPlaying.
        handler.removeCallbacks(updateSeekBar)
    }

    /**
     * Runs every 500 ms while isPlaying is true and does not repost once it is false. Errors
     * reading the position are swallowed so a single failure does not end the loop.
     */
    private val updateSeekBar = object : Runnable {
        override fun run() {
            if (isPlaying) {
                try {
                    val currentPosition = binding.videoView.currentPosition
                    binding.videoSeekBar.progress = currentPosition
                    binding.currentTime.text = formatTime(currentPosition)
                } catch (_: Exception) {}
                handler.postDelayed(this, 500)
            }
        }
    }

    /**
     * Integer division drops fractions and minutes are never wrapped into hours: 125400 ms becomes
     * 125 s and "2:05", and 3725000 ms becomes "62:05".
     */
    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        val secs = seconds % 60
        return String.format("%d:%02d", minutes, secs)
    }

    private fun checkIfSavedToGallery(): Boolean {
        // Простая проверка: файл не лежит во внутренних директориях приложения (cache/files)
        val path = localPath ?: return false
        // Any path outside the app's cache and files directories counts as already saved; the test
        // is a substring match on the absolute paths.
        return !path.contains(cacheDir.absolutePath) &&
               !path.contains(filesDir.absolutePath)
    }

    private fun updateSaveButton() {
        binding.saveButton.visibility = if (isSaved) View.GONE else View.VISIBLE
    }

    private fun saveToGallery() {
        val path = localPath ?: return
        val file = File(path)
        if (!file.exists()) {
            Toast.makeText(this, "Файл не найден", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // Wildcard types are used only when no MIME type was passed in.
            val mimeTypeToUse = mimeType ?: if (isVideo) "video/*" else "image/*"
            val displayName = fileName ?: file.name

            // From API 29 the file is written through MediaStore into a public collection. Older
            // versions copy it directly into the public directory and then ask the media scanner
            // to index it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+: Использовать MediaStore
                val collection = if (isVideo) {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }

                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeToUse)
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        if (isVideo) Environment.DIRECTORY_MOVIES + "/MyGra"
                        else Environment.DIRECTORY_PICTURES + "/MyGra"
                    )
                    // A pending entry stays hidden from other apps until IS_PENDING is reset after
                    // the copy.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }

                val uri = contentResolver.insert(collection, contentValues)
                val outputStream = uri?.let { contentResolver.openOutputStream(it) }
                if (uri == null || outputStream == null) {
                    Toast.makeText(this, "Не удалось сохранить", Toast.LENGTH_SHORT).show()
                    return
                }

                FileInputStream(file).use { input ->
                    input.copyTo(outputStream)
                }
                // use only wraps the input stream, so the output stream is closed here explicitly
                // before the entry is published.
                outputStream.close()

                // Clearing first makes the update change only IS_PENDING, not the name or path
                // again.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)

                isSaved = true
                updateSaveButton()
                Toast.makeText(this, "Сохранено в галерею", Toast.LENGTH_SHORT).show()
            } else {
                // API < 29: Legacy approach
                val destDir = if (isVideo) {
                    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "MyGra")
                } else {
                    File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyGra")
                }
                // Without storage write permission on these versions the copy below throws and
                // ends in the catch block.
                destDir.mkdirs()

                // Taking .name strips directory parts, e.g. "a/b/c.jpg" becomes "c.jpg"; the
                // canonical-parent check then rejects names such as ".." that would still resolve
                // outside destDir.
                val destFile = File(destDir, File(displayName).name)
                if (destFile.canonicalFile.parentFile != destDir.canonicalFile) {
                    Toast.makeText(this, "Не удалось сохранить", Toast.LENGTH_SHORT).show()
                    return
                }
                // overwrite = true replaces an earlier copy with the same name.
                file.copyTo(destFile, overwrite = true)

                // Уведомить медиа-сканер
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                scanIntent.data = Uri.fromFile(destFile)
                sendBroadcast(scanIntent)

                isSaved = true
                updateSaveButton()
                Toast.makeText(this, "Сохранено в галерею", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error saving to gallery: ${e.message}", e)
            Toast.makeText(this, "Ошибка сохранения: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; nothing resumes playback when the activity returns to the foreground.
        if (isVideo && isPlaying) {
            pauseVideo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued tick so the handler no longer posts work for this activity after it is
        // destroyed.
        handler.removeCallbacks(updateSeekBar)
    }
}
