/*
 * Holds typed references to the views of the dialog_add_server layout, whose root is a ScrollView,
 * so callers can reach its inputs, switch, rows, progress bars, texts and buttons without
 * searching by id. Both inflate overloads inflate the layout and pass its root to bind. bind looks
 * up each child by id in field order. It throws for the first one that is absent; otherwise it
 * builds an instance whose fields stay fixed for its lifetime.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Instances come only from bind, because the constructor is private. Every field is final and has
 * been checked as non-null before construction.
 */
public final class DialogAddServerBinding implements ViewBinding {
  /**
   * Top-level view of the layout; it is exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonDialogCancel;

  @NonNull
  public final MaterialButton buttonDialogSave;

  @NonNull
  public final MaterialButton buttonVerifyServer;

  @NonNull
  public final TextInputEditText editTextDialogPublicKey;

  @NonNull
  public final TextInputEditText editTextDialogServerUrl;

  @NonNull
  public final TextInputEditText editTextServerName;

  @NonNull
  public final LinearLayout layoutColorPicker;

  @NonNull
  public final LinearLayout layoutServerEnabled;

  @NonNull
  public final ProgressBar progressBarDialog;

  @NonNull
  public final ProgressBar progressBarVerify;

  @NonNull
  public final SwitchMaterial switchServerEnabled;

  @NonNull
  public final TextView textViewColorPickerLabel;

  @NonNull
  public final TextView textViewDialogError;

  @NonNull
  public final TextView textViewDialogTitle;

  @NonNull
  public final TextView textViewVerifyStatus;

  /**
   * Stores the views exactly as passed and checks nothing itself, so a missing view must already
   * have been caught in bind.
   */
  private DialogAddServerBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonDialogCancel, @NonNull MaterialButton buttonDialogSave,
      @NonNull MaterialButton buttonVerifyServer, @NonNull TextInputEditText editTextDialogPublicKey,
      @NonNull TextInputEditText editTextDialogServerUrl,
      @NonNull TextInputEditText editTextServerName, @NonNull LinearLayout layoutColorPicker,
      @NonNull LinearLayout layoutServerEnabled, @NonNull ProgressBar progressBarDialog,
      @NonNull ProgressBar progressBarVerify, @NonNull SwitchMaterial switchServerEnabled,
      @NonNull TextView textViewColorPickerLabel, @NonNull TextView textViewDialogError,
      @NonNull TextView textViewDialogTitle, @NonNull TextView textViewVerifyStatus) {
    this.rootView = rootView;
    this.buttonDialogCancel = buttonDialogCancel;
    this.buttonDialogSave = buttonDialogSave;
    this.buttonVerifyServer = buttonVerifyServer;
    this.editTextDialogPublicKey = editTextDialogPublicKey;
    this.editTextDialogServerUrl = editTextDialogServerUrl;
    this.editTextServerName = editTextServerName;
    this.layoutColorPicker = layoutColorPicker;
    this.layoutServerEnabled = layoutServerEnabled;
    this.progressBarDialog = progressBarDialog;
    this.progressBarVerify = progressBarVerify;
    this.switchServerEnabled = switchServerEnabled;
    this.textViewColorPickerLabel = textViewColorPickerLabel;
    this.textViewDialogError = textViewDialogError;
    this.textViewDialogTitle = textViewDialogTitle;
    this.textViewVerifyStatus = textViewVerifyStatus;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scroll methods on the
   * root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, layout attributes declared on the root
   * in XML are not turned into LayoutParams.
   */
  @NonNull
  public static DialogAddServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching still lets the parent build LayoutParams from the root's
    // XML attributes. The view is attached just below, and only on request; a true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_add_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs in both cases, so a layout lacking any expected id throws here even after the root
    // was already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogAddServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the id that was not
    // found. The return at its end is reached only when all fifteen lookups succeed.
    missingId: {
      // Lookups run in field order, so when several views are absent the first in this order is
      // the one reported. For example, with both buttonDialogSave and textViewDialogTitle missing,
      // the message names buttonDialogSave.
      id = R.id.buttonDialogCancel;
      // findChildViewById returns null when no view under rootView has this id. Its generic result
      // is cast to MaterialButton on assignment, so a view of another class with this id fails
      // with ClassCastException instead.
      MaterialButton buttonDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDialogCancel == null) {
        break missingId;
      }

      id = R.id.buttonDialogSave;
      MaterialButton buttonDialogSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonDialogSave == null) {
        break missingId;
      }

      id = R.id.buttonVerifyServer;
      MaterialButton buttonVerifyServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonVerifyServer == null) {
        break missingId;
      }

      id = R.id.editTextDialogPublicKey;
      TextInputEditText editTextDialogPublicKey = ViewBindings.findChildViewById(rootView, id);
      if (editTextDialogPublicKey == null) {
        break missingId;
      }

      id = R.id.editTextDialogServerUrl;
      TextInputEditText editTextDialogServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (editTextDialogServerUrl == null) {
        break missingId;
      }

      id = R.id.editTextServerName;
      TextInputEditText editTextServerName = ViewBindings.findChildViewById(rootView, id);
      if (editTextServerName == null) {
        break missingId;
      }

      id = R.id.layoutColorPicker;
      LinearLayout layoutColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (layoutColorPicker == null) {
        break missingId;
      }

      id = R.id.layoutServerEnabled;
      LinearLayout layoutServerEnabled = ViewBindings.findChildViewById(rootView, id);
      if (layoutServerEnabled == null) {
        break missingId;
      }

      id = R.id.progressBarDialog;
      ProgressBar progressBarDialog = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDialog == null) {
        break missingId;
      }

      id = R.id.progressBarVerify;
      ProgressBar progressBarVerify = ViewBindings.findChildViewById(rootView, id);
      if (progressBarVerify == null) {
        break missingId;
      }

      id = R.id.switchServerEnabled;
      SwitchMaterial switchServerEnabled = ViewBindings.findChildViewById(rootView, id);
      if (switchServerEnabled == null) {
        break missingId;
      }

      id = R.id.textViewColorPickerLabel;
      TextView textViewColorPickerLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewColorPickerLabel == null) {
        break missingId;
      }

      id = R.id.textViewDialogError;
      TextView textViewDialogError = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogError == null) {
        break missingId;
      }

      id = R.id.textViewDialogTitle;
      TextView textViewDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogTitle == null) {
        break missingId;
      }

      id = R.id.textViewVerifyStatus;
      TextView textViewVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewVerifyStatus == null) {
        break missingId;
      }

      // The root is cast, not checked: a root that is not a ScrollView throws ClassCastException
      // rather than the missing-view error.
      return new DialogAddServerBinding((ScrollView) rootView, buttonDialogCancel, buttonDialogSave,
          buttonVerifyServer, editTextDialogPublicKey, editTextDialogServerUrl, editTextServerName,
          layoutColorPicker, layoutServerEnabled, progressBarDialog, progressBarVerify,
          switchServerEnabled, textViewColorPickerLabel, textViewDialogError, textViewDialogTitle,
          textViewVerifyStatus);
    }
    // getResourceName gives the full name in package:type/entry form, so the message names the
    // absent id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
