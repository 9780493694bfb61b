// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): an ImageView that zooms
// with a pinch (1x to 3x) or a double tap, and reports single taps on the photo.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Unlike PhotoView, which zooms through its image matrix, lets a zoomed photo be dragged and steps
 * double taps through a medium scale, this stub scales the whole view about the touch point, never
 * pans, and double taps jump between 1x and 3x.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private OnPhotoTapListener photoTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null || getDrawable() == null) return true;
                RectF shown = new RectF(getDrawable().getBounds());
                getImageMatrix().mapRect(shown);
                if (shown.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoView.this,
                            (e.getX() - shown.left) / shown.width(), (e.getY() - shown.top) / shown.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScaleX() > 1f ? 1f : MAX_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float clamped = Math.max(1f, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(clamped);
        setScaleY(clamped);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }
}
