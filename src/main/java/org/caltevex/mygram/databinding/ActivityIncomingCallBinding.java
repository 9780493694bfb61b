/*
 * Binds the activity_incoming_call layout. inflate builds the view tree and passes its root to
 * bind, which looks up five child views by id. bind returns them with the root in one object, or
 * throws a NullPointerException naming the first id it could not find.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptButton;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final TextView callerNameTextView;

  @NonNull
  public final ImageButton declineButton;

  @NonNull
  public final TextView incomingCallTextView;

  /**
   * Private, so only bind creates instances, and only after all five lookups have returned
   * non-null.
   */
  private ActivityIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptButton, @NonNull ImageView avatarImageView,
      @NonNull TextView callerNameTextView, @NonNull ImageButton declineButton,
      @NonNull TextView incomingCallTextView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.avatarImageView = avatarImageView;
    this.callerNameTextView = callerNameTextView;
    this.declineButton = declineButton;
    this.incomingCallTextView = incomingCallTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout root, not the parent; a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Example: if acceptButton is found but avatarImageView is not, id holds R.id.avatarImageView
    // at the break and that name ends up in the message.
    missingId: {
      id = R.id.acceptButton;
      ImageButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.callerNameTextView;
      TextView callerNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (callerNameTextView == null) {
        break missingId;
      }

      id = R.id.declineButton;
      ImageButton declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.incomingCallTextView;
      TextView incomingCallTextView = ViewBindings.findChildViewById(rootView, id);
      if (incomingCallTextView == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; the two ImageButtons and the two TextViews share
      // types, so their order here must match the constructor.
      return new ActivityIncomingCallBinding((ConstraintLayout) rootView, acceptButton, avatarImageView, callerNameTextView, declineButton, incomingCallTextView);
    }
    // Reached only through a break; the full resource name of the missing id makes the message
    // point at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
