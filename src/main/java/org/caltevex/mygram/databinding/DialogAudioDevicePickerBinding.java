/*
 * Holds typed references to the two views of the dialog_audio_device_picker layout, a LinearLayout
 * container and a title TextView, under a LinearLayout root. inflate builds the views and passes
 * the root to bind. bind finds both children by id and throws, naming the first one that is
 * absent.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class DialogAudioDevicePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceListContainer;

  @NonNull
  public final TextView titleText;

  private DialogAudioDevicePickerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deviceListContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.deviceListContainer = deviceListContainer;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAudioDevicePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAudioDevicePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent without attaching lets the parent build the root's LayoutParams. Attaching
    // follows only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_audio_device_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAudioDevicePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // deviceListContainer is checked before titleText, so if both are absent the message names
    // deviceListContainer.
    missingId: {
      id = R.id.deviceListContainer;
      LinearLayout deviceListContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceListContainer == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException instead of the missing-view error.
      return new DialogAudioDevicePickerBinding((LinearLayout) rootView, deviceListContainer,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
