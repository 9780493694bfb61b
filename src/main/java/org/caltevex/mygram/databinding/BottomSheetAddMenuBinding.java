/*
 * Gives the add-menu bottom sheet typed references to its two action rows, one for group call and
 * one for QR scanning, both LinearLayouts under a LinearLayout root. inflate inflates
 * R.layout.bottom_sheet_add_menu and hands the root to bind. bind checks action_group_call before
 * action_scan_qr and throws, naming the first that is absent.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class BottomSheetAddMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionGroupCall;

  @NonNull
  public final LinearLayout actionScanQr;

  private BottomSheetAddMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionGroupCall, @NonNull LinearLayout actionScanQr) {
    this.rootView = rootView;
    this.actionGroupCall = actionGroupCall;
    this.actionScanQr = actionScanQr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAddMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAddMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag stays false even when attaching, so bind receives the sheet's
    // root rather than parent.
    View root = inflater.inflate(R.layout.bottom_sheet_add_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAddMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.action_group_call;
      LinearLayout actionGroupCall = ViewBindings.findChildViewById(rootView, id);
      if (actionGroupCall == null) {
        break missingId;
      }

      id = R.id.action_scan_qr;
      LinearLayout actionScanQr = ViewBindings.findChildViewById(rootView, id);
      if (actionScanQr == null) {
        break missingId;
      }

      // Both rows were found; the cast requires the sheet's root to be a LinearLayout, otherwise
      // it throws ClassCastException.
      return new BottomSheetAddMenuBinding((LinearLayout) rootView, actionGroupCall, actionScanQr);
    }
    // The message carries the id's resource name, for example ending in id/action_scan_qr when
    // only that row is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
