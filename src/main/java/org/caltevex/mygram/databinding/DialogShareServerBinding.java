/*
 * Holds typed references to the six views of the dialog_share_server layout under a ScrollView
 * root: an ImageButton, two MaterialButtons, an ImageView and two TextViews. inflate turns the
 * layout into views and passes the root to bind. bind finds each child by id in the order the
 * fields are declared and throws for the first one absent. Only when all six are found is an
 * instance built, with every field final and non-null.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.caltevex.mygram.R;

public final class DialogShareServerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton buttonCloseDialog;

  @NonNull
  public final MaterialButton buttonCopyLink;

  @NonNull
  public final MaterialButton buttonShareViaApp;

  /**
   * The binding puts no content into any view, so this image and both texts show only what the
   * caller later sets.
   */
  @NonNull
  public final ImageView imageViewShareQrCode;

  @NonNull
  public final TextView textViewShareDeeplink;

  @NonNull
  public final TextView textViewShareTitle;

  private DialogShareServerBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton buttonCloseDialog, @NonNull MaterialButton buttonCopyLink,
      @NonNull MaterialButton buttonShareViaApp, @NonNull ImageView imageViewShareQrCode,
      @NonNull TextView textViewShareDeeplink, @NonNull TextView textViewShareTitle) {
    this.rootView = rootView;
    this.buttonCloseDialog = buttonCloseDialog;
    this.buttonCopyLink = buttonCopyLink;
    this.buttonShareViaApp = buttonShareViaApp;
    this.imageViewShareQrCode = imageViewShareQrCode;
    this.textViewShareDeeplink = textViewShareDeeplink;
    this.textViewShareTitle = textViewShareTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent and no attachment. The returned root belongs to no view hierarchy
   * until the caller adds it to one.
   */
  @NonNull
  public static DialogShareServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the parent turn the root's XML layout attributes into
    // LayoutParams. The root is then added only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_share_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups run in field order. For example, if imageViewShareQrCode and textViewShareTitle
    // are both absent, the fourth lookup breaks out and the error names imageViewShareQrCode.
    missingId: {
      id = R.id.buttonCloseDialog;
      ImageButton buttonCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloseDialog == null) {
        break missingId;
      }

      id = R.id.buttonCopyLink;
      MaterialButton buttonCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyLink == null) {
        break missingId;
      }

      id = R.id.buttonShareViaApp;
      MaterialButton buttonShareViaApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareViaApp == null) {
        break missingId;
      }

      id = R.id.imageViewShareQrCode;
      ImageView imageViewShareQrCode = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShareQrCode == null) {
        break missingId;
      }

      id = R.id.textViewShareDeeplink;
      TextView textViewShareDeeplink = ViewBindings.findChildViewById(rootView, id);
      if (textViewShareDeeplink == null) {
        break missingId;
      }

      id = R.id.textViewShareTitle;
      TextView textViewShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewShareTitle == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with ClassCastException, not with the
      // missing-view message.
      return new DialogShareServerBinding((ScrollView) rootView, buttonCloseDialog, buttonCopyLink,
          buttonShareViaApp, imageViewShareQrCode, textViewShareDeeplink, textViewShareTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. The
    // exception type is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
