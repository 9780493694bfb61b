/*
 * Wraps the server card layout so callers reach its buttons, texts, drag handle and indicator
 * views through final fields instead of repeated id lookups. inflate builds the layout, optionally
 * attaches it, and hands it to bind. bind resolves nine children by id in a fixed order, stops at
 * the first one absent, and constructs the object only if all nine are found. cardServer is the
 * root card itself, so it and getRoot return the same view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import org.caltevex.mygram.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton buttonDeleteServer;

  @NonNull
  public final MaterialButton buttonEditServer;

  @NonNull
  public final MaterialButton buttonShareServer;

  /**
   * Same object as rootView. bind assigns it from a cast rather than finding it by id.
   */
  @NonNull
  public final MaterialCardView cardServer;

  @NonNull
  public final ImageView imageDragHandle;

  @NonNull
  public final TextView textViewServerName;

  @NonNull
  public final TextView textViewServerStatus;

  @NonNull
  public final TextView textViewServerUrl;

  @NonNull
  public final View viewActiveIndicator;

  @NonNull
  public final View viewServerColorDot;

  private ItemServerBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton buttonDeleteServer, @NonNull MaterialButton buttonEditServer,
      @NonNull MaterialButton buttonShareServer, @NonNull MaterialCardView cardServer,
      @NonNull ImageView imageDragHandle, @NonNull TextView textViewServerName,
      @NonNull TextView textViewServerStatus, @NonNull TextView textViewServerUrl,
      @NonNull View viewActiveIndicator, @NonNull View viewServerColorDot) {
    this.rootView = rootView;
    this.buttonDeleteServer = buttonDeleteServer;
    this.buttonEditServer = buttonEditServer;
    this.buttonShareServer = buttonShareServer;
    this.cardServer = cardServer;
    this.imageDragHandle = imageDragHandle;
    this.textViewServerName = textViewServerName;
    this.textViewServerStatus = textViewServerStatus;
    this.textViewServerUrl = textViewServerUrl;
    this.viewActiveIndicator = viewActiveIndicator;
    this.viewServerColorDot = viewServerColorDot;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout parameters from, so the root's
    // layout attributes from XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. If attachment is requested, it happens through addView
    // below, and a true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error below.
    int id;
    // The lookups run in a fixed order, so when several views are absent the error names the
    // earliest one in this sequence, starting with the delete button.
    missingId: {
      id = R.id.buttonDeleteServer;
      MaterialButton buttonDeleteServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteServer == null) {
        break missingId;
      }

      id = R.id.buttonEditServer;
      MaterialButton buttonEditServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditServer == null) {
        break missingId;
      }

      id = R.id.buttonShareServer;
      MaterialButton buttonShareServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareServer == null) {
        break missingId;
      }

      // The root is taken as the card without a lookup, so this step cannot trigger the missing-id
      // path. A root that is not a MaterialCardView throws ClassCastException here.
      MaterialCardView cardServer = (MaterialCardView) rootView;

      id = R.id.imageDragHandle;
      ImageView imageDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (imageDragHandle == null) {
        break missingId;
      }

      id = R.id.textViewServerName;
      TextView textViewServerName = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerName == null) {
        break missingId;
      }

      id = R.id.textViewServerStatus;
      TextView textViewServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerStatus == null) {
        break missingId;
      }

      id = R.id.textViewServerUrl;
      TextView textViewServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerUrl == null) {
        break missingId;
      }

      id = R.id.viewActiveIndicator;
      View viewActiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewActiveIndicator == null) {
        break missingId;
      }

      id = R.id.viewServerColorDot;
      View viewServerColorDot = ViewBindings.findChildViewById(rootView, id);
      if (viewServerColorDot == null) {
        break missingId;
      }

      // This line is reached only after all nine id lookups have succeeded, so every argument
      // passed is non-null.
      return new ItemServerBinding((MaterialCardView) rootView, buttonDeleteServer, buttonEditServer,
          buttonShareServer, cardServer, imageDragHandle, textViewServerName, textViewServerStatus,
          textViewServerUrl, viewActiveIndicator, viewServerColorDot);
    }
    // Example: if only viewServerColorDot is absent, the eight earlier lookups pass and id ends as
    // R.id.viewServerColorDot. getResourceName turns it into a package:id/viewServerColorDot
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
