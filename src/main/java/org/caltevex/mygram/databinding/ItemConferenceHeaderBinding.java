/*
 * Resolves the four required child views of item_conference_header beneath its LinearLayout root
 * and keeps them as final fields. inflate builds the tree and hands its root to bind. bind
 * succeeds only when every view is present, and otherwise throws for the first missing one.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

/**
 * Holds the views of R.layout.item_conference_header, the clickable header of one server group.
 */
public final class ItemConferenceHeaderBinding implements ViewBinding {
  /**
   * Reached only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewChevron;

  @NonNull
  public final TextView textViewCount;

  @NonNull
  public final TextView textViewServerName;

  /**
   * Declared as a plain View, so any view type carrying R.id.viewServerColor satisfies bind. The
   * other three fields need their declared types.
   */
  @NonNull
  public final View viewServerColor;

  private ItemConferenceHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewChevron, @NonNull TextView textViewCount,
      @NonNull TextView textViewServerName, @NonNull View viewServerColor) {
    this.rootView = rootView;
    this.imageViewChevron = imageViewChevron;
    this.textViewCount = textViewCount;
    this.textViewServerName = textViewServerName;
    this.viewServerColor = viewServerColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConferenceHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params at this
    // point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConferenceHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_conference_header, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConferenceHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so breaking out leaves id at the view that was not
    // found, and later views go unchecked.
    missingId: {
      id = R.id.imageViewChevron;
      ImageView imageViewChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewChevron == null) {
        break missingId;
      }

      id = R.id.textViewCount;
      TextView textViewCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewCount == null) {
        break missingId;
      }

      id = R.id.textViewServerName;
      TextView textViewServerName = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerName == null) {
        break missingId;
      }

      id = R.id.viewServerColor;
      View viewServerColor = ViewBindings.findChildViewById(rootView, id);
      if (viewServerColor == null) {
        break missingId;
      }

      // If the root is of another type, the LinearLayout cast throws ClassCastException rather
      // than the missing-view error.
      return new ItemConferenceHeaderBinding((LinearLayout) rootView, imageViewChevron,
          textViewCount, textViewServerName, viewServerColor);
    }
    // For a missing textViewCount, id holds R.id.textViewCount and the message names it as
    // package:id/textViewCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
