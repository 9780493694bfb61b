// Stand-in for PhotoView's OnPhotoTapListener (PhotoView is not served): told where a tap hit the photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place within the shown photo, from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
