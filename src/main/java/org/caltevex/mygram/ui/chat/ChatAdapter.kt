/*
 * Shows the messages of one chat in a RecyclerView while keeping every known message in memory and
 * in a JSON file in the app's files directory. Messages arrive through addMessage or loadMessages
 * into allMessages, and filteredMessages is the subset with the current chat id that the adapter
 * positions refer to. setCurrentChatId rebuilds that subset, and saveMessages writes allMessages
 * back out. Each row uses the sent or received layout according to isSelf, and its holder switches
 * between text and image display by message type.
 */
package org.caltevex.mygram.ui.chat

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.caltevex.mygram.R
import org.json.JSONArray

class ChatAdapter(
    private val onSaveClick: (Uri) -> Unit,
    private val onImageClick: (Uri) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds messages of every chat; it is the source for filtering and for saving to the file.
     */
    private val allMessages = mutableListOf<ChatMessage>()

    /**
     * An empty id means no chat is selected: addMessage then shows every new message, while
     * applyFilter shows none.
     */
    private var currentChatId: String = ""

    /**
     * Positions passed to the RecyclerView callbacks index into this list, not allMessages.
     */
    private val filteredMessages = mutableListOf<ChatMessage>()

    private val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun setCurrentChatId(chatId: String) {
        currentChatId = chatId
        applyFilter()
    }

    fun getCurrentChatId(): String = currentChatId

    /**
     * A message without a chat id is stored under the current one, e.g. an empty id while chat
     * "a:b" is open becomes "a:b"; only matching messages are appended and announced at the last
     * position, and passing a context rewrites the whole file.
     */
    fun addMessage(message: ChatMessage, context: Context? = null) {

        val msgWithChatId = if (message.chatId.isEmpty() && currentChatId.isNotEmpty()) {
            message.copy(chatId = currentChatId)
        } else {
            message
        }
        allMessages.add(msgWithChatId)

        if (currentChatId.isEmpty() || msgWithChatId.chatId == currentChatId) {
            filteredMessages.add(msgWithChatId)
            notifyItemInserted(filteredMessages.size - 1)
        }


        context?.let { saveMessages(it) }
    }

    /**
     * Only the visible list is emptied; allMessages keeps the entries, so the next applyFilter or
     * loadMessages shows them again.
     */
    fun clearCurrentChat() {
        filteredMessages.clear()
        notifyDataSetChanged()
    }

    fun clearMessages() {
        filteredMessages.clear()
        notifyDataSetChanged()
    }

    /**
     * A missing file leaves the current state unchanged; a read or parse error after the clear
     * leaves allMessages holding only the entries read so far, without refreshing the visible
     * list.
     */
    fun loadMessages(context: Context) {
        try {
            val file = File(context.filesDir, STORAGE_FILE_NAME)
            if (file.exists()) {
                val jsonString = file.readText()
                val jsonArray = JSONArray(jsonString)
                allMessages.clear()
                for (i in 0 until jsonArray.length()) {
                    val msgJson = jsonArray.getJSONObject(i)
                    allMessages.add(ChatMessage.fromJson(msgJson))
                }
                applyFilter()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The file is replaced on each call, so messages that are not written here are absent after
     * the next loadMessages.
     */
    fun saveMessages(context: Context) {
        try {
            val jsonArray = JSONArray()
            // Сохраняются только текстовые сообщения (тип 0)
            allMessages.filter { it.type == 0 }
                .forEach { jsonArray.put(it.toJson()) }

            val file = File(context.filesDir, STORAGE_FILE_NAME)
            file.writeText(jsonArray.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun applyFilter() {
        filteredMessages.clear()
        if (currentChatId.isNotEmpty()) {
            filteredMessages.addAll(allMessages.filter { it.chatId == currentChatId })
        }
        notifyDataSetChanged()
    }

    /**
     * Formats in the device's default locale and time zone, e.g. 14:05.
     */
    fun formatTime(timestamp: Long): String =
        timeFormatter.format(Date(timestamp))

    override fun getItemViewType(position: Int): Int {
        val msg = filteredMessages[position]
        return if (msg.isSelf) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutRes = if (viewType == VIEW_TYPE_SENT)
            R.layout.item_message_sent
        else
            R.layout.item_message_received

        val view = LayoutInflater.from(parent.context)
            .inflate(layoutRes, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = filteredMessages[position]
        (holder as MessageViewHolder).bind(msg)
    }

    override fun getItemCount(): Int = filteredMessages.size

    /**
     * Holders are reused for other messages, so bind sets every view's visibility and content on
     * each call to avoid showing a previous message's state.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageText: TextView = itemView.findViewById(R.id.messageText)
        private val messageImage: ImageView = itemView.findViewById(R.id.messageImage)
        private val saveButton: Button = itemView.findViewById(R.id.saveButton)
    /**
     * Nullable so a layout without a time view still binds.
     */
    private val messageTime: TextView? = itemView.findViewById(R.id.messageTime)

        fun bind(message: ChatMessage) {
            // Установка времени (если есть)
            messageTime?.text = formatTime(message.timestamp)
            messageTime?.visibility = View.VISIBLE
            // Type 0 is text; any other type is shown as an image with a save button.
            if (message.type == 0) {
                messageText.text = message.text
                messageText.visibility = View.VISIBLE
                messageImage.visibility = View.GONE
                saveButton.visibility = View.GONE
            } else {
                // An in-memory bitmap takes precedence over the URI, and with neither the image is
                // cleared so a reused holder shows no stale picture.
                if (message.imageBitmap != null) {
                    messageImage.setImageBitmap(message.imageBitmap)
                } else if (message.imageUri != null) {
                    messageImage.setImageURI(message.imageUri)
                } else {
                    messageImage.setImageDrawable(null)
                }
                messageText.visibility = View.GONE
                messageImage.visibility = View.VISIBLE
                saveButton.visibility = View.VISIBLE

                // Listeners are reassigned on each bind; clicks do nothing when the message has
                // only a bitmap and no URI.
                messageImage.setOnClickListener {
                    message.imageUri?.let { onImageClick(it) }
                }
                saveButton.setOnClickListener {
                    message.imageUri?.let { onSaveClick(it) }
                }
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_SENT = 1
        private const val VIEW_TYPE_RECEIVED = 2
        private const val STORAGE_FILE_NAME = "chat_messages.json"
    }
}
