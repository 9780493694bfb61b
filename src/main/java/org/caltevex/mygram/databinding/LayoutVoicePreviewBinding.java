/*
 * Gives typed access to the voice preview bar: a LinearLayout root with delete, play/pause and
 * send buttons, a duration text and an AudioWaveformView. inflate creates the layout and calls
 * bind, which looks up five children by id in order and throws on the first one absent.
 * voicePreviewLayout is not a child but the root itself, so it and getRoot refer to the same view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;
import org.caltevex.mygram.ui.chat.AudioWaveformView;

public final class LayoutVoicePreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton voicePreviewDelete;

  @NonNull
  public final TextView voicePreviewDuration;

  /**
   * Alias of rootView, filled in by bind from a cast rather than an id lookup.
   */
  @NonNull
  public final LinearLayout voicePreviewLayout;

  @NonNull
  public final ImageButton voicePreviewPlayPause;

  @NonNull
  public final ImageButton voicePreviewSend;

  /**
   * Found by id like the other children, so the layout must declare this view class at that id. A
   * view of another class there would fail the typed assignment in bind.
   */
  @NonNull
  public final AudioWaveformView voicePreviewWaveform;

  private LayoutVoicePreviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton voicePreviewDelete, @NonNull TextView voicePreviewDuration,
      @NonNull LinearLayout voicePreviewLayout, @NonNull ImageButton voicePreviewPlayPause,
      @NonNull ImageButton voicePreviewSend, @NonNull AudioWaveformView voicePreviewWaveform) {
    this.rootView = rootView;
    this.voicePreviewDelete = voicePreviewDelete;
    this.voicePreviewDuration = voicePreviewDuration;
    this.voicePreviewLayout = voicePreviewLayout;
    this.voicePreviewPlayPause = voicePreviewPlayPause;
    this.voicePreviewSend = voicePreviewSend;
    this.voicePreviewWaveform = voicePreviewWaveform;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoicePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVoicePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; with a non-null parent, the parent's layout parameters are applied.
    // Attachment happens only through addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_voice_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVoicePreviewBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.voicePreviewDelete;
      ImageButton voicePreviewDelete = ViewBindings.findChildViewById(rootView, id);
      if (voicePreviewDelete == null) {
        break missingId;
      }

      id = R.id.voicePreviewDuration;
      TextView voicePreviewDuration = ViewBindings.findChildViewById(rootView, id);
      if (voicePreviewDuration == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so this step leaves id unchanged. It can fail only
      // with ClassCastException, if the root is not a LinearLayout.
      LinearLayout voicePreviewLayout = (LinearLayout) rootView;

      id = R.id.voicePreviewPlayPause;
      ImageButton voicePreviewPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (voicePreviewPlayPause == null) {
        break missingId;
      }

      id = R.id.voicePreviewSend;
      ImageButton voicePreviewSend = ViewBindings.findChildViewById(rootView, id);
      if (voicePreviewSend == null) {
        break missingId;
      }

      id = R.id.voicePreviewWaveform;
      AudioWaveformView voicePreviewWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voicePreviewWaveform == null) {
        break missingId;
      }

      return new LayoutVoicePreviewBinding((LinearLayout) rootView, voicePreviewDelete,
          voicePreviewDuration, voicePreviewLayout, voicePreviewPlayPause, voicePreviewSend,
          voicePreviewWaveform);
    }
    // Example: if the send button is missing, id still holds R.id.voicePreviewSend when the block
    // is left. The thrown message then ends with package:id/voicePreviewSend.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
