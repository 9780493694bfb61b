/*
 * Exposes the voice recording bar's views as final fields: a dot view, a timer text, an
 * AudioWaveformView, and cancel, pause and stop buttons inside a LinearLayout root. The inflate
 * methods build the layout and pass it to bind, which resolves six children by id and leaves at
 * the first one not found. voiceRecordingLayout is the root itself, so it and getRoot share one
 * view.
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

public final class LayoutVoiceRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class at this id satisfies the lookup.
   */
  @NonNull
  public final View recordingDot;

  @NonNull
  public final TextView recordingTimer;

  @NonNull
  public final AudioWaveformView recordingWaveform;

  @NonNull
  public final ImageButton voiceCancelButton;

  @NonNull
  public final ImageButton voicePauseButton;

  /**
   * Same object as rootView. bind sets it from a cast, never from a lookup.
   */
  @NonNull
  public final LinearLayout voiceRecordingLayout;

  @NonNull
  public final ImageButton voiceStopButton;

  private LayoutVoiceRecordingBinding(@NonNull LinearLayout rootView,
      @NonNull View recordingDot, @NonNull TextView recordingTimer,
      @NonNull AudioWaveformView recordingWaveform, @NonNull ImageButton voiceCancelButton,
      @NonNull ImageButton voicePauseButton, @NonNull LinearLayout voiceRecordingLayout,
      @NonNull ImageButton voiceStopButton) {
    this.rootView = rootView;
    this.recordingDot = recordingDot;
    this.recordingTimer = recordingTimer;
    this.recordingWaveform = recordingWaveform;
    this.voiceCancelButton = voiceCancelButton;
    this.voicePauseButton = voicePauseButton;
    this.voiceRecordingLayout = voiceRecordingLayout;
    this.voiceStopButton = voiceStopButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoiceRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root's XML layout attributes have nothing to build parameters
    // from, and the result is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVoiceRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the bar's own root rather than the parent.
    // When attaching, addView below adds it, which fails if parent is null.
    View root = inflater.inflate(R.layout.layout_voice_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVoiceRecordingBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.recordingDot;
      View recordingDot = ViewBindings.findChildViewById(rootView, id);
      if (recordingDot == null) {
        break missingId;
      }

      id = R.id.recordingTimer;
      TextView recordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimer == null) {
        break missingId;
      }

      id = R.id.recordingWaveform;
      AudioWaveformView recordingWaveform = ViewBindings.findChildViewById(rootView, id);
      if (recordingWaveform == null) {
        break missingId;
      }

      id = R.id.voiceCancelButton;
      ImageButton voiceCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceCancelButton == null) {
        break missingId;
      }

      id = R.id.voicePauseButton;
      ImageButton voicePauseButton = ViewBindings.findChildViewById(rootView, id);
      if (voicePauseButton == null) {
        break missingId;
      }

      // This step sets no id, so it can never be the one reported as missing. A root that is not a
      // LinearLayout throws ClassCastException here instead.
      LinearLayout voiceRecordingLayout = (LinearLayout) rootView;

      id = R.id.voiceStopButton;
      ImageButton voiceStopButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceStopButton == null) {
        break missingId;
      }

      return new LayoutVoiceRecordingBinding((LinearLayout) rootView, recordingDot,
          recordingTimer, recordingWaveform, voiceCancelButton, voicePauseButton,
          voiceRecordingLayout, voiceStopButton);
    }
    // Example: with the timer absent, the dot lookup passes and id stays R.id.recordingTimer. The
    // exception message then ends with package:id/recordingTimer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
