/*
 * Binds the server priority row, a CardView holding a drag handle, an enabled switch, a default
 * badge, and name and URL texts, to final fields. Either inflate method builds the layout and
 * passes the result to bind. bind finds the five children by id and stops at the first missing
 * one. If none is missing, it builds the instance with the root cast to CardView.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.caltevex.mygram.R;

public final class ItemServerPriorityBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final SwitchMaterial switchEnabled;

  @NonNull
  public final TextView textDefaultBadge;

  @NonNull
  public final TextView textServerName;

  @NonNull
  public final TextView textServerUrl;

  private ItemServerPriorityBinding(@NonNull CardView rootView, @NonNull ImageView dragHandle,
      @NonNull SwitchMaterial switchEnabled, @NonNull TextView textDefaultBadge,
      @NonNull TextView textServerName, @NonNull TextView textServerUrl) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.switchEnabled = switchEnabled;
    this.textDefaultBadge = textDefaultBadge;
    this.textServerName = textServerName;
    this.textServerUrl = textServerUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerPriorityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerPriorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent's type shape the row's layout
    // parameters without adding the row to it. addView below does the adding, and requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.item_server_priority, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerPriorityBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    // When several ids are absent, only the earliest in this order is reported, so supplying one
    // may reveal the next missing view on the following run.
    missingId: {
      id = R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.switchEnabled;
      SwitchMaterial switchEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchEnabled == null) {
        break missingId;
      }

      id = R.id.textDefaultBadge;
      TextView textDefaultBadge = ViewBindings.findChildViewById(rootView, id);
      if (textDefaultBadge == null) {
        break missingId;
      }

      id = R.id.textServerName;
      TextView textServerName = ViewBindings.findChildViewById(rootView, id);
      if (textServerName == null) {
        break missingId;
      }

      id = R.id.textServerUrl;
      TextView textServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (textServerUrl == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind receives a root that is not a CardView, even
      // if all five children were found.
      return new ItemServerPriorityBinding((CardView) rootView, dragHandle, switchEnabled,
          textDefaultBadge, textServerName, textServerUrl);
    }
    // For example, a layout lacking textDefaultBadge passes the first two lookups and reports the
    // badge's full resource name, in the form package:id/textDefaultBadge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
