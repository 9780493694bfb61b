/*
 * Builds a holder for one received chat-message row. inflate loads item_chat_message_received and
 * passes its root to bind, which resolves twenty-one child views by ID and stores them with the
 * ConstraintLayout root in final fields. Compared with the sent-message holder in this package, it
 * has a second guideline, guidelineTwoThirds, and no deliveryStatus view; the lookups and the
 * failure handling are otherwise the same. A caller must keep the returned instance to reach the
 * views, because nothing here caches it on the view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;
import org.caltevex.mygram.ui.chat.AudioWaveformView;

public final class ItemChatMessageReceivedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateSeparator;

  @NonNull
  public final ImageView downloadIcon;

  /**
   * A Guideline is a ConstraintLayout helper that is never drawn; its position only anchors the
   * constraints of other views.
   */
  @NonNull
  public final Guideline guidelineOneThird;

  @NonNull
  public final Guideline guidelineTwoThirds;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final LinearLayout messageBubble;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final LinearLayout replyPreview;

  @NonNull
  public final TextView replyPreviewMessageText;

  @NonNull
  public final TextView replyPreviewSenderName;

  /**
   * Declared as plain View, so whatever class the layout uses for this ID passes the lookup.
   */
  @NonNull
  public final View statusOverlay;

  @NonNull
  public final LinearLayout timeRow;

  @NonNull
  public final ProgressBar uploadProgress;

  @NonNull
  public final TextView voiceDuration;

  @NonNull
  public final LinearLayout voiceMessageContainer;

  @NonNull
  public final ImageButton voicePlayPause;

  /**
   * The lookup result is cast to this type when bind assigns it, so a view of another class at
   * this ID throws ClassCastException rather than breaking to the missing-ID path.
   */
  @NonNull
  public final AudioWaveformView voiceWaveform;

  private ItemChatMessageReceivedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateSeparator, @NonNull ImageView downloadIcon,
      @NonNull Guideline guidelineOneThird, @NonNull Guideline guidelineTwoThirds,
      @NonNull FrameLayout imageContainer, @NonNull ImageView imagePreview,
      @NonNull ImageView lockIcon, @NonNull LinearLayout messageBubble,
      @NonNull TextView messageText, @NonNull TextView messageTime, @NonNull ImageView playIcon,
      @NonNull LinearLayout replyPreview, @NonNull TextView replyPreviewMessageText,
      @NonNull TextView replyPreviewSenderName, @NonNull View statusOverlay,
      @NonNull LinearLayout timeRow, @NonNull ProgressBar uploadProgress,
      @NonNull TextView voiceDuration, @NonNull LinearLayout voiceMessageContainer,
      @NonNull ImageButton voicePlayPause, @NonNull AudioWaveformView voiceWaveform) {
    this.rootView = rootView;
    this.dateSeparator = dateSeparator;
    this.downloadIcon = downloadIcon;
    this.guidelineOneThird = guidelineOneThird;
    this.guidelineTwoThirds = guidelineTwoThirds;
    this.imageContainer = imageContainer;
    this.imagePreview = imagePreview;
    this.lockIcon = lockIcon;
    this.messageBubble = messageBubble;
    this.messageText = messageText;
    this.messageTime = messageTime;
    this.playIcon = playIcon;
    this.replyPreview = replyPreview;
    this.replyPreviewMessageText = replyPreviewMessageText;
    this.replyPreviewSenderName = replyPreviewSenderName;
    this.statusOverlay = statusOverlay;
    this.timeRow = timeRow;
    this.uploadProgress = uploadProgress;
    this.voiceDuration = voiceDuration;
    this.voiceMessageContainer = voiceMessageContainer;
    this.voicePlayPause = voicePlayPause;
    this.voiceWaveform = voiceWaveform;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The parent only supplies layout params
    // during inflation, and the view is added manually below, so a true flag needs a non-null
    // parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_chat_message_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so a freshly inflated row is checked in the same way as a
    // view passed in by a caller.
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageReceivedBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so at the break it holds the ID that came back null.
    int id;
    // Breaking out of this block on the first null skips the constructor and falls through to the
    // exception. Order matters only for reporting: with replyPreview and timeRow both absent,
    // replyPreview is named because it is looked up first.
    missingId: {
      id = R.id.dateSeparator;
      TextView dateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (dateSeparator == null) {
        break missingId;
      }

      id = R.id.downloadIcon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.guidelineOneThird;
      Guideline guidelineOneThird = ViewBindings.findChildViewById(rootView, id);
      if (guidelineOneThird == null) {
        break missingId;
      }

      id = R.id.guidelineTwoThirds;
      Guideline guidelineTwoThirds = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTwoThirds == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.lockIcon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.messageBubble;
      LinearLayout messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.messageTime;
      TextView messageTime = ViewBindings.findChildViewById(rootView, id);
      if (messageTime == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.replyPreview;
      LinearLayout replyPreview = ViewBindings.findChildViewById(rootView, id);
      if (replyPreview == null) {
        break missingId;
      }

      id = R.id.replyPreviewMessageText;
      TextView replyPreviewMessageText = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewMessageText == null) {
        break missingId;
      }

      id = R.id.replyPreviewSenderName;
      TextView replyPreviewSenderName = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewSenderName == null) {
        break missingId;
      }

      id = R.id.statusOverlay;
      View statusOverlay = ViewBindings.findChildViewById(rootView, id);
      if (statusOverlay == null) {
        break missingId;
      }

      id = R.id.timeRow;
      LinearLayout timeRow = ViewBindings.findChildViewById(rootView, id);
      if (timeRow == null) {
        break missingId;
      }

      id = R.id.uploadProgress;
      ProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.voiceDuration;
      TextView voiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (voiceDuration == null) {
        break missingId;
      }

      id = R.id.voiceMessageContainer;
      LinearLayout voiceMessageContainer = ViewBindings.findChildViewById(rootView, id);
      if (voiceMessageContainer == null) {
        break missingId;
      }

      id = R.id.voicePlayPause;
      ImageButton voicePlayPause = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayPause == null) {
        break missingId;
      }

      id = R.id.voiceWaveform;
      AudioWaveformView voiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveform == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the layout's top view must be a ConstraintLayout or
      // this throws ClassCastException.
      return new ItemChatMessageReceivedBinding((ConstraintLayout) rootView, dateSeparator,
          downloadIcon, guidelineOneThird, guidelineTwoThirds, imageContainer, imagePreview,
          lockIcon, messageBubble, messageText, messageTime, playIcon, replyPreview,
          replyPreviewMessageText, replyPreviewSenderName, statusOverlay, timeRow, uploadProgress,
          voiceDuration, voiceMessageContainer, voicePlayPause, voiceWaveform);
    }
    // Turns the numeric ID into its package:type/entry resource name, so the error names the view.
    // For example, a missing voiceWaveform yields the prefix plus the full name of
    // R.id.voiceWaveform.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
