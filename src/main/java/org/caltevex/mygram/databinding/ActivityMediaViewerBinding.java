/*
 * Gives the media viewer screen typed references to its fifteen views, spanning a zoomable image
 * view, a VideoView with its playback controls, a top bar and a loading overlay. The inflate
 * methods inflate R.layout.activity_media_viewer and hand the root to bind, which can also take a
 * root inflated elsewhere. Every id is resolved before the object is built, so an instance always
 * holds both the image and the video views, all non-null. A missing id throws, naming the first
 * absent one in lookup order.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import org.caltevex.mygram.R;

public final class ActivityMediaViewerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView fileNameText;

  /**
   * A PhotoView from the chrisbanes PhotoView library, an ImageView subclass with pinch zoom and
   * pan, rather than a plain ImageView.
   */
  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton saveButton;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final LinearLayout videoControls;

  @NonNull
  public final SeekBar videoSeekBar;

  /**
   * The platform VideoView; the seek bar, time labels and play/pause button are separate fields,
   * and nothing in this class links them to it.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * Private; bind is the only caller and passes views in field declaration order.
   */
  private ActivityMediaViewerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView currentTime,
      @NonNull TextView fileNameText, @NonNull PhotoView imageView,
      @NonNull FrameLayout loadingContainer, @NonNull ProgressBar loadingProgress,
      @NonNull TextView loadingText, @NonNull ImageButton playPauseButton,
      @NonNull ImageButton saveButton, @NonNull LinearLayout topBar, @NonNull TextView totalTime,
      @NonNull FrameLayout videoContainer, @NonNull LinearLayout videoControls,
      @NonNull SeekBar videoSeekBar, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.currentTime = currentTime;
    this.fileNameText = fileNameText;
    this.imageView = imageView;
    this.loadingContainer = loadingContainer;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.playPauseButton = playPauseButton;
    this.saveButton = saveButton;
    this.topBar = topBar;
    this.totalTime = totalTime;
    this.videoContainer = videoContainer;
    this.videoControls = videoControls;
    this.videoSeekBar = videoSeekBar;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent with no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the viewer's root rather than parent.
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_media_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fifteen lookups run in alphabetical order of field name, and the first null ends the search.
   * Example: with videoSeekBar absent, the thirteen lookups before it succeed, id is
   * R.id.videoSeekBar at the break, and videoView is never looked up.
   */
  @NonNull
  public static ActivityMediaViewerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.currentTime;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The lookup's generic return type is taken from this local, so a view of another class
      // under imageView fails with ClassCastException on assignment instead of yielding null.
      PhotoView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.videoControls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      id = R.id.videoSeekBar;
      SeekBar videoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (videoSeekBar == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // All fifteen views are non-null here; the cast still requires the layout root to be a
      // CoordinatorLayout.
      return new ActivityMediaViewerBinding((CoordinatorLayout) rootView, closeButton, currentTime,
          fileNameText, imageView, loadingContainer, loadingProgress, loadingText, playPauseButton,
          saveButton, topBar, totalTime, videoContainer, videoControls, videoSeekBar, videoView);
    }
    // Turns the failing id into its package:id/entry resource name so the message shows which
    // layout entry is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
