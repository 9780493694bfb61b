/*
 * Builds a holder for one sent chat-message row. inflate loads item_chat_message_sent and hands
 * its root to bind, which resolves twenty-one child views by ID and stores them with the
 * ConstraintLayout root in final fields. It differs from the received-message holder in having a
 * deliveryStatus image and only one guideline; inflation, lookup order and the error on a missing
 * ID follow the same pattern. Code that fills both kinds of row can share logic for the common
 * fields, but must treat deliveryStatus and guidelineTwoThirds as specific to one side.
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

/**
 * Only bind can create an instance, because the constructor is private, and bind does so only once
 * every ID has been found.
 */
public final class ItemChatMessageSentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateSeparator;

  /**
   * This ImageView exists only in the sent-message holder, so code shared with received rows
   * cannot assume it is there.
   */
  @NonNull
  public final ImageView deliveryStatus;

  @NonNull
  public final ImageView downloadIcon;

  /**
   * A ConstraintLayout helper that has no drawing of its own and serves only as an anchor for
   * other views' constraints.
   */
  @NonNull
  public final Guideline guidelineOneThird;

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
   * The plain View type means the lookup accepts any view class at this ID.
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
   * This field's type is checked when bind assigns the lookup result, so a different class at this
   * ID throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final AudioWaveformView voiceWaveform;

  private ItemChatMessageSentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateSeparator, @NonNull ImageView deliveryStatus,
      @NonNull ImageView downloadIcon, @NonNull Guideline guidelineOneThird,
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
    this.deliveryStatus = deliveryStatus;
    this.downloadIcon = downloadIcon;
    this.guidelineOneThird = guidelineOneThird;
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
  public static ItemChatMessageSentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from a container; use the
    // three-argument overload when the row will sit in a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageSentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so it only reads the parent for layout params. Attaching
    // happens explicitly below, and a true flag with a null parent fails there with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_chat_message_sent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Routing both inflate paths through bind means a new row and a caller-supplied view pass the
    // same presence checks.
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageSentBinding bind(@NonNull View rootView) {
    // Always the ID being looked up, so the code after the labeled block can report which view was
    // absent.
    int id;
    // Each null result breaks to the code after this block, so the constructor never sees a
    // missing view. Lookups follow field order: if deliveryStatus and messageText are both
    // missing, the error names deliveryStatus.
    missingId: {
      id = R.id.dateSeparator;
      TextView dateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (dateSeparator == null) {
        break missingId;
      }

      id = R.id.deliveryStatus;
      ImageView deliveryStatus = ViewBindings.findChildViewById(rootView, id);
      if (deliveryStatus == null) {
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

      // The root is not searched but cast, so a layout whose top view is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemChatMessageSentBinding((ConstraintLayout) rootView, dateSeparator,
          deliveryStatus, downloadIcon, guidelineOneThird, imageContainer, imagePreview, lockIcon,
          messageBubble, messageText, messageTime, playIcon, replyPreview,
          replyPreviewMessageText, replyPreviewSenderName, statusOverlay, timeRow, uploadProgress,
          voiceDuration, voiceMessageContainer, voicePlayPause, voiceWaveform);
    }
    // getResourceName gives the package:type/entry form of the ID. For example, a missing lockIcon
    // makes the exception text the prefix followed by the full name of R.id.lockIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
