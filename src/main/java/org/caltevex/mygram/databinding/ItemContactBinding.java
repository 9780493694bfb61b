package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

/**
 * Holds the views of R.layout.item_contact; every field is non-null because bind throws before
 * construction if any child is absent.
 */
public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout serverDotsContainer;

  @NonNull
  public final TextView textViewContactName;

  @NonNull
  public final TextView textViewContactToken;

  @NonNull
  public final TextView unreadBadge;

  private ItemContactBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout serverDotsContainer, @NonNull TextView textViewContactName,
      @NonNull TextView textViewContactToken, @NonNull TextView unreadBadge) {
    this.rootView = rootView;
    this.serverDotsContainer = serverDotsContainer;
    this.textViewContactName = textViewContactName;
    this.textViewContactToken = textViewContactToken;
    this.unreadBadge = unreadBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id is reported
    // below.
    int id;
    missingId: {
      id = R.id.serverDotsContainer;
      LinearLayout serverDotsContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverDotsContainer == null) {
        break missingId;
      }

      id = R.id.textViewContactName;
      TextView textViewContactName = ViewBindings.findChildViewById(rootView, id);
      if (textViewContactName == null) {
        break missingId;
      }

      id = R.id.textViewContactToken;
      TextView textViewContactToken = ViewBindings.findChildViewById(rootView, id);
      if (textViewContactToken == null) {
        break missingId;
      }

      id = R.id.unreadBadge;
      TextView unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ItemContactBinding((LinearLayout) rootView, serverDotsContainer,
          textViewContactName, textViewContactToken, unreadBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
