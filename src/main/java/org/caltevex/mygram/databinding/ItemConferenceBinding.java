/*
 * Binds one row layout whose root is a MaterialCardView, resolving seven required child views into
 * final fields. inflate creates the row and always goes through bind. bind looks up each view in
 * order, and the first missing one ends the lookup with a NullPointerException that names it, so a
 * half-filled binding is never returned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import org.caltevex.mygram.R;

/**
 * Holds the views of R.layout.item_conference, one conference row inside a server group.
 */
public final class ItemConferenceBinding implements ViewBinding {
  /**
   * Kept private, and callers get the card through getRoot, typed as MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnChat;

  @NonNull
  public final MaterialButton btnJoin;

  /**
   * An ImageButton, unlike the two MaterialButton fields, so bind needs a view assignable to
   * ImageButton under R.id.btnMore.
   */
  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageView iconOwner;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Only bind calls this, and only once every lookup has returned a view.
   */
  private ItemConferenceBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnChat,
      @NonNull MaterialButton btnJoin, @NonNull ImageButton btnMore, @NonNull ImageView iconOwner,
      @NonNull TextView textViewDate, @NonNull TextView textViewStatus,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.btnChat = btnChat;
    this.btnJoin = btnJoin;
    this.btnMore = btnMore;
    this.iconOwner = iconOwner;
    this.textViewDate = textViewDate;
    this.textViewStatus = textViewStatus;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the card without layout params from its layout_ attributes
    // until something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_conference, parent, false);
    // Passing true with a null parent ends in NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConferenceBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break out with id still set to the view it was
    // looking for. The code after the block turns that id into the error.
    missingId: {
      id = R.id.btnChat;
      MaterialButton btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.btnJoin;
      MaterialButton btnJoin = ViewBindings.findChildViewById(rootView, id);
      if (btnJoin == null) {
        break missingId;
      }

      // If the view found under btnMore is not an ImageButton, this assignment throws
      // ClassCastException instead of the missing-view error.
      id = R.id.btnMore;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.iconOwner;
      ImageView iconOwner = ViewBindings.findChildViewById(rootView, id);
      if (iconOwner == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ItemConferenceBinding((MaterialCardView) rootView, btnChat, btnJoin, btnMore,
          iconOwner, textViewDate, textViewStatus, textViewTitle);
    }
    // With btnChat present but btnJoin absent, id still holds R.id.btnJoin, so the message ends in
    // id/btnJoin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
