/*
 * Builds a holder for one call-history row. inflate loads the item_call_history layout and passes
 * its root to bind, which looks up seven child views by ID and stores them with the CardView root.
 * Callers can inflate a new row or bind a view they already have; either way the result has every
 * field set, or an exception is thrown.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.caltevex.mygram.R;

/**
 * The constructor is private, so every instance comes from bind and has all seven child views
 * resolved.
 */
public final class ItemCallHistoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton buttonAddContact;

  @NonNull
  public final MaterialButton buttonRedial;

  @NonNull
  public final ImageView imageViewDirection;

  @NonNull
  public final TextView textViewContactName;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDuration;

  @NonNull
  public final TextView textViewParticipants;

  private ItemCallHistoryBinding(@NonNull CardView rootView, @NonNull ImageButton buttonAddContact,
      @NonNull MaterialButton buttonRedial, @NonNull ImageView imageViewDirection,
      @NonNull TextView textViewContactName, @NonNull TextView textViewDate,
      @NonNull TextView textViewDuration, @NonNull TextView textViewParticipants) {
    this.rootView = rootView;
    this.buttonAddContact = buttonAddContact;
    this.buttonRedial = buttonRedial;
    this.imageViewDirection = imageViewDirection;
    this.textViewContactName = textViewContactName;
    this.textViewDate = textViewDate;
    this.textViewDuration = textViewDuration;
    this.textViewParticipants = textViewParticipants;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's layout_ attributes are not resolved against any container,
    // so rows that go inside a ViewGroup should use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params, and attaching
    // is done on the next line; attachToParent true with a null parent fails at addView with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallHistoryBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // Each lookup leaves this labeled block on the first null and skips the constructor. Lookups
    // run in field order, so if two views are missing only the earlier one is reported.
    missingId: {
      id = R.id.buttonAddContact;
      ImageButton buttonAddContact = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddContact == null) {
        break missingId;
      }

      id = R.id.buttonRedial;
      MaterialButton buttonRedial = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedial == null) {
        break missingId;
      }

      id = R.id.imageViewDirection;
      ImageView imageViewDirection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDirection == null) {
        break missingId;
      }

      id = R.id.textViewContactName;
      TextView textViewContactName = ViewBindings.findChildViewById(rootView, id);
      if (textViewContactName == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDuration;
      TextView textViewDuration = ViewBindings.findChildViewById(rootView, id);
      if (textViewDuration == null) {
        break missingId;
      }

      id = R.id.textViewParticipants;
      TextView textViewParticipants = ViewBindings.findChildViewById(rootView, id);
      if (textViewParticipants == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type throws
      // ClassCastException here, even after every lookup has passed.
      return new ItemCallHistoryBinding((CardView) rootView, buttonAddContact, buttonRedial,
          imageViewDirection, textViewContactName, textViewDate, textViewDuration,
          textViewParticipants);
    }
    // Example: if textViewDate is absent, id still holds R.id.textViewDate, and the message is the
    // prefix followed by that ID's full name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
