/*
 * Gives the QR scanner screen typed references to a DecoratedBarcodeView from the ZXing Android
 * Embedded library and to a bottom bar with close, gallery and paste buttons, all under a
 * ConstraintLayout root. Instances come only from bind, reached directly or through inflate on
 * R.layout.activity_qr_scanner. bind throws before construction if any of its five ids is missing.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.caltevex.mygram.R;

public final class ActivityQrScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the camera preview and viewfinder; nothing in this class starts or pauses it.
   */
  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final MaterialButton btnGallery;

  @NonNull
  public final MaterialButton btnPaste;

  private ActivityQrScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull DecoratedBarcodeView barcodeScanner, @NonNull LinearLayout bottomBar,
      @NonNull ImageButton btnClose, @NonNull MaterialButton btnGallery,
      @NonNull MaterialButton btnPaste) {
    this.rootView = rootView;
    this.barcodeScanner = barcodeScanner;
    this.bottomBar = bottomBar;
    this.btnClose = btnClose;
    this.btnGallery = btnGallery;
    this.btnPaste = btnPaste;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false regardless of attachToParent so the inflater returns the scanner root,
    // which bind then casts. The later addView needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are snake_case, such as btn_close, while fields are camelCase; only the ids must match the
   * layout. Lookups follow this order, so a layout missing both btn_gallery and btn_paste reports
   * btn_gallery.
   */
  @NonNull
  public static ActivityQrScannerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      MaterialButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      // Casting to ConstraintLayout means a root of another class fails here with
      // ClassCastException, after all five lookups have passed.
      return new ActivityQrScannerBinding((ConstraintLayout) rootView, barcodeScanner, bottomBar,
          btnClose, btnGallery, btnPaste);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
