/*
 * Gives the key setup screen typed, non-null references to its views so callers skip their own
 * lookups. Both inflate methods inflate R.layout.activity_key_setup and end in bind, which can
 * also be called on a root inflated elsewhere. bind resolves twenty-one child ids in a fixed order
 * and builds the object only once every lookup succeeds; otherwise it throws, naming the first id
 * it could not find. getRoot returns the CoordinatorLayout those lookups ran against.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Every reference is final and set once in the private constructor, so instances exist only
 * through bind and never point at a partial set of views.
 */
public final class ActivityKeySetupBinding implements ViewBinding {
  /**
   * Kept private and typed CoordinatorLayout because bind casts the root to that class before
   * construction.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnClearChat;

  @NonNull
  public final MaterialButton btnCopyKey;

  @NonNull
  public final MaterialButton btnDeleteKey;

  @NonNull
  public final MaterialButton btnGenerateKey;

  @NonNull
  public final MaterialButton btnSaveGeneratedKey;

  @NonNull
  public final MaterialButton btnSaveInputKey;

  @NonNull
  public final MaterialButton btnScanQR;

  @NonNull
  public final MaterialButton btnShowQR;

  @NonNull
  public final MaterialButton btnToggleKeyVisibility;

  @NonNull
  public final MaterialCardView currentKeyCard;

  @NonNull
  public final ImageView currentKeyQR;

  @NonNull
  public final TextView currentKeyText;

  @NonNull
  public final MaterialCardView deleteKeyCard;

  @NonNull
  public final LinearLayout generatedKeyContainer;

  @NonNull
  public final ImageView generatedKeyQR;

  @NonNull
  public final TextView generatedKeyText;

  @NonNull
  public final TextInputEditText inputKey;

  @NonNull
  public final TextView statusDescription;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that only bind calls it, after bind has checked each argument for null; arguments
   * arrive in the same order as the field declarations.
   */
  private ActivityKeySetupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnClearChat, @NonNull MaterialButton btnCopyKey,
      @NonNull MaterialButton btnDeleteKey, @NonNull MaterialButton btnGenerateKey,
      @NonNull MaterialButton btnSaveGeneratedKey, @NonNull MaterialButton btnSaveInputKey,
      @NonNull MaterialButton btnScanQR, @NonNull MaterialButton btnShowQR,
      @NonNull MaterialButton btnToggleKeyVisibility, @NonNull MaterialCardView currentKeyCard,
      @NonNull ImageView currentKeyQR, @NonNull TextView currentKeyText,
      @NonNull MaterialCardView deleteKeyCard, @NonNull LinearLayout generatedKeyContainer,
      @NonNull ImageView generatedKeyQR, @NonNull TextView generatedKeyText,
      @NonNull TextInputEditText inputKey, @NonNull TextView statusDescription,
      @NonNull ImageView statusIcon, @NonNull TextView statusTitle,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnClearChat = btnClearChat;
    this.btnCopyKey = btnCopyKey;
    this.btnDeleteKey = btnDeleteKey;
    this.btnGenerateKey = btnGenerateKey;
    this.btnSaveGeneratedKey = btnSaveGeneratedKey;
    this.btnSaveInputKey = btnSaveInputKey;
    this.btnScanQR = btnScanQR;
    this.btnShowQR = btnShowQR;
    this.btnToggleKeyVisibility = btnToggleKeyVisibility;
    this.currentKeyCard = currentKeyCard;
    this.currentKeyQR = currentKeyQR;
    this.currentKeyText = currentKeyText;
    this.deleteKeyCard = deleteKeyCard;
    this.generatedKeyContainer = generatedKeyContainer;
    this.generatedKeyQR = generatedKeyQR;
    this.generatedKeyText = generatedKeyText;
    this.inputKey = inputKey;
    this.statusDescription = statusDescription;
    this.statusIcon = statusIcon;
    this.statusTitle = statusTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeySetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root gets no layout parameters from a
    // container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  /**
   * parent is handed to the inflater only so the root's layout parameters are built for it;
   * attaching happens afterwards with addView. attachToParent true with a null parent makes
   * addView throw NullPointerException.
   */
  @NonNull
  public static ActivityKeySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false because with true it would return parent instead of
    // the layout root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_key_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each id under rootView in field order and stops at the first null, so only the
   * earliest missing view is reported. Example: if btnCopyKey and toolbar are both absent,
   * btnClearChat is found, the btnCopyKey lookup returns null, the block is left with id equal to
   * R.id.btnCopyKey, and toolbar is never checked. A root of another class passes every lookup and
   * then fails with ClassCastException at the constructor call.
   */
  @NonNull
  public static ActivityKeySetupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The label marks a plain block, not a loop; no path falls off its end because its last
    // statement returns, so the code after it runs only on a break.
    missingId: {
      // id is overwritten before every lookup, so at any break it holds the id of the view just
      // found missing.
      id = R.id.btnClearChat;
      MaterialButton btnClearChat = ViewBindings.findChildViewById(rootView, id);
      if (btnClearChat == null) {
        break missingId;
      }

      id = R.id.btnCopyKey;
      MaterialButton btnCopyKey = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyKey == null) {
        break missingId;
      }

      id = R.id.btnDeleteKey;
      MaterialButton btnDeleteKey = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteKey == null) {
        break missingId;
      }

      id = R.id.btnGenerateKey;
      MaterialButton btnGenerateKey = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateKey == null) {
        break missingId;
      }

      id = R.id.btnSaveGeneratedKey;
      MaterialButton btnSaveGeneratedKey = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveGeneratedKey == null) {
        break missingId;
      }

      id = R.id.btnSaveInputKey;
      MaterialButton btnSaveInputKey = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveInputKey == null) {
        break missingId;
      }

      id = R.id.btnScanQR;
      MaterialButton btnScanQR = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.btnShowQR;
      MaterialButton btnShowQR = ViewBindings.findChildViewById(rootView, id);
      if (btnShowQR == null) {
        break missingId;
      }

      id = R.id.btnToggleKeyVisibility;
      MaterialButton btnToggleKeyVisibility = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleKeyVisibility == null) {
        break missingId;
      }

      id = R.id.currentKeyCard;
      MaterialCardView currentKeyCard = ViewBindings.findChildViewById(rootView, id);
      if (currentKeyCard == null) {
        break missingId;
      }

      id = R.id.currentKeyQR;
      ImageView currentKeyQR = ViewBindings.findChildViewById(rootView, id);
      if (currentKeyQR == null) {
        break missingId;
      }

      id = R.id.currentKeyText;
      TextView currentKeyText = ViewBindings.findChildViewById(rootView, id);
      if (currentKeyText == null) {
        break missingId;
      }

      id = R.id.deleteKeyCard;
      MaterialCardView deleteKeyCard = ViewBindings.findChildViewById(rootView, id);
      if (deleteKeyCard == null) {
        break missingId;
      }

      id = R.id.generatedKeyContainer;
      LinearLayout generatedKeyContainer = ViewBindings.findChildViewById(rootView, id);
      if (generatedKeyContainer == null) {
        break missingId;
      }

      id = R.id.generatedKeyQR;
      ImageView generatedKeyQR = ViewBindings.findChildViewById(rootView, id);
      if (generatedKeyQR == null) {
        break missingId;
      }

      id = R.id.generatedKeyText;
      TextView generatedKeyText = ViewBindings.findChildViewById(rootView, id);
      if (generatedKeyText == null) {
        break missingId;
      }

      id = R.id.inputKey;
      TextInputEditText inputKey = ViewBindings.findChildViewById(rootView, id);
      if (inputKey == null) {
        break missingId;
      }

      id = R.id.statusDescription;
      TextView statusDescription = ViewBindings.findChildViewById(rootView, id);
      if (statusDescription == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned views, which is what the constructor's
      // non-null parameters rely on.
      return new ActivityKeySetupBinding((CoordinatorLayout) rootView, btnClearChat, btnCopyKey,
          btnDeleteKey, btnGenerateKey, btnSaveGeneratedKey, btnSaveInputKey, btnScanQR, btnShowQR,
          btnToggleKeyVisibility, currentKeyCard, currentKeyQR, currentKeyText, deleteKeyCard,
          generatedKeyContainer, generatedKeyQR, generatedKeyText, inputKey, statusDescription,
          statusIcon, statusTitle, toolbar);
    }
    // getResourceName turns the int id back into a name of the form package:id/entry, for example
    // ending in id/btnCopyKey, so the message names the layout entry instead of a raw number. The
    // local String reuses the label's name, which Java allows because labels and variables live in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
