/*
 * Binds the fragment_server_settings layout to typed fields. inflate builds the view tree from the
 * layout resource, attaches it to a parent if asked, and passes the root to bind. bind looks up
 * all 25 required child views by id in a fixed order and throws a NullPointerException naming the
 * first one that is absent. When every lookup succeeds, the private constructor stores the root
 * and each child in final fields, so callers reach widgets through fields instead of repeated id
 * lookups. The layout's root must be a ScrollView because bind casts it, and each successful call
 * returns a new binding object.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Implements ViewBinding so generic code can get the root through getRoot. Instances come only
 * from inflate or bind, because the constructor is private, so every instance has passed bind's
 * checks.
 */
public final class FragmentServerSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the return type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This and every public field below is final and set once by the constructor. A binding
   * therefore always points into the one view tree it was bound from, and a newly inflated tree
   * needs a new binding.
   */
  @NonNull
  public final MaterialButton buttonAddServer;

  @NonNull
  public final MaterialButton buttonClearLogs;

  @NonNull
  public final MaterialButton buttonCopyLogs;

  @NonNull
  public final MaterialButton buttonGetCodecs;

  @NonNull
  public final MaterialButton buttonValidate;

  /**
   * Two TextInputEditText fields sit next to each other here. Their order in the constructor and
   * in bind must stay aligned, or one field will silently hold the other's view.
   */
  @NonNull
  public final TextInputEditText editTextServerPublicKey;

  @NonNull
  public final TextInputEditText editTextServerUrl;

  @NonNull
  public final ImageView imageViewKeyValidationIcon;

  @NonNull
  public final LinearLayout layoutKeyValidationStatus;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar progressBarKeyValidation;

  /**
   * Only the RecyclerView itself is held here. Any rows it later displays are not fields of this
   * binding.
   */
  @NonNull
  public final RecyclerView recyclerViewServers;

  /**
   * A ScrollView separate from rootView. bind finds it by its own id inside the root's tree.
   */
  @NonNull
  public final ScrollView scrollViewLogs;

  @NonNull
  public final MaterialSwitch switchIceTransportPolicy;

  /**
   * The TextView fields from here on are all the same type. A swapped constructor argument among
   * them would still compile and would store the wrong widget.
   */
  @NonNull
  public final TextView textViewError;

  @NonNull
  public final TextView textViewIceTransportDescription;

  @NonNull
  public final TextView textViewIceTransportWarning;

  @NonNull
  public final TextView textViewKeyValidationStatus;

  @NonNull
  public final TextView textViewLogs;

  @NonNull
  public final TextView textViewMdmStatus;

  @NonNull
  public final TextView textViewNoServers;

  @NonNull
  public final TextView textViewServerCount;

  @NonNull
  public final TextView textViewServerManagementError;

  @NonNull
  public final TextView textViewServerManagementSuccess;

  @NonNull
  public final TextView textViewSuccess;

  private FragmentServerSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonAddServer, @NonNull MaterialButton buttonClearLogs,
      @NonNull MaterialButton buttonCopyLogs, @NonNull MaterialButton buttonGetCodecs,
      @NonNull MaterialButton buttonValidate, @NonNull TextInputEditText editTextServerPublicKey,
      @NonNull TextInputEditText editTextServerUrl, @NonNull ImageView imageViewKeyValidationIcon,
      @NonNull LinearLayout layoutKeyValidationStatus, @NonNull ProgressBar progressBar,
      @NonNull ProgressBar progressBarKeyValidation, @NonNull RecyclerView recyclerViewServers,
      @NonNull ScrollView scrollViewLogs, @NonNull MaterialSwitch switchIceTransportPolicy,
      @NonNull TextView textViewError, @NonNull TextView textViewIceTransportDescription,
      @NonNull TextView textViewIceTransportWarning,
      @NonNull TextView textViewKeyValidationStatus, @NonNull TextView textViewLogs,
      @NonNull TextView textViewMdmStatus, @NonNull TextView textViewNoServers,
      @NonNull TextView textViewServerCount,
      @NonNull TextView textViewServerManagementError,
      @NonNull TextView textViewServerManagementSuccess, @NonNull TextView textViewSuccess) {
    this.rootView = rootView;
    this.buttonAddServer = buttonAddServer;
    this.buttonClearLogs = buttonClearLogs;
    this.buttonCopyLogs = buttonCopyLogs;
    this.buttonGetCodecs = buttonGetCodecs;
    this.buttonValidate = buttonValidate;
    this.editTextServerPublicKey = editTextServerPublicKey;
    this.editTextServerUrl = editTextServerUrl;
    this.imageViewKeyValidationIcon = imageViewKeyValidationIcon;
    this.layoutKeyValidationStatus = layoutKeyValidationStatus;
    this.progressBar = progressBar;
    this.progressBarKeyValidation = progressBarKeyValidation;
    this.recyclerViewServers = recyclerViewServers;
    this.scrollViewLogs = scrollViewLogs;
    this.switchIceTransportPolicy = switchIceTransportPolicy;
    this.textViewError = textViewError;
    this.textViewIceTransportDescription = textViewIceTransportDescription;
    this.textViewIceTransportWarning = textViewIceTransportWarning;
    this.textViewKeyValidationStatus = textViewKeyValidationStatus;
    this.textViewLogs = textViewLogs;
    this.textViewMdmStatus = textViewMdmStatus;
    this.textViewNoServers = textViewNoServers;
    this.textViewServerCount = textViewServerCount;
    this.textViewServerManagementError = textViewServerManagementError;
    this.textViewServerManagementSuccess = textViewServerManagementSuccess;
    this.textViewSuccess = textViewSuccess;
  }

  /**
   * Returns the exact view that was passed to bind, typed as ScrollView so callers need no cast to
   * use ScrollView methods.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach. Without a parent, the root's own layout attributes
   * cannot be turned into parent-specific layout params, and the returned tree is detached.
   */
  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * then called on it directly.
   */
  @NonNull
  public static FragmentServerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the inflater's attach flag. The parent is still supplied so the
    // inflater can build matching layout params for the root, while the actual add happens in the
    // next step.
    View root = inflater.inflate(R.layout.fragment_server_settings, parent, false);
    if (attachToParent) {
      // The view is added before bind runs. If bind then throws, the view has already been added
      // to the parent.
      parent.addView(root);
    }
    // The returned binding wraps the inflated root, not the parent, whether or not it was
    // attached.
    return bind(root);
  }

  /**
   * Checks the whole tree before building anything. Each required id is looked up in turn, the
   * first null breaks out of the labeled block to the error path, and only when all 25 are found
   * is the constructor reached. It also works on a view inflated by other means, as long as that
   * view is a ScrollView containing these ids.
   */
  @NonNull
  public static FragmentServerSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // The order of these lookups decides which id the error reports. For example, if
      // buttonAddServer is present but buttonClearLogs is absent, the break leaves id equal to
      // R.id.buttonClearLogs, the message names that id, and no later view is searched.
      id = R.id.buttonAddServer;
      // findChildViewById searches beneath rootView and returns null when nothing has this id. Its
      // result type comes from the declared variable, so a view with this id but an incompatible
      // class fails with a ClassCastException instead of taking the null path.
      MaterialButton buttonAddServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddServer == null) {
        break missingId;
      }

      id = R.id.buttonClearLogs;
      MaterialButton buttonClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearLogs == null) {
        break missingId;
      }

      id = R.id.buttonCopyLogs;
      MaterialButton buttonCopyLogs = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyLogs == null) {
        break missingId;
      }

      id = R.id.buttonGetCodecs;
      MaterialButton buttonGetCodecs = ViewBindings.findChildViewById(rootView, id);
      if (buttonGetCodecs == null) {
        break missingId;
      }

      id = R.id.buttonValidate;
      MaterialButton buttonValidate = ViewBindings.findChildViewById(rootView, id);
      if (buttonValidate == null) {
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

      id = R.id.imageViewKeyValidationIcon;
      ImageView imageViewKeyValidationIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewKeyValidationIcon == null) {
        break missingId;
      }

      id = R.id.layoutKeyValidationStatus;
      LinearLayout layoutKeyValidationStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutKeyValidationStatus == null) {
        break missingId;
      }

      // This lookup and the next one both produce ProgressBars, so their ids are the only thing
      // that tells them apart.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarKeyValidation;
      ProgressBar progressBarKeyValidation = ViewBindings.findChildViewById(rootView, id);
      if (progressBarKeyValidation == null) {
        break missingId;
      }

      id = R.id.recyclerViewServers;
      RecyclerView recyclerViewServers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewServers == null) {
        break missingId;
      }

      id = R.id.scrollViewLogs;
      ScrollView scrollViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewLogs == null) {
        break missingId;
      }

      id = R.id.switchIceTransportPolicy;
      MaterialSwitch switchIceTransportPolicy = ViewBindings.findChildViewById(rootView, id);
      if (switchIceTransportPolicy == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewIceTransportDescription;
      TextView textViewIceTransportDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewIceTransportDescription == null) {
        break missingId;
      }

      id = R.id.textViewIceTransportWarning;
      TextView textViewIceTransportWarning = ViewBindings.findChildViewById(rootView, id);
      if (textViewIceTransportWarning == null) {
        break missingId;
      }

      id = R.id.textViewKeyValidationStatus;
      TextView textViewKeyValidationStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewKeyValidationStatus == null) {
        break missingId;
      }

      id = R.id.textViewLogs;
      TextView textViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (textViewLogs == null) {
        break missingId;
      }

      id = R.id.textViewMdmStatus;
      TextView textViewMdmStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewMdmStatus == null) {
        break missingId;
      }

      id = R.id.textViewNoServers;
      TextView textViewNoServers = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoServers == null) {
        break missingId;
      }

      id = R.id.textViewServerCount;
      TextView textViewServerCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerCount == null) {
        break missingId;
      }

      id = R.id.textViewServerManagementError;
      TextView textViewServerManagementError = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerManagementError == null) {
        break missingId;
      }

      id = R.id.textViewServerManagementSuccess;
      TextView textViewServerManagementSuccess = ViewBindings.findChildViewById(rootView, id);
      if (textViewServerManagementSuccess == null) {
        break missingId;
      }

      // Last required lookup. Getting past it means every local passed to the constructor is
      // non-null.
      id = R.id.textViewSuccess;
      TextView textViewSuccess = ViewBindings.findChildViewById(rootView, id);
      if (textViewSuccess == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView. Any other root type throws
      // ClassCastException here, even though all child lookups have already succeeded.
      return new FragmentServerSettingsBinding((ScrollView) rootView, buttonAddServer,
          buttonClearLogs, buttonCopyLogs, buttonGetCodecs, buttonValidate, editTextServerPublicKey,
          editTextServerUrl, imageViewKeyValidationIcon, layoutKeyValidationStatus, progressBar,
          progressBarKeyValidation, recyclerViewServers, scrollViewLogs, switchIceTransportPolicy,
          textViewError, textViewIceTransportDescription, textViewIceTransportWarning,
          textViewKeyValidationStatus, textViewLogs, textViewMdmStatus, textViewNoServers,
          textViewServerCount, textViewServerManagementError, textViewServerManagementSuccess,
          textViewSuccess);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned. The caller gets this exception instead, with the prefix
    // text followed by the resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
