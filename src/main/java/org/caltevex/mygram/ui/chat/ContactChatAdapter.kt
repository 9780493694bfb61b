/*
 * Shows a chat conversation in a RecyclerView, binding each ChatMessage to a sent-side or
 * received-side row chosen by isSelf. Each row can hold a date separator, text with tappable
 * links, a call line, a deletion notice, a reply preview, lock and delivery icons, a voice player
 * or an image or video preview with upload and download state. The VoicePlayer reports progress
 * and stops back through callbacks set in init, which post row payloads so only the voice widgets
 * redraw. Taps and long-press menu choices are passed to the optional constructor callbacks, and
 * DiffUtil decides which rows rebind when a new list is submitted.
 */
package org.caltevex.mygram.ui.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.util.CoilUtils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import org.caltevex.mygram.R

/**
 * Every callback is optional, and a null callback turns its tap or menu action into a no-op. The
 * adapter takes over voicePlayer's progress and stop hooks in init, so one player should feed one
 * adapter.
 */
class ContactChatAdapter(
    private val voicePlayer: VoiceMessagePlayer,
    private val onRetryClick: ((ChatMessage) -> Unit)? = null,
    private val onDownloadClick: ((ChatMessage) -> Unit)? = null,
    private val onImageClick: ((ChatMessage) -> Unit)? = null,
    private val onVideoClick: ((ChatMessage) -> Unit)? = null,
    private val onReplyClick: ((ChatMessage) -> Unit)? = null,
    private val onDeleteClick: ((ChatMessage) -> Unit)? = null,
    private val onEditClick: ((ChatMessage) -> Unit)? = null,
    private val onCopyClick: ((ChatMessage) -> Unit)? = null,
    private val onReplyPreviewClick: ((String) -> Unit)? = null  // serverMessageId
) : ListAdapter<ChatMessage, ContactChatAdapter.MessageViewHolder>(MessageDiffCallback()) {
    
    /**
     * View types split rows by sender. PAYLOAD_STOPPED is the payload that marks a voice row whose
     * playback ended.
     */
    companion object {
        private const val TAG = "ContactChatAdapter"
        private const val VIEW_TYPE_SENT = 1
        private const val VIEW_TYPE_RECEIVED = 2
        private const val PAYLOAD_STOPPED = "STOPPED"
    }
    
    /**
     * The player names messages by id, so each callback finds the row by searching currentList. A
     * message that is no longer in the list is ignored. Passing a payload to notifyItemChanged
     * sends the update to the partial-bind overload of onBindViewHolder instead of a full rebind.
     */
    init {
        voicePlayer.onProgressUpdate = { messageId, progress ->
            val index = currentList.indexOfFirst { it.id == messageId }
            if (index >= 0) notifyItemChanged(index, progress)
        }
        // Posts the STOPPED payload so the row goes back to its idle voice state without rebinding
        // the rest of the message.
        voicePlayer.onPlaybackStopped = { messageId ->
            val index = currentList.indexOfFirst { it.id == messageId }
            if (index >= 0) notifyItemChanged(index, PAYLOAD_STOPPED)
        }
    }

    /**
     * Bubble and deletion times use the device locale in 24-hour form, for example 14:05.
     */
    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val mygramLinkPattern = Pattern.compile("mygram://[^\\s]+")
    
    /**
     * The first row always gets a separator. Any later row gets one when its calendar day differs
     * from the row above it, using the default time zone. A message at 23:59 followed by one at
     * 00:01 the next day shows a separator on the second. Comparing the year as well keeps the
     * same day-of-year in different years apart.
     */
    private fun shouldShowDateSeparator(position: Int): Boolean {
        if (position == 0) return true
        val currentMessage = getItem(position)
        val prevMessage = getItem(position - 1)
        val currentDate = Calendar.getInstance().apply { timeInMillis = currentMessage.timestamp }
        val prevDate = Calendar.getInstance().apply { timeInMillis = prevMessage.timestamp }
        return currentDate.get(Calendar.YEAR) != prevDate.get(Calendar.YEAR) || 
               currentDate.get(Calendar.DAY_OF_YEAR) != prevDate.get(Calendar.DAY_OF_YEAR)
    }
    
    /**
     * The label is today's word or yesterday's word when the day matches, otherwise a
     * Russian-locale day and month. Dates from another year also get the year, for example "5
     * марта 2023". Yesterday comes from subtracting one day, so on January 1 it is December 31 of
     * the previous year, and the year check still matches it.
     */
    private fun dateSeparatorText(timestamp: Long): String {
        val messageCalendar = Calendar.getInstance().apply { timeInMillis = timestamp }
        val today = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        
        return when {
            messageCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && 
            messageCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) -> "Сегодня"
            messageCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && 
            messageCalendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) -> "Вчера"
            messageCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> {
                SimpleDateFormat("d MMMM", Locale("ru")).format(Date(timestamp))
            }
            else -> SimpleDateFormat("d MMMM yyyy", Locale("ru")).format(Date(timestamp))
        }
    }
    
    /**
     * Sent and received messages use separate layouts. The holder still finds optional views by id
     * and tolerates either layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isSelf) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED
    }
    
    /**
     * Any view type other than VIEW_TYPE_SENT inflates the received layout. attachToRoot is false
     * because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val layoutRes = when (viewType) {
            VIEW_TYPE_SENT -> R.layout.item_chat_message_sent
            else -> R.layout.item_chat_message_received
        }
        
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutRes, parent, false)
        return MessageViewHolder(view)
    }
    
    /**
     * Full bind with no payload. The bubble, media, menu and date separator are all rebuilt from
     * the item.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // A Float payload only updates the waveform progress, STOPPED resets the playback state
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked. A Float means playback progress from 0 to 1 and
        // updates just the waveform and timer. The STOPPED string resets the voice controls. Any
        // other payload, or none, goes to super, which runs the full bind.
        if (payloads.isNotEmpty() && payloads[0] is Float) {
            val progress = payloads[0] as Float
            holder.updateVoiceProgress(getItem(position).id, progress)
        } else if (payloads.isNotEmpty() && payloads[0] == PAYLOAD_STOPPED) {
            holder.resetVoicePlayback(getItem(position).id)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
    
    /**
     * Cancels any pending Coil load and clears the drawable, so a late image cannot land on a
     * reused row that now shows another message.
     */
    override fun onViewRecycled(holder: MessageViewHolder) {
        super.onViewRecycled(holder)
        holder.clearImage()
    }
    
    /**
     * Inner class so it can read currentList, the callbacks and the shared formatters. Nullable
     * views are always used through ?., so a layout that lacks any of them still binds.
     * messageText, messageTime and lockIcon must exist in both layouts.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageText: TextView = itemView.findViewById(R.id.messageText)
        private val messageTime: TextView = itemView.findViewById(R.id.messageTime)
        private val lockIcon: ImageView = itemView.findViewById(R.id.lockIcon)
        private val imageContainer: View? = itemView.findViewById(R.id.imageContainer)
        private val imagePreview: ImageView? = itemView.findViewById(R.id.imagePreview)
        private val uploadProgress: ProgressBar? = itemView.findViewById(R.id.uploadProgress)
        private val statusOverlay: View? = itemView.findViewById(R.id.statusOverlay)
        private val playIcon: ImageView? = itemView.findViewById(R.id.playIcon)
        private val downloadIcon: ImageView? = itemView.findViewById(R.id.downloadIcon)
        private val messageBubble: View? = itemView.findViewById(R.id.messageBubble)
        private val replyPreview: View? = itemView.findViewById(R.id.replyPreview)
        private val replyPreviewSenderName: TextView? = itemView.findViewById(R.id.replyPreviewSenderName)
        private val replyPreviewMessageText: TextView? = itemView.findViewById(R.id.replyPreviewMessageText)
        private val deliveryStatus: ImageView? = itemView.findViewById(R.id.deliveryStatus)
        private val dateSeparator: TextView? = itemView.findViewById(R.id.dateSeparator)
        private val voiceMessageContainer: View? = itemView.findViewById(R.id.voiceMessageContainer)
        private val voicePlayPause: ImageButton? = itemView.findViewById(R.id.voicePlayPause)
        private val voiceWaveform: AudioWaveformView? = itemView.findViewById(R.id.voiceWaveform)
        private val voiceDuration: TextView? = itemView.findViewById(R.id.voiceDuration)
        
        /**
         * Dispose comes first so a running request cannot set an image again after the drawable is
         * cleared.
         */
        fun clearImage() {
            imagePreview?.let { CoilUtils.dispose(it) }
            imagePreview?.setImageDrawable(null)
        }

        /**
         * Goes back to the stored length of the message as minutes and zero-padded seconds. A 75
         * second clip reads 1:15. If the message is no longer in the list, it reads 0:00.
         */
        fun resetVoicePlayback(messageId: String) {
            voiceWaveform?.setProgress(0f)
            voicePlayPause?.setImageResource(R.drawable.ic_play_arrow)
            val msg = currentList.find { it.id == messageId }
            val dur = msg?.audioDuration ?: 0
            voiceDuration?.text = String.format("%d:%02d", dur / 60, dur % 60)
        }

        /**
         * The timer shows elapsed time. currentPositionFor is divided by 1000, so it is read as
         * milliseconds: 83500 becomes 83 s and the text reads 1:23. When the player has no
         * duration yet, the text is left alone and only the waveform moves.
         */
        fun updateVoiceProgress(messageId: String, progress: Float) {
            voiceWaveform?.setProgress(progress)
            val total = voicePlayer.durationFor(messageId)
            if (total > 0) {
                val sec = voicePlayer.currentPositionFor(messageId) / 1000
                voiceDuration?.text = String.format("%d:%02d", sec / 60, sec % 60)
            }
        }
        
        /**
         * Every branch sets visibility, text, colours and listeners both ways, on or off, because
         * holders are reused and otherwise keep the state of an earlier message.
         */
        fun bind(message: ChatMessage) {
            // adapterPosition can be -1 while the holder is not bound to a position. The separator
            // is then hidden instead of calling getItem with a bad index.
            val adapterPos = adapterPosition
            if (adapterPos >= 0 && shouldShowDateSeparator(adapterPos)) {
                dateSeparator?.visibility = View.VISIBLE
                dateSeparator?.text = dateSeparatorText(message.timestamp)
            } else {
                dateSeparator?.visibility = View.GONE
            }
            
            // Drops any image request left from the previous message before this bind starts a new
            // one or shows none.
            imagePreview?.let { CoilUtils.dispose(it) }
            
            // Call rows use smaller text, stretch the bubble to full width and fall back to a
            // direction arrow with an incoming or outgoing label when no text is stored.
            if (message.isCallMessage) {
                val callIcon = if (message.isSelf) "📞↗ " else "📞↙ "
                messageText.text = message.text ?: (if (message.isSelf) "${callIcon}Исходящий звонок" else "${callIcon}Входящий звонок")
                messageText.textSize = 13f
                messageText.setTextColor(ContextCompat.getColor(itemView.context,
                    if (!message.isSelf) android.R.color.black else android.R.color.white
                ))
                // The strike-through bit is cleared in every branch, so no row ever shows it,
                // whatever the reused view held before.
                messageText.paintFlags = messageText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                messageTime.text = timeFormatter.format(Date(message.timestamp))
                messageBubble?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                messageBubble?.requestLayout()
            } else {
                // Non-call rows go back to normal size and a wrap-content bubble, undoing any call
                // layout left on this reused holder.
                messageText.textSize = 16f
                messageBubble?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                messageBubble?.requestLayout()
                
                // A deleted message shows who deleted it and when, in gray, and its time label
                // becomes the deletion time instead of the send time.
                if (message.deletedAt != null) {
                    // The generic user word is used when the deleter's name is unknown.
                    val deleterName = message.deletedByName ?: "Пользователь"
                    val deleteTime = timeFormatter.format(Date(message.deletedAt))
                    messageText.text = "🗑️ Удалено пользователем $deleterName в $deleteTime"
                    messageText.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.darker_gray))
                    messageText.paintFlags = messageText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    messageTime.text = deleteTime
                } else {
                    // Null text becomes an empty string, so media-only messages still get an empty
                    // text view.
                    setupLinkedText(messageText, message.text ?: "", message.isSelf)
                    messageText.setTextColor(ContextCompat.getColor(itemView.context,
                        if (!message.isSelf) android.R.color.black else android.R.color.white
                    ))
                    messageText.paintFlags = messageText.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    messageTime.text = timeFormatter.format(Date(message.timestamp))
                }
            }
            
            // The edit mark goes after the time text set above. It is skipped for deleted and call
            // rows.
            if (message.editedAt != null && message.deletedAt == null && !message.isCallMessage) {
                messageTime.text = "${messageTime.text} ✏️"
            }
            
            // Show reply preview if this message is a reply
            if (message.replyToId != null) {
                // Server-supplied preview fields win. If only the sender is known, the text falls
                // back to the file label.
                val replyPreviewText = message.replyToPreview
                val replyPreviewSender = message.replyToSenderName
                
                if (replyPreviewText != null || replyPreviewSender != null) {
                    replyPreview?.visibility = View.VISIBLE
                    replyPreviewSenderName?.text = replyPreviewSender ?: ""
                    
                    val replyText = replyPreviewText ?: "📎 Файл"
                    // Preview text is cut to 50 characters plus an ellipsis. An 80 character reply
                    // shows 53 characters. Exactly 50 characters stays as it is.
                    val truncatedReplyText = if (replyText.length > 50) {
                        replyText.take(50) + "..."
                    } else {
                        replyText
                    }
                    replyPreviewMessageText?.text = truncatedReplyText
                    
                    // The tap passes replyToId on, whatever kind of id it holds, so the caller can
                    // jump to the original.
                    replyPreview?.setOnClickListener {
                        onReplyPreviewClick?.invoke(message.replyToId)
                    }
                } else {
                    // Without stored preview fields, the original is looked up in the loaded list
                    // by its server id, or by its local id when it has no server id. If it is not
                    // loaded, the preview is hidden.
                    val originalMessage = currentList.firstOrNull { 
                        (it.serverMessageId ?: it.id) == message.replyToId 
                    }
                    
                    if (originalMessage != null) {
                        replyPreview?.visibility = View.VISIBLE
                        replyPreviewSenderName?.text = originalMessage.senderName
                        
                        val originalText = originalMessage.text ?: "📎 Файл"
                        val truncatedText = if (originalText.length > 50) {
                            originalText.take(50) + "..."
                        } else {
                            originalText
                        }
                        replyPreviewMessageText?.text = truncatedText
                        
                        replyPreview?.setOnClickListener {
                            onReplyPreviewClick?.invoke(message.replyToId)
                        }
                    } else {
                        replyPreview?.visibility = View.GONE
                    }
                }
            } else {
                replyPreview?.visibility = View.GONE
            }
            
            // Update encryption status
            if (message.isEncrypted) {
                lockIcon.setImageResource(R.drawable.ic_lock)
                lockIcon.setColorFilter(ContextCompat.getColor(itemView.context, 
                    android.R.color.holo_green_dark))
                lockIcon.contentDescription = "Сообщение зашифровано"
            } else {
                lockIcon.setImageResource(R.drawable.ic_lock_open)
                lockIcon.setColorFilter(ContextCompat.getColor(itemView.context, 
                    android.R.color.holo_red_dark))
                lockIcon.contentDescription = "Сообщение не зашифровано"
            }
            // Call rows never show the lock, but its image is still set above so the view stays
            // consistent once the row is reused.
            lockIcon.visibility = if (message.isCallMessage) View.GONE else View.VISIBLE
            
            // Delivery ticks show only on the sender's own non-call messages. Each status clears
            // any colour filter so the drawable keeps its own colours.
            if (message.isSelf && !message.isCallMessage) {
                deliveryStatus?.visibility = View.VISIBLE
                
                when (message.messageStatus) {
                    MessageStatus.SENDING -> {
                        deliveryStatus?.setImageResource(R.drawable.ic_status_sending)
                        deliveryStatus?.clearColorFilter()
                    }
                    MessageStatus.SENT -> {
                        deliveryStatus?.setImageResource(R.drawable.ic_status_sent)
                        deliveryStatus?.clearColorFilter()
                    }
                    MessageStatus.DELIVERED -> {
                        deliveryStatus?.setImageResource(R.drawable.ic_status_delivered)
                        deliveryStatus?.clearColorFilter()
                    }
                    MessageStatus.READ -> {
                        deliveryStatus?.setImageResource(R.drawable.ic_status_read)
                        deliveryStatus?.clearColorFilter()
                    }
                    MessageStatus.FAILED -> {
                        deliveryStatus?.setImageResource(R.drawable.ic_status_failed)
                        deliveryStatus?.clearColorFilter()
                    }
                }
            } else {
                deliveryStatus?.visibility = View.GONE
            }
            
            // Play and download icons start hidden. The voice and media branches below turn them
            // on only where they apply.
            playIcon?.visibility = View.GONE
            downloadIcon?.visibility = View.GONE

            // A voice message hides every image view and the text, so a reused media row shows
            // nothing but the player.
            if (message.isVoiceMessage) {
                voiceMessageContainer?.visibility = View.VISIBLE
                imageContainer?.visibility = View.GONE
                imagePreview?.visibility = View.GONE
                statusOverlay?.visibility = View.GONE
                uploadProgress?.visibility = View.GONE
                imageContainer?.setOnClickListener(null)
                messageText.visibility = View.GONE
                voiceWaveform?.setWaveform(message.audioWaveform ?: emptyList())
                // A missing duration shows 0:00. A 125 second clip shows 2:05.
                val totalSec = message.audioDuration ?: 0
                voiceDuration?.text = String.format("%d:%02d", totalSec / 60, totalSec % 60)
                // A local file is preferred over the remote URL. If both are null, the play button
                // does nothing.
                val voiceSource = message.localFilePath ?: message.audioUrl
                val isPlaying = voicePlayer.isPlaying(message.id)
                val isPaused = voicePlayer.isPaused(message.id)
                voicePlayPause?.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play_arrow)
                // An idle message shows an empty waveform. A playing or paused one shows position
                // divided by duration, so 30000 of 120000 draws a quarter. With no duration yet,
                // the waveform is left as it was.
                if (!isPlaying && !isPaused) voiceWaveform?.setProgress(0f)
                else {
                    val total = voicePlayer.durationFor(message.id)
                    if (total > 0) voiceWaveform?.setProgress(voicePlayer.currentPositionFor(message.id).toFloat() / total)
                }
                // Seeking is allowed only on the message the player is using, since seekTo takes
                // no message id.
                voiceWaveform?.onSeek = if (voicePlayer.isPlaying(message.id) || voicePlayer.isPaused(message.id)) {
                    { progress -> voicePlayer.seekTo(progress) }
                } else null
                // State is read again at tap time, not taken from bind, because playback may have
                // changed since then.
                voicePlayPause?.setOnClickListener {
                    if (voiceSource == null) return@setOnClickListener
                    // An idle message starts a playlist built from currentList, so the player can
                    // go on to other messages. An active one toggles pause, and the icon follows
                    // the new state.
                    if (!voicePlayer.isPlaying(message.id) && !voicePlayer.isPaused(message.id)) {
                        voicePlayer.startPlaylist(message, currentList)
                        voicePlayPause?.setImageResource(R.drawable.ic_pause)
                    } else {
                        voicePlayer.togglePause(message.id)
                        voicePlayPause?.setImageResource(
                            if (voicePlayer.isPlaying(message.id)) R.drawable.ic_pause else R.drawable.ic_play_arrow
                        )
                    }
                    // Seeking is re-enabled or disabled right away so the waveform follows the new
                    // state before the next progress payload rebinds it.
                    voiceWaveform?.onSeek = if (voicePlayer.isPlaying(message.id) || voicePlayer.isPaused(message.id)) {
                        { progress -> voicePlayer.seekTo(progress) }
                    } else null
                }
            } else {
                voiceMessageContainer?.visibility = View.GONE
                messageText.visibility = View.VISIBLE
            }

            // Any local source shows the preview box. A remote-only file shows it only when marked
            // as image or video. A remote document with no local copy shows no box.
            val needShowContainer = !message.isVoiceMessage && (
                message.imageUri != null || 
                message.imageBitmap != null || 
                message.localFilePath != null ||
                (message.fileUrl != null && (message.isImage || message.isVideo))
            )
            
            // Source priority is bitmap, then local path, then imageUri, then remote URL. Only the
            // first present source is loaded.
            if (needShowContainer) {
                imageContainer?.visibility = View.VISIBLE
                imagePreview?.visibility = View.VISIBLE
                
                // In-memory bitmap, loaded through Coil so it follows the same fit scaling and
                // crossfade as the other sources.
                if (message.imageBitmap != null) {
                    imagePreview?.let { imageView ->
                        val request = ImageRequest.Builder(imageView.context)
                            .data(message.imageBitmap)
                            .target(imageView)
                            .crossfade(true)
                            .scale(Scale.FIT)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .build()
                        
                        // Uses the app-wide Coil loader. Because the request targets the
                        // ImageView, the dispose calls in bind and clearImage can cancel it.
                        val imageLoader = coil.Coil.imageLoader(imageView.context)
                        imageLoader.enqueue(request)
                    }
                } else if (message.localFilePath != null) {
                    // A local path is either a content URI string or a plain file path. The two
                    // are loaded differently.
                    val isContentUri = message.localFilePath.startsWith("content://")
                    
                    if (isContentUri) {
                        val uri = Uri.parse(message.localFilePath)
                        
                        // Videos are decoded with VideoFrameDecoder so the preview is a frame from
                        // the clip. The play icon marks it as playable.
                        if (message.isVideo) {
                            imagePreview?.let { imageView ->
                                val request = ImageRequest.Builder(imageView.context)
                                    .data(uri)
                                    .target(imageView)
                                    .crossfade(true)
                                    .scale(Scale.FIT)
                                    .memoryCachePolicy(CachePolicy.ENABLED)
                                    .decoderFactory { result, options, _ ->
                                        VideoFrameDecoder(result.source, options)
                                    }
                                    .placeholder(R.drawable.ic_video_placeholder)
                                    .error(R.drawable.ic_video_placeholder)
                                    .build()
                                
                                val imageLoader = coil.Coil.imageLoader(imageView.context)
                                imageLoader.enqueue(request)
                            }
                            playIcon?.visibility = View.VISIBLE
                        } else {
                            imagePreview?.let { imageView ->
                                val request = ImageRequest.Builder(imageView.context)
                                    .data(uri)
                                    .target(imageView)
                                    .crossfade(true)
                                    .scale(Scale.FIT)
                                    .memoryCachePolicy(CachePolicy.ENABLED)
                                    .placeholder(R.drawable.ic_image_placeholder)
                                    .error(R.drawable.ic_image_placeholder)
                                    .build()
                                
                                val imageLoader = coil.Coil.imageLoader(imageView.context)
                                imageLoader.enqueue(request)
                            }
                        }
                    } else {
                        // Plain paths are checked on disk first. A missing file shows the image
                        // placeholder and is never requested. File loads also turn on Coil's disk
                        // cache.
                        val file = File(message.localFilePath)
                        if (file.exists()) {
                            if (message.isVideo) {
                                imagePreview?.let { imageView ->
                                    val request = ImageRequest.Builder(imageView.context)
                                        .data(file)
                                        .target(imageView)
                                        .crossfade(true)
                                        .scale(Scale.FIT)
                                        .memoryCachePolicy(CachePolicy.ENABLED)
                                        .diskCachePolicy(CachePolicy.ENABLED)
                                        .decoderFactory { result, options, _ ->
                                            VideoFrameDecoder(result.source, options)
                                        }
                                        .placeholder(R.drawable.ic_video_placeholder)
                                        .error(R.drawable.ic_video_placeholder)
                                        .build()
                                    
                                    val imageLoader = coil.Coil.imageLoader(imageView.context)
                                    imageLoader.enqueue(request)
                                }
                                playIcon?.visibility = View.VISIBLE
                            } else {
                                imagePreview?.let { imageView ->
                                    val request = ImageRequest.Builder(imageView.context)
                                        .data(file)
                                        .target(imageView)
                                        .crossfade(true)
                                        .scale(Scale.FIT)
                                        .memoryCachePolicy(CachePolicy.ENABLED)
                                        .diskCachePolicy(CachePolicy.ENABLED)
                                        .placeholder(R.drawable.ic_image_placeholder)
                                        .error(R.drawable.ic_image_placeholder)
                                        .build()
                                    
                                    val imageLoader = coil.Coil.imageLoader(imageView.context)
                                    imageLoader.enqueue(request)
                                }
                            }
                        } else {
                            imagePreview?.setImageResource(R.drawable.ic_image_placeholder)
                        }
                    }
                } else if (message.imageUri != null) {
                    // Same video or image split as for local paths, fed from imageUri.
                    if (message.isVideo) {
                        imagePreview?.let { imageView ->
                            val request = ImageRequest.Builder(imageView.context)
                                .data(message.imageUri)
                                .target(imageView)
                                .crossfade(true)
                                .scale(Scale.FIT)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .decoderFactory { result, options, _ ->
                                    VideoFrameDecoder(result.source, options)
                                }
                                .placeholder(R.drawable.ic_video_placeholder)
                                .error(R.drawable.ic_video_placeholder)
                                .build()
                            
                            val imageLoader = coil.Coil.imageLoader(imageView.context)
                            imageLoader.enqueue(request)
                        }
                        playIcon?.visibility = View.VISIBLE
                    } else {
                        imagePreview?.let { imageView ->
                            val request = ImageRequest.Builder(imageView.context)
                                .data(message.imageUri)
                                .target(imageView)
                                .crossfade(true)
                                .scale(Scale.FIT)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .placeholder(R.drawable.ic_image_placeholder)
                                .error(R.drawable.ic_image_placeholder)
                                .build()
                            
                            val imageLoader = coil.Coil.imageLoader(imageView.context)
                            imageLoader.enqueue(request)
                        }
                    }
                } else if (message.fileUrl != null) {
                    // With only a remote URL nothing is fetched. An image gets the image
                    // placeholder and everything else the video placeholder, and the download icon
                    // asks for a tap.
                    if (message.isImage) {
                        imagePreview?.setImageResource(R.drawable.ic_image_placeholder)
                    } else {
                        imagePreview?.setImageResource(R.drawable.ic_video_placeholder)
                    }
                    downloadIcon?.visibility = View.VISIBLE
                }
                
                // File status decides the overlay, the progress bar and what a tap on the preview
                // does. The icons set by the source branch above may be hidden again here.
                when (message.fileStatus) {
                    FileStatus.UPLOADING, FileStatus.DOWNLOADING -> {
                        statusOverlay?.visibility = View.VISIBLE
                        uploadProgress?.visibility = View.VISIBLE
                        playIcon?.visibility = View.GONE
                        downloadIcon?.visibility = View.GONE
                        
                        // Progress 0 shows a spinning bar. Progress 40 switches to a determinate
                        // bar at 40. Taps are off while a transfer runs.
                        uploadProgress?.isIndeterminate = message.fileProgress == 0
                        if (message.fileProgress > 0) {
                            uploadProgress?.isIndeterminate = false
                            uploadProgress?.progress = message.fileProgress
                        }
                        
                        imageContainer?.setOnClickListener(null)
                    }
                    
                    // A failed transfer that can be retried shows the overlay, and a tap calls
                    // onRetryClick.
                    FileStatus.ERROR_RETRY -> {
                        statusOverlay?.visibility = View.VISIBLE
                        uploadProgress?.visibility = View.GONE
                        downloadIcon?.visibility = View.VISIBLE
                        playIcon?.visibility = View.GONE
                        
                        imageContainer?.setOnClickListener { 
                            onRetryClick?.invoke(message)
                        }
                    }
                    
                    // Same look as the retry case, but the tap is turned off.
                    FileStatus.ERROR -> {
                        statusOverlay?.visibility = View.VISIBLE
                        uploadProgress?.visibility = View.GONE
                        downloadIcon?.visibility = View.VISIBLE
                        playIcon?.visibility = View.GONE
                        
                        imageContainer?.setOnClickListener(null)
                    }
                    
                    // A finished transfer opens the viewer only when a local path or URI exists. A
                    // video also shows the play icon. Without a local copy there is nothing to
                    // open, so the tap is cleared.
                    FileStatus.SENT, FileStatus.DOWNLOADED -> {
                        statusOverlay?.visibility = View.GONE
                        uploadProgress?.visibility = View.GONE
                        
                        if (message.localFilePath != null || message.imageUri != null) {
                            if (message.isVideo) {
                                playIcon?.visibility = View.VISIBLE
                                imageContainer?.setOnClickListener { 
                                    onVideoClick?.invoke(message)
                                }
                            } else {
                                imageContainer?.setOnClickListener { 
                                    onImageClick?.invoke(message)
                                }
                            }
                        } else {
                            imageContainer?.setOnClickListener(null)
                        }
                    }
                    
                    // With no status, a remote file that has no local path shows the download
                    // overlay and a tap calls onDownloadClick. Otherwise the preview opens like a
                    // finished transfer.
                    FileStatus.NONE -> {
                        if (message.fileUrl != null && message.localFilePath == null) {
                            statusOverlay?.visibility = View.VISIBLE
                            downloadIcon?.visibility = View.VISIBLE
                            uploadProgress?.visibility = View.GONE
                            
                            imageContainer?.setOnClickListener {
                                onDownloadClick?.invoke(message)
                            }
                        } else {
                            statusOverlay?.visibility = View.GONE
                            uploadProgress?.visibility = View.GONE
                            
                            if (message.localFilePath != null || message.imageUri != null) {
                                if (message.isVideo) {
                                    playIcon?.visibility = View.VISIBLE
                                    imageContainer?.setOnClickListener { 
                                        onVideoClick?.invoke(message)
                                    }
                                } else {
                                    imageContainer?.setOnClickListener { 
                                        onImageClick?.invoke(message)
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Not a media message, so every preview view and its tap handler are turned off.
                imageContainer?.visibility = View.GONE
                imagePreview?.visibility = View.GONE
                statusOverlay?.visibility = View.GONE
                uploadProgress?.visibility = View.GONE
                playIcon?.visibility = View.GONE
                downloadIcon?.visibility = View.GONE
                imageContainer?.setOnClickListener(null)
            }
            
            // Long press works on the bubble when the layout has one, otherwise on the whole row.
            // Returning true consumes the press so it does not also count as a click.
            val clickTarget = messageBubble ?: itemView
            clickTarget.setOnLongClickListener {
                showContextMenu(message, clickTarget)
                true
            }
        }
        
        /**
         * Links are built in two passes. Linkify and the custom pattern first add URLSpans, then
         * each URLSpan is swapped for a ClickableSpan over the same range, so every tap goes to
         * handleLinkClick instead of the default URL opening.
         */
        private fun setupLinkedText(textView: TextView, text: String, isSelf: Boolean) {
            val spannableString = SpannableString(text)
            
            // Marks web addresses and phone numbers. Phone numbers get tel: URLs, which
            // handleLinkClick sends to the dialer.
            Linkify.addLinks(spannableString, Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
            
            val mygramMatcher = mygramLinkPattern.matcher(text)
            // Linkify does not know the app scheme, so custom links are marked by hand with the
            // same span type, and the loop below handles them too.
            while (mygramMatcher.find()) {
                val url = text.substring(mygramMatcher.start(), mygramMatcher.end())
                spannableString.setSpan(
                    URLSpan(url),
                    mygramMatcher.start(),
                    mygramMatcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            
            // The span array is collected before the loop removes and adds spans, so the new
            // ClickableSpans are not visited again.
            val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)
            for (urlSpan in urlSpans) {
                val start = spannableString.getSpanStart(urlSpan)
                val end = spannableString.getSpanEnd(urlSpan)
                val url = urlSpan.url
                
                spannableString.removeSpan(urlSpan)
                
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            handleLinkClick(widget, url)
                        }
                        
                        // Links are always underlined. Own messages use a fixed parsed colour, and
                        // other messages use the theme link colour from the paint.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.isUnderlineText = true
                            ds.color = if (isSelf) {
                                Color.parseColor("#D6EAFF")
                            } else {
                                ds.linkColor
                            }
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            
            textView.text = spannableString
            // LinkMovementMethod is what passes taps to ClickableSpans. A transparent highlight
            // hides the tap flash over the link.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = Color.TRANSPARENT
        }
        
        /**
         * Chooses the intent by prefix. App links, tel: numbers and all other URLs each show a
         * toast when they cannot be opened.
         */
        fun handleLinkClick(view: View, url: String) {
            val context = view.context
            
            // setPackage keeps app links inside this app. Any exception, not only a missing
            // activity, is logged and shown as a toast.
            if (url.startsWith("mygram://")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.setPackage(context.packageName)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Failed to open mygram link: $url")
                    Toast.makeText(context, "Не удалось открыть ссылку", Toast.LENGTH_SHORT).show()
                }
            } else if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                try {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "Не удалось открыть ссылку", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Any other URL goes to whatever app handles ACTION_VIEW. Only
                // ActivityNotFoundException is caught here.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "Не удалось открыть ссылку", Toast.LENGTH_SHORT).show()
                }
            }
        }
        
        /**
         * Menu items are shown or hidden per message before the menu opens. The chosen item is
         * then passed to the matching callback.
         */
        private fun showContextMenu(message: ChatMessage, anchor: View) {
            val popupMenu = PopupMenu(itemView.context, anchor)
            popupMenu.menuInflater.inflate(R.menu.message_context_menu, popupMenu.menu)
            
            val isFailed = message.messageStatus == MessageStatus.FAILED
            val isCallMessage = message.isCallMessage

            // Retry is offered only on your own failed non-call messages. Reply is hidden on
            // failed and call messages. Copy needs type 0 and a message that is not deleted.
            popupMenu.menu.findItem(R.id.action_retry)?.isVisible = message.isSelf && isFailed && !isCallMessage
            popupMenu.menu.findItem(R.id.action_reply)?.isVisible = !isFailed && !isCallMessage
            popupMenu.menu.findItem(R.id.action_copy)?.isVisible = message.type == 0 && message.deletedAt == null
            
            val hasServerMessageId = message.serverMessageId != null
            // Delete and edit need your own message with a server id that has not failed and is
            // not a call. Otherwise both are hidden.
            if (message.isSelf && hasServerMessageId && !isFailed && !isCallMessage) {
                val timeSinceSent = System.currentTimeMillis() - message.timestamp
                // 24 × 60 × 60 × 1000 = 86,400,000 ms. A message sent 23 hours ago can still be
                // deleted. One sent 25 hours ago cannot. Edit also needs type 0.
                val twentyFourHoursInMillis = 24 * 60 * 60 * 1000L
                val canDelete = timeSinceSent <= twentyFourHoursInMillis
                val isAlreadyDeleted = message.deletedAt != null
                
                popupMenu.menu.findItem(R.id.action_delete)?.isVisible = canDelete && !isAlreadyDeleted
                popupMenu.menu.findItem(R.id.action_edit)?.isVisible = canDelete && !isAlreadyDeleted && message.type == 0
            } else {
                popupMenu.menu.findItem(R.id.action_delete)?.isVisible = false
                popupMenu.menu.findItem(R.id.action_edit)?.isVisible = false
            }
            
            // Returning true marks the item as handled. Unknown ids return false and leave the
            // event to the platform.
            popupMenu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_retry -> {
                        onRetryClick?.invoke(message)
                        true
                    }
                    R.id.action_reply -> {
                        onReplyClick?.invoke(message)
                        true
                    }
                    R.id.action_delete -> {
                        onDeleteClick?.invoke(message)
                        true
                    }
                    R.id.action_edit -> {
                        onEditClick?.invoke(message)
                        true
                    }
                    R.id.action_copy -> {
                        onCopyClick?.invoke(message)
                        true
                    }
                    else -> false
                }
            }
            
            popupMenu.show()
        }
    }
    
    /**
     * Lets ListAdapter compute row changes when a new list is submitted.
     */
    private class MessageDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
        /**
         * Rows are the same message when their local ids match, even if the server id is assigned
         * later.
         */
        override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            return oldItem.id == newItem.id
        }
        
        /**
         * Equality is combined with explicit checks of file progress, file status and delivery
         * status, so a change in any of them makes DiffUtil rebind the row.
         */
        override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            return oldItem == newItem && 
                   oldItem.fileProgress == newItem.fileProgress &&
                   oldItem.fileStatus == newItem.fileStatus &&
                   oldItem.messageStatus == newItem.messageStatus
        }
    }
}
