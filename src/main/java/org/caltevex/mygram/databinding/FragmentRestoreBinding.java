/*
 * Builds a typed handle on the views of the fragment_restore layout, whose root must be a
 * ScrollView. Either inflate overload inflates the layout and passes its root to bind, and bind
 * can also be called on a view tree inflated elsewhere. bind looks up nine descendant views by id
 * in a fixed order. If every lookup succeeds, it hands them to the private constructor. The first
 * id that is not found stops the lookups and raises an exception naming that id, so no instance
 * ever exists with an absent view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/** This file is auto-generated; do not modify directly. */
public final class FragmentRestoreBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. It holds whatever view was given to bind, cast to
   * ScrollView there.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like the other public fields, this holds a view found under rootView by bind. It is final and
   * never null, so the views a binding refers to cannot change after construction.
   */
  @NonNull
  public final MaterialButton buttonDecryptPreview;

  @NonNull
  public final MaterialButton buttonPickFile;

  @NonNull
  public final MaterialButton buttonRestore;

  @NonNull
  public final MaterialButton buttonRestoreBack;

  @NonNull
  public final MaterialCardView cardPreview;

  @NonNull
  public final TextInputEditText editTextRestorePassword;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textPreviewContent;

  @NonNull
  public final TextView textSelectedFile;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after all nine
   * lookups have returned non-null views.
   */
  private FragmentRestoreBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonDecryptPreview, @NonNull MaterialButton buttonPickFile,
      @NonNull MaterialButton buttonRestore, @NonNull MaterialButton buttonRestoreBack,
      @NonNull MaterialCardView cardPreview, @NonNull TextInputEditText editTextRestorePassword,
      @NonNull ProgressBar progressBar, @NonNull TextView textPreviewContent,
      @NonNull TextView textSelectedFile) {
    this.rootView = rootView;
    this.buttonDecryptPreview = buttonDecryptPreview;
    this.buttonPickFile = buttonPickFile;
    this.buttonRestore = buttonRestore;
    this.buttonRestoreBack = buttonRestoreBack;
    this.cardPreview = cardPreview;
    this.editTextRestorePassword = editTextRestorePassword;
    this.progressBar = progressBar;
    this.textPreviewContent = textPreviewContent;
    this.textSelectedFile = textSelectedFile;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout parameters derived from a parent and
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so LayoutInflater uses it only to build
    // matching layout parameters. Attaching is done just below, which means bind always receives
    // the inflated root itself. When attachToParent is true, parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestoreBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, so the code after it runs only on
    // failure. At that point id still holds the id of the view that was not found.
    missingId: {
      id = R.id.buttonDecryptPreview;
      MaterialButton buttonDecryptPreview = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecryptPreview == null) {
        break missingId;
      }

      id = R.id.buttonPickFile;
      MaterialButton buttonPickFile = ViewBindings.findChildViewById(rootView, id);
      if (buttonPickFile == null) {
        break missingId;
      }

      id = R.id.buttonRestore;
      MaterialButton buttonRestore = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestore == null) {
        break missingId;
      }

      id = R.id.buttonRestoreBack;
      MaterialButton buttonRestoreBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestoreBack == null) {
        break missingId;
      }

      id = R.id.cardPreview;
      MaterialCardView cardPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardPreview == null) {
        break missingId;
      }

      id = R.id.editTextRestorePassword;
      TextInputEditText editTextRestorePassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextRestorePassword == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textPreviewContent;
      TextView textPreviewContent = ViewBindings.findChildViewById(rootView, id);
      if (textPreviewContent == null) {
        break missingId;
      }

      id = R.id.textSelectedFile;
      TextView textSelectedFile = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedFile == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast requires rootView to be a
      // ScrollView; otherwise a ClassCastException is thrown here.
      return new FragmentRestoreBinding((ScrollView) rootView, buttonDecryptPreview, buttonPickFile,
          buttonRestore, buttonRestoreBack, cardPreview, editTextRestorePassword, progressBar,
          textPreviewContent, textSelectedFile);
    }
    // For example, if buttonPickFile is absent, the loop stops after buttonDecryptPreview. id is
    // then R.id.buttonPickFile, so the message ends with that resource's full name, of the form
    // package:id/buttonPickFile.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
