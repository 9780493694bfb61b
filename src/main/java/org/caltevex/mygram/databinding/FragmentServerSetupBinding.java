/*
 * Binds the fragment_server_setup layout to typed fields. inflate builds the tree and passes its
 * root to bind, which looks up the eight required child views by id in a fixed order and throws a
 * NullPointerException naming the first one that is absent. When all eight are present, the
 * private constructor stores the root and children in final fields. bind casts the root to
 * ConstraintLayout, so the layout's root must be of that type.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.caltevex.mygram.R;

/**
 * Created only by inflate or bind, so every instance has all eight children non-null.
 */
public final class FragmentServerSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final MaterialButton buttonScanQr;

  @NonNull
  public final TextInputEditText editTextServerPublicKey;

  @NonNull
  public final TextInputEditText editTextServerUrl;

  /**
   * Each TextInputLayout wrapper is bound as its own field alongside the edit text inside it, so
   * callers can reach both the wrapper and the text field.
   */
  @NonNull
  public final TextInputLayout textInputLayoutServerPublicKey;

  @NonNull
  public final TextInputLayout textInputLayoutServerUrl;

  @NonNull
  public final TextView textViewDescription;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Called only from bind once every lookup is known to be non-null. The two TextInputEditText and
   * two TextInputLayout parameters sit side by side, so their order must match the fields, or the
   * wrong widget is stored without a compile error.
   */
  private FragmentServerSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonSave, @NonNull MaterialButton buttonScanQr,
      @NonNull TextInputEditText editTextServerPublicKey,
      @NonNull TextInputEditText editTextServerUrl,
      @NonNull TextInputLayout textInputLayoutServerPublicKey,
      @NonNull TextInputLayout textInputLayoutServerUrl, @NonNull TextView textViewDescription,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonSave = buttonSave;
    this.buttonScanQr = buttonScanQr;
    this.editTextServerPublicKey = editTextServerPublicKey;
    this.editTextServerUrl = editTextServerUrl;
    this.textInputLayoutServerPublicKey = textInputLayoutServerPublicKey;
    this.textInputLayoutServerUrl = textInputLayoutServerUrl;
    this.textViewDescription = textViewDescription;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and is returned
   * detached.
   */
  @NonNull
  public static FragmentServerSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServerSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params. The add is done by hand
    // below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_server_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any add, so if bind throws, the view has already been added to the parent.
    return bind(root);
  }

  /**
   * Returns a binding only when all eight ids resolve. Otherwise control breaks out of the labeled
   * block, and the code after it reports the id that failed.
   */
  @NonNull
  public static FragmentServerSetupBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // For example, if buttonSave exists but buttonScanQr does not, id ends as R.id.buttonScanQr,
      // and the edit-text and later lookups are skipped.
      id = R.id.buttonSave;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonScanQr;
      MaterialButton buttonScanQr = ViewBindings.findChildViewById(rootView, id);
      if (buttonScanQr == null) {
        break missingId;
      }

      id = R.id.editTextServerPublicKey;
      TextInputEditText editTextServerPublicKey = ViewBindings.findChildViewById(rootView, id);
      if (editTextServerPublicKey == null) {
        break missingId;
      }

      id = R.id.editTextServerUrl;
      TextInputEditText editTextServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (editTextServerUrl == null) {
        break missingId;
      }

      id = R.id.textInputLayoutServerPublicKey;
      TextInputLayout textInputLayoutServerPublicKey = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutServerPublicKey == null) {
        break missingId;
      }

      id = R.id.textInputLayoutServerUrl;
      TextInputLayout textInputLayoutServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutServerUrl == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, even though every child
      // was found.
      return new FragmentServerSetupBinding((ConstraintLayout) rootView, buttonSave, buttonScanQr,
          editTextServerPublicKey, editTextServerUrl, textInputLayoutServerPublicKey,
          textInputLayoutServerUrl, textViewDescription, textViewTitle);
    }
    // Converts the failing id into its full resource name, so the exception message identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
