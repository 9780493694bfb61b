/*
 * Holds typed references to the views of the fragment_backup layout so callers need no lookups of
 * their own. Either inflate overload builds the view tree from R.layout.fragment_backup and hands
 * its root to bind. bind looks up nineteen child views by id in a fixed order and passes them,
 * with the root, to the private constructor. The lookups stop at the first id not found, and bind
 * then throws a NullPointerException naming that id, so a binding exists only when every view was
 * found. The root must be a ScrollView, because bind casts it to one.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Final, with only a private constructor, so instances come only from the static inflate and bind
 * methods.
 */
public final class FragmentBackupBinding implements ViewBinding {
  /**
   * The layout's outermost view, returned by getRoot; it is private, so callers reach it through
   * the ViewBinding interface method.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonBack;

  @NonNull
  public final MaterialButton buttonCreateBackup;

  @NonNull
  public final MaterialButton buttonSelectAllContacts;

  @NonNull
  public final CheckBox checkboxSeedPhrase;

  @NonNull
  public final CheckBox checkboxSettings;

  @NonNull
  public final LinearLayout contactsContent;

  /**
   * Two separate password fields; the binding only exposes them and never compares or reads their
   * text.
   */
  @NonNull
  public final TextInputEditText editTextConfirmPassword;

  @NonNull
  public final TextInputEditText editTextPassword;

  /**
   * The three headers pair by name with contactsContent, seedPhraseContent and settingsContent and
   * with the three icon...Expand views, but nothing in this class links them, so any expand or
   * collapse behaviour belongs to the caller.
   */
  @NonNull
  public final LinearLayout headerContacts;

  @NonNull
  public final LinearLayout headerSeedPhrase;

  @NonNull
  public final LinearLayout headerSettings;

  @NonNull
  public final ImageView iconContactsExpand;

  @NonNull
  public final ImageView iconSeedPhraseExpand;

  @NonNull
  public final ImageView iconSettingsExpand;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewContacts;

  @NonNull
  public final LinearLayout seedPhraseContent;

  @NonNull
  public final LinearLayout settingsContent;

  @NonNull
  public final TextView textContactsSelectionLabel;

  /**
   * Only stores the references; bind, its only caller, has already checked every argument for
   * null.
   */
  private FragmentBackupBinding(@NonNull ScrollView rootView, @NonNull MaterialButton buttonBack,
      @NonNull MaterialButton buttonCreateBackup, @NonNull MaterialButton buttonSelectAllContacts,
      @NonNull CheckBox checkboxSeedPhrase, @NonNull CheckBox checkboxSettings,
      @NonNull LinearLayout contactsContent, @NonNull TextInputEditText editTextConfirmPassword,
      @NonNull TextInputEditText editTextPassword, @NonNull LinearLayout headerContacts,
      @NonNull LinearLayout headerSeedPhrase, @NonNull LinearLayout headerSettings,
      @NonNull ImageView iconContactsExpand, @NonNull ImageView iconSeedPhraseExpand,
      @NonNull ImageView iconSettingsExpand, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewContacts, @NonNull LinearLayout seedPhraseContent,
      @NonNull LinearLayout settingsContent, @NonNull TextView textContactsSelectionLabel) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonCreateBackup = buttonCreateBackup;
    this.buttonSelectAllContacts = buttonSelectAllContacts;
    this.checkboxSeedPhrase = checkboxSeedPhrase;
    this.checkboxSettings = checkboxSettings;
    this.contactsContent = contactsContent;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.editTextPassword = editTextPassword;
    this.headerContacts = headerContacts;
    this.headerSeedPhrase = headerSeedPhrase;
    this.headerSettings = headerSettings;
    this.iconContactsExpand = iconContactsExpand;
    this.iconSeedPhraseExpand = iconSeedPhraseExpand;
    this.iconSettingsExpand = iconSettingsExpand;
    this.progressBar = progressBar;
    this.recyclerViewContacts = recyclerViewContacts;
    this.seedPhraseContent = seedPhraseContent;
    this.settingsContent = settingsContent;
    this.textContactsSelectionLabel = textContactsSelectionLabel;
  }

  /**
   * Returns the root given at construction, typed as ScrollView rather than View so callers can
   * use it without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout's root attributes have no container to build layout parameters
   * from, and the returned root is attached to nothing.
   */
  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step; parent may be null only when attachToParent is false, since
   * the attach step calls parent.addView.
   */
  @NonNull
  public static FragmentBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's own root rather than parent. The
    // parent, when given, still supplies layout parameters, and the attach is done by hand below
    // so that bind receives the ScrollView itself.
    View root = inflater.inflate(R.layout.fragment_backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree already inflated from this layout, not just one made by inflate.
   * rootView must be a ScrollView and must contain all nineteen ids.
   */
  @NonNull
  public static FragmentBackupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the shared error
    // path, so reaching the return means every lookup succeeded. For example, if buttonBack is
    // found but buttonCreateBackup is not, id still holds R.id.buttonCreateBackup at the break,
    // and the message names that view.
    missingId: {
      id = R.id.buttonBack;
      MaterialButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCreateBackup;
      MaterialButton buttonCreateBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateBackup == null) {
        break missingId;
      }

      id = R.id.buttonSelectAllContacts;
      MaterialButton buttonSelectAllContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectAllContacts == null) {
        break missingId;
      }

      id = R.id.checkboxSeedPhrase;
      CheckBox checkboxSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSeedPhrase == null) {
        break missingId;
      }

      id = R.id.checkboxSettings;
      CheckBox checkboxSettings = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSettings == null) {
        break missingId;
      }

      id = R.id.contactsContent;
      LinearLayout contactsContent = ViewBindings.findChildViewById(rootView, id);
      if (contactsContent == null) {
        break missingId;
      }

      id = R.id.editTextConfirmPassword;
      TextInputEditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      TextInputEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.headerContacts;
      LinearLayout headerContacts = ViewBindings.findChildViewById(rootView, id);
      if (headerContacts == null) {
        break missingId;
      }

      id = R.id.headerSeedPhrase;
      LinearLayout headerSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (headerSeedPhrase == null) {
        break missingId;
      }

      id = R.id.headerSettings;
      LinearLayout headerSettings = ViewBindings.findChildViewById(rootView, id);
      if (headerSettings == null) {
        break missingId;
      }

      id = R.id.iconContactsExpand;
      ImageView iconContactsExpand = ViewBindings.findChildViewById(rootView, id);
      if (iconContactsExpand == null) {
        break missingId;
      }

      id = R.id.iconSeedPhraseExpand;
      ImageView iconSeedPhraseExpand = ViewBindings.findChildViewById(rootView, id);
      if (iconSeedPhraseExpand == null) {
        break missingId;
      }

      id = R.id.iconSettingsExpand;
      ImageView iconSettingsExpand = ViewBindings.findChildViewById(rootView, id);
      if (iconSettingsExpand == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewContacts;
      RecyclerView recyclerViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContacts == null) {
        break missingId;
      }

      id = R.id.seedPhraseContent;
      LinearLayout seedPhraseContent = ViewBindings.findChildViewById(rootView, id);
      if (seedPhraseContent == null) {
        break missingId;
      }

      id = R.id.settingsContent;
      LinearLayout settingsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsContent == null) {
        break missingId;
      }

      id = R.id.textContactsSelectionLabel;
      TextView textContactsSelectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (textContactsSelectionLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView, even when all nineteen
      // child views were found.
      return new FragmentBackupBinding((ScrollView) rootView, buttonBack, buttonCreateBackup,
          buttonSelectAllContacts, checkboxSeedPhrase, checkboxSettings, contactsContent,
          editTextConfirmPassword, editTextPassword, headerContacts, headerSeedPhrase,
          headerSettings, iconContactsExpand, iconSeedPhraseExpand, iconSettingsExpand, progressBar,
          recyclerViewContacts, seedPhraseContent, settingsContent, textContactsSelectionLabel);
    }
    // Reached only through a break, with id set to the lookup that failed; getResourceName turns
    // that id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
