/*
 * Builds a typed holder for the call screen layout: inflate loads R.layout.activity_call and hands
 * its root to bind. bind looks up twenty-one required child views by ID and passes them, with the
 * root, to the private constructor. Every view reference is a public final field set once, so a
 * binding describes one inflated view tree and never changes afterwards. A lookup that finds
 * nothing stops bind at that view and throws a NullPointerException naming the missing ID, so no
 * binding with a null field is ever returned.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import livekit.org.webrtc.SurfaceViewRenderer;

import org.caltevex.mygram.R;

/**
 * Implements ViewBinding so code that only knows the interface can still reach the root view
 * through getRoot.
 */
public final class ActivityCallBinding implements ViewBinding {
  /**
   * The root is kept private and reached only through getRoot; bind casts it to CoordinatorLayout,
   * so the layout's top element must be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView activeCallContactNameText;

  @NonNull
  public final LinearLayout activeCallContainer;

  @NonNull
  public final TextView callDurationText;

  @NonNull
  public final ImageButton cameraButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView contactNameText;

  @NonNull
  public final TextView encryptionKeyLabel;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final Button inviteButton;

  @NonNull
  public final CardView localVideoContainer;

  /**
   * localVideoView is a WebRTC SurfaceViewRenderer; this class only stores the reference and never
   * initialises or releases the renderer.
   */
  @NonNull
  public final SurfaceViewRenderer localVideoView;

  @NonNull
  public final ImageButton microphoneButton;

  @NonNull
  public final ImageButton minimizeButton;

  @NonNull
  public final TextView noVideoLabel;

  @NonNull
  public final LinearLayout participantsListContainer;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final LinearLayout remoteVideoContainer;

  @NonNull
  public final LinearLayout ringingContainer;

  @NonNull
  public final ImageButton speakerButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageButton switchCameraButton;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null;
   * the constructor only stores them.
   */
  private ActivityCallBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView activeCallContactNameText, @NonNull LinearLayout activeCallContainer,
      @NonNull TextView callDurationText, @NonNull ImageButton cameraButton,
      @NonNull Button cancelButton, @NonNull TextView contactNameText,
      @NonNull TextView encryptionKeyLabel, @NonNull ImageButton endCallButton,
      @NonNull Button inviteButton, @NonNull CardView localVideoContainer,
      @NonNull SurfaceViewRenderer localVideoView, @NonNull ImageButton microphoneButton,
      @NonNull ImageButton minimizeButton, @NonNull TextView noVideoLabel,
      @NonNull LinearLayout participantsListContainer, @NonNull ImageButton recordButton,
      @NonNull LinearLayout remoteVideoContainer, @NonNull LinearLayout ringingContainer,
      @NonNull ImageButton speakerButton, @NonNull TextView statusText,
      @NonNull ImageButton switchCameraButton) {
    this.rootView = rootView;
    this.activeCallContactNameText = activeCallContactNameText;
    this.activeCallContainer = activeCallContainer;
    this.callDurationText = callDurationText;
    this.cameraButton = cameraButton;
    this.cancelButton = cancelButton;
    this.contactNameText = contactNameText;
    this.encryptionKeyLabel = encryptionKeyLabel;
    this.endCallButton = endCallButton;
    this.inviteButton = inviteButton;
    this.localVideoContainer = localVideoContainer;
    this.localVideoView = localVideoView;
    this.microphoneButton = microphoneButton;
    this.minimizeButton = minimizeButton;
    this.noVideoLabel = noVideoLabel;
    this.participantsListContainer = participantsListContainer;
    this.recordButton = recordButton;
    this.remoteVideoContainer = remoteVideoContainer;
    this.ringingContainer = ringingContainer;
    this.speakerButton = speakerButton;
    this.statusText = statusText;
    this.switchCameraButton = switchCameraButton;
  }

  /**
   * Returns the same CoordinatorLayout on every call, narrowing ViewBinding's View return type so
   * callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the caller must add getRoot() to a
   * hierarchy itself; with no parent the inflater cannot create layout parameters for the root
   * from its XML attributes.
   */
  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout parameters; false
    // keeps it from attaching, so inflate returns the layout root itself instead of the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    // When attachToParent is true, parent must be non-null, since calling addView on null throws;
    // the view is added before any lookup, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run on the freshly inflated root, so a layout that lacks a required ID fails here
    // rather than later when the field is used.
    return bind(root);
  }

  @NonNull
  public static ActivityCallBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // id is declared outside the labelled block so that after any break it still holds the ID
    // whose lookup failed; for example, if no cameraButton is found, the first three lookups
    // succeeded and id equals R.id.cameraButton when the message is built.
    missingId: {
      id = R.id.activeCallContactNameText;
      TextView activeCallContactNameText = ViewBindings.findChildViewById(rootView, id);
      if (activeCallContactNameText == null) {
        break missingId;
      }

      id = R.id.activeCallContainer;
      LinearLayout activeCallContainer = ViewBindings.findChildViewById(rootView, id);
      if (activeCallContainer == null) {
        break missingId;
      }

      id = R.id.callDurationText;
      TextView callDurationText = ViewBindings.findChildViewById(rootView, id);
      if (callDurationText == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.contactNameText;
      TextView contactNameText = ViewBindings.findChildViewById(rootView, id);
      if (contactNameText == null) {
        break missingId;
      }

      id = R.id.encryptionKeyLabel;
      TextView encryptionKeyLabel = ViewBindings.findChildViewById(rootView, id);
      if (encryptionKeyLabel == null) {
        break missingId;
      }

      id = R.id.endCallButton;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.inviteButton;
      Button inviteButton = ViewBindings.findChildViewById(rootView, id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.localVideoContainer;
      CardView localVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (localVideoContainer == null) {
        break missingId;
      }

      id = R.id.localVideoView;
      // The renderer is found like any other child; its type comes only from the declared
      // variable, so a view with this ID of another class fails with a ClassCastException rather
      // than the missing-view error.
      SurfaceViewRenderer localVideoView = ViewBindings.findChildViewById(rootView, id);
      if (localVideoView == null) {
        break missingId;
      }

      id = R.id.microphoneButton;
      ImageButton microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.minimizeButton;
      ImageButton minimizeButton = ViewBindings.findChildViewById(rootView, id);
      if (minimizeButton == null) {
        break missingId;
      }

      id = R.id.noVideoLabel;
      TextView noVideoLabel = ViewBindings.findChildViewById(rootView, id);
      if (noVideoLabel == null) {
        break missingId;
      }

      id = R.id.participantsListContainer;
      LinearLayout participantsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (participantsListContainer == null) {
        break missingId;
      }

      id = R.id.recordButton;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.remoteVideoContainer;
      LinearLayout remoteVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.ringingContainer;
      LinearLayout ringingContainer = ViewBindings.findChildViewById(rootView, id);
      if (ringingContainer == null) {
        break missingId;
      }

      id = R.id.speakerButton;
      ImageButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.switchCameraButton;
      ImageButton switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned views; the cast throws
      // ClassCastException if rootView is not a CoordinatorLayout, for example when bind is called
      // on a child view instead of the layout root.
      return new ActivityCallBinding((CoordinatorLayout) rootView, activeCallContactNameText,
          activeCallContainer, callDurationText, cameraButton, cancelButton, contactNameText,
          encryptionKeyLabel, endCallButton, inviteButton, localVideoContainer, localVideoView,
          microphoneButton, minimizeButton, noVideoLabel, participantsListContainer, recordButton,
          remoteVideoContainer, ringingContainer, speakerButton, statusText, switchCameraButton);
    }
    // The failure names the resource, for example "org.caltevex.mygram:id/statusText", so a
    // layout variant that drops a required view is easy to spot.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so the @NonNull result of bind
    // holds on every path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
