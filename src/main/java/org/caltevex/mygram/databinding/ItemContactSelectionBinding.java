package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

/**
 * Holds the views of R.layout.item_contact_selection, a contact row with a selection checkbox.
 */
public final class ItemContactSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxContact;

  @NonNull
  public final TextView textViewContactName;

  @NonNull
  public final TextView textViewContactToken;

  private ItemContactSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxContact, @NonNull TextView textViewContactName,
      @NonNull TextView textViewContactToken) {
    this.rootView = rootView;
    this.checkboxContact = checkboxContact;
    this.textViewContactName = textViewContactName;
    this.textViewContactToken = textViewContactToken;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_contact_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactSelectionBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id is reported
    // below.
    int id;
    missingId: {
      id = R.id.checkboxContact;
      CheckBox checkboxContact = ViewBindings.findChildViewById(rootView, id);
      if (checkboxContact == null) {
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

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ItemContactSelectionBinding((LinearLayout) rootView, checkboxContact,
          textViewContactName, textViewContactToken);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
