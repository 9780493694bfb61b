/*
 * Holds direct references to the participant row's views: a LinearLayout root containing a remove
 * button and a name text. Both inflate methods build the layout and pass it to bind, which checks
 * that each required child exists before the constructor stores it. A caller therefore gets either
 * an object whose every field is non-null or an exception naming the first absent id.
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

public final class ItemParticipantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonRemove;

  @NonNull
  public final TextView textViewParticipantName;

  private ItemParticipantBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonRemove, @NonNull TextView textViewParticipantName) {
    this.rootView = rootView;
    this.buttonRemove = buttonRemove;
    this.textViewParticipantName = textViewParticipantName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParticipantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout parameters.
    // The row is added by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParticipantBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.buttonRemove;
      ImageButton buttonRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }

      id = R.id.textViewParticipantName;
      TextView textViewParticipantName = ViewBindings.findChildViewById(rootView, id);
      if (textViewParticipantName == null) {
        break missingId;
      }

      return new ItemParticipantBinding((LinearLayout) rootView, buttonRemove,
          textViewParticipantName);
    }
    // Example: with the button present but the name text absent, id is
    // R.id.textViewParticipantName. The message then ends with its full resource name, in the form
    // package:id/textViewParticipantName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
