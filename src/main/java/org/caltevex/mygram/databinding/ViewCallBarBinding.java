/*
 * Gives typed access to the call bar, a MaterialCardView root with thirteen required children: a
 * background view, two LinearLayout sections, buttons, texts and a ProgressBar. The inflate
 * methods build the layout and hand it to bind. bind looks each child up by id in a fixed order
 * and constructs the object only when all are found. A caller therefore either holds an instance
 * whose every public field is non-null or gets a NullPointerException naming the first absent id.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import org.caltevex.mygram.R;

public final class ViewCallBarBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as plain View, so any view class at this id satisfies the lookup.
   */
  @NonNull
  public final View callBarBackground;

  /**
   * Typed as LinearLayout. A different view class at this id would fail the typed assignment in
   * bind with ClassCastException rather than the missing-id error.
   */
  @NonNull
  public final LinearLayout callModeSection;

  @NonNull
  public final TextView callTimer;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final ImageButton expandButton;

  @NonNull
  public final TextView participantsNames;

  @NonNull
  public final ImageButton voicePlayerPlayPause;

  @NonNull
  public final ProgressBar voicePlayerProgress;

  @NonNull
  public final LinearLayout voicePlayerSection;

  @NonNull
  public final TextView voicePlayerSenderName;

  @NonNull
  public final TextView voicePlayerSpeed;

  @NonNull
  public final ImageButton voicePlayerStop;

  @NonNull
  public final TextView voicePlayerTime;

  /**
   * The constructor is private, so instances come only from bind. bind guarantees that each
   * argument is non-null and that rootView is the view whose children were searched.
   */
  private ViewCallBarBinding(@NonNull MaterialCardView rootView, @NonNull View callBarBackground,
      @NonNull LinearLayout callModeSection, @NonNull TextView callTimer,
      @NonNull ImageButton endCallButton, @NonNull ImageButton expandButton,
      @NonNull TextView participantsNames, @NonNull ImageButton voicePlayerPlayPause,
      @NonNull ProgressBar voicePlayerProgress, @NonNull LinearLayout voicePlayerSection,
      @NonNull TextView voicePlayerSenderName, @NonNull TextView voicePlayerSpeed,
      @NonNull ImageButton voicePlayerStop, @NonNull TextView voicePlayerTime) {
    this.rootView = rootView;
    this.callBarBackground = callBarBackground;
    this.callModeSection = callModeSection;
    this.callTimer = callTimer;
    this.endCallButton = endCallButton;
    this.expandButton = expandButton;
    this.participantsNames = participantsNames;
    this.voicePlayerPlayPause = voicePlayerPlayPause;
    this.voicePlayerProgress = voicePlayerProgress;
    this.voicePlayerSection = voicePlayerSection;
    this.voicePlayerSenderName = voicePlayerSenderName;
    this.voicePlayerSpeed = voicePlayerSpeed;
    this.voicePlayerStop = voicePlayerStop;
    this.voicePlayerTime = voicePlayerTime;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCallBarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without parent-built layout parameters, and the result is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCallBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the card itself for bind rather than the parent.
    // Attaching is done by addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_call_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCallBarBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    // Order matters only for reporting. If callTimer and voicePlayerTime were both absent, the
    // block exits at callTimer, and the missing voicePlayerTime stays hidden until a later run.
    missingId: {
      id = R.id.callBarBackground;
      View callBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (callBarBackground == null) {
        break missingId;
      }

      id = R.id.callModeSection;
      LinearLayout callModeSection = ViewBindings.findChildViewById(rootView, id);
      if (callModeSection == null) {
        break missingId;
      }

      id = R.id.callTimer;
      TextView callTimer = ViewBindings.findChildViewById(rootView, id);
      if (callTimer == null) {
        break missingId;
      }

      id = R.id.endCallButton;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.expandButton;
      ImageButton expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.participantsNames;
      TextView participantsNames = ViewBindings.findChildViewById(rootView, id);
      if (participantsNames == null) {
        break missingId;
      }

      id = R.id.voicePlayerPlayPause;
      ImageButton voicePlayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerPlayPause == null) {
        break missingId;
      }

      id = R.id.voicePlayerProgress;
      ProgressBar voicePlayerProgress = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerProgress == null) {
        break missingId;
      }

      id = R.id.voicePlayerSection;
      LinearLayout voicePlayerSection = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerSection == null) {
        break missingId;
      }

      id = R.id.voicePlayerSenderName;
      TextView voicePlayerSenderName = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerSenderName == null) {
        break missingId;
      }

      id = R.id.voicePlayerSpeed;
      TextView voicePlayerSpeed = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerSpeed == null) {
        break missingId;
      }

      id = R.id.voicePlayerStop;
      ImageButton voicePlayerStop = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerStop == null) {
        break missingId;
      }

      id = R.id.voicePlayerTime;
      TextView voicePlayerTime = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayerTime == null) {
        break missingId;
      }

      // Every lookup above succeeded to reach here. The cast to MaterialCardView throws
      // ClassCastException if bind was given a root of another type.
      return new ViewCallBarBinding((MaterialCardView) rootView, callBarBackground,
          callModeSection, callTimer, endCallButton, expandButton, participantsNames,
          voicePlayerPlayPause, voicePlayerProgress, voicePlayerSection, voicePlayerSenderName,
          voicePlayerSpeed, voicePlayerStop, voicePlayerTime);
    }
    // Example: a layout lacking only voicePlayerSpeed passes the first ten lookups, so id is
    // R.id.voicePlayerSpeed. The message then ends with package:id/voicePlayerSpeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
