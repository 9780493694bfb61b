/*
 * Shows a conference chat as a list of message bubbles in two layouts, one for the user's own
 * messages and one for everyone else's. For each row, getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder hands the
 * message to that holder's bind. The user's key is read through the lambda on every call, so a key
 * that becomes available after construction still counts. Both holders share the formatting
 * helpers and the long-click callback, and a deleted message shows a placeholder with long-click
 * switched off.
 */
package org.caltevex.mygram.ui.conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.caltevex.mygram.R
import org.caltevex.mygram.domain.model.ConferenceMessage
import java.util.Date

/**
 * Адаптер чата конференции.
 */
class ConferenceChatAdapter(
    private val myPublicKey: () -> String,  // lambda для получения актуального ключа
    private val onLongClick: (ConferenceMessage) -> Unit
) : ListAdapter<ConferenceMessage, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows are matched by id, so an edited message keeps its row. Contents are compared with
         * equals, so any changed field, such as editedAt, makes the row rebind.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ConferenceMessage>() {
            override fun areItemsTheSame(a: ConferenceMessage, b: ConferenceMessage) = a.id == b.id
            override fun areContentsTheSame(a: ConferenceMessage, b: ConferenceMessage) = a == b
        }
    }

    /**
     * A message is the user's own if it is flagged isSelf or its sender key equals the current
     * key. An empty current key never matches, so with key "" and isSelf false the row is shown as
     * received.
     */
    override fun getItemViewType(position: Int): Int {
        val msg = getItem(position)
        val myKey = myPublicKey()
        return if (msg.isSelf || (!myKey.isNullOrEmpty() && msg.senderPublicKey == myKey)) {
            VIEW_TYPE_SENT
        } else {
            VIEW_TYPE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than VIEW_TYPE_SENT gets the received layout. attachToRoot is false
        // because RecyclerView attaches the row itself.
        return if (viewType == VIEW_TYPE_SENT) {
            val view = inflater.inflate(R.layout.item_conf_chat_sent, parent, false)
            SentViewHolder(view, onLongClick)
        } else {
            val view = inflater.inflate(R.layout.item_conf_chat_received, parent, false)
            ReceivedViewHolder(view, onLongClick)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = getItem(position)
        // The holder's class follows the view type chosen above, so each bind works on the layout
        // it expects.
        when (holder) {
            is SentViewHolder -> holder.bind(msg)
            is ReceivedViewHolder -> holder.bind(msg)
        }
    }

    /**
     * Views are looked up once per holder. bind sets every visibility each time because a recycled
     * holder still shows the state of the message it showed before.
     */
    class SentViewHolder(
        itemView: View,
        private val onLongClick: (ConferenceMessage) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val textContent: TextView = itemView.findViewById(R.id.textContent)
        private val textTime: TextView = itemView.findViewById(R.id.textTime)
        private val textEdited: TextView = itemView.findViewById(R.id.textEdited)
        private val textDeleted: TextView = itemView.findViewById(R.id.textDeleted)
        private val textReply: TextView = itemView.findViewById(R.id.textReply)

        fun bind(msg: ConferenceMessage) {
            val isDeleted = msg.deletedAt != null
            if (isDeleted) {
                textContent.visibility = View.GONE
                textDeleted.visibility = View.VISIBLE
                textDeleted.text = "Сообщение удалено"
            } else {
                textContent.visibility = View.VISIBLE
                textDeleted.visibility = View.GONE
                textContent.text = formatConfContent(msg)
            }
            // createdAt is treated as seconds and scaled to the milliseconds Date expects, so 90
            // becomes 90000.
            textTime.text = CONF_TIME_FORMAT.format(Date(msg.createdAt * 1000))
            // The edited and reply marks stay hidden on a deleted message even when editedAt or
            // replyToId is set.
            textEdited.visibility =
                if (msg.editedAt != null && !isDeleted) View.VISIBLE else View.GONE

            textReply.visibility =
                if (msg.replyToId != null && !isDeleted) View.VISIBLE else View.GONE
            if (msg.replyToId != null) {
                textReply.text = "↩ Ответ на сообщение"
            }

            // A deleted row clears its listener so a recycled view does not fire for the message
            // it showed before. Returning true consumes the long press.
            if (!isDeleted) {
                itemView.setOnLongClickListener {
                    onLongClick(msg)
                    true
                }
            } else {
                itemView.setOnLongClickListener(null)
            }
        }
    }

    /**
     * Binds the same way as the sent holder, and also shows the sender's name on every row,
     * including deleted ones.
     */
    class ReceivedViewHolder(
        itemView: View,
        private val onLongClick: (ConferenceMessage) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val textSenderName: TextView = itemView.findViewById(R.id.textSenderName)
        private val textContent: TextView = itemView.findViewById(R.id.textContent)
        private val textTime: TextView = itemView.findViewById(R.id.textTime)
        private val textEdited: TextView = itemView.findViewById(R.id.textEdited)
        private val textDeleted: TextView = itemView.findViewById(R.id.textDeleted)
        private val textReply: TextView = itemView.findViewById(R.id.textReply)

        fun bind(msg: ConferenceMessage) {
            val isDeleted = msg.deletedAt != null
            textSenderName.text = msg.senderName
            if (isDeleted) {
                textContent.visibility = View.GONE
                textDeleted.visibility = View.VISIBLE
                textDeleted.text = "Сообщение удалено"
            } else {
                textContent.visibility = View.VISIBLE
                textDeleted.visibility = View.GONE
                textContent.text = formatConfContent(msg)
            }
            textTime.text = CONF_TIME_FORMAT.format(Date(msg.createdAt * 1000))
            textEdited.visibility =
                if (msg.editedAt != null && !isDeleted) View.VISIBLE else View.GONE

            textReply.visibility =
                if (msg.replyToId != null && !isDeleted) View.VISIBLE else View.GONE
            if (msg.replyToId != null) {
                textReply.text = "↩ Ответ на сообщение"
            }

            if (!isDeleted) {
                itemView.setOnLongClickListener {
                    onLongClick(msg)
                    true
                }
            } else {
                itemView.setOnLongClickListener(null)
            }
        }
    }
}
