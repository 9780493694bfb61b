/*
 * Binds the item_backup_contact layout, whose root is a LinearLayout, to its single CheckBox
 * child. inflate creates the tree from the resource and hands it to bind, which throws a
 * NullPointerException naming the id if the CheckBox is absent and otherwise returns a binding
 * holding both views.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class ItemBackupContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxContact;

  /**
   * Only bind calls this, and only after checkboxContact is found, so the field is never null.
   */
  private ItemBackupContactBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxContact) {
    this.rootView = rootView;
    this.checkboxContact = checkboxContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBackupContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and its layout attributes get no
    // parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBackupContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done manually next, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_backup_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single required view, the labeled block has just one exit. A missing checkboxContact
   * breaks to the error path, and a present one reaches the constructor.
   */
  @NonNull
  public static ItemBackupContactBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the required view that is missing.
    int id;
    missingId: {
      id = R.id.checkboxContact;
      CheckBox checkboxContact = ViewBindings.findChildViewById(rootView, id);
      if (checkboxContact == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ItemBackupContactBinding((LinearLayout) rootView, checkboxContact);
    }
    // Resolves the id to its full resource name, so the exception names the missing view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
