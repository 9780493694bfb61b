/*
 * Binds the fragment_share_contact layout to typed fields. inflate builds the view tree from that
 * resource and passes its root to bind, which looks up six required child views by id and throws a
 * NullPointerException naming the first one missing. When all six are found, the private
 * constructor keeps them, plus the ConstraintLayout root, in final fields that stay fixed for the
 * binding's lifetime.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.caltevex.mygram.R;

/**
 * Instances exist only through inflate or bind, so a binding never has a null child field.
 */
public final class FragmentShareContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final MaterialButton buttonShare;

  @NonNull
  public final ImageView imageViewQrCode;

  @NonNull
  public final TextView textViewDescription;

  @NonNull
  public final TextView textViewShareData;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Only bind calls this, with non-null arguments. The three TextView parameters share a type, so
   * their order must match the fields exactly.
   */
  private FragmentShareContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonContinue, @NonNull MaterialButton buttonShare,
      @NonNull ImageView imageViewQrCode, @NonNull TextView textViewDescription,
      @NonNull TextView textViewShareData, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.buttonShare = buttonShare;
    this.imageViewQrCode = imageViewQrCode;
    this.textViewDescription = textViewDescription;
    this.textViewShareData = textViewShareData;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the returned root is detached and has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding manually below lets the parent shape the layout params without
    // the inflater attaching the view. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_share_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the six children in declaration order and builds the binding only after all six are
   * found. This method can also wrap a view inflated elsewhere, provided its root is a
   * ConstraintLayout.
   */
  @NonNull
  public static FragmentShareContactBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Example of the order rule: if buttonContinue and buttonShare exist but imageViewQrCode
      // does not, id holds R.id.imageViewQrCode when the break fires, and the text views are never
      // searched.
      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      MaterialButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.imageViewQrCode;
      ImageView imageViewQrCode = ViewBindings.findChildViewById(rootView, id);
      if (imageViewQrCode == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewShareData;
      TextView textViewShareData = ViewBindings.findChildViewById(rootView, id);
      if (textViewShareData == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when rootView is not a ConstraintLayout, after all
      // lookups have already passed.
      return new FragmentShareContactBinding((ConstraintLayout) rootView, buttonContinue,
          buttonShare, imageViewQrCode, textViewDescription, textViewShareData, textViewTitle);
    }
    // Reached only through a break, so the resource name looked up here is the one for the missing
    // view, and it ends up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
