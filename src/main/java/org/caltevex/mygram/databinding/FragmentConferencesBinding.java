/*
 * Holds the views of the fragment_conferences layout under a ConstraintLayout root: a
 * RecyclerView, a SwipeRefreshLayout, a ProgressBar, separate empty and error LinearLayouts, a
 * retry Button and two TextViews. inflate turns R.layout.fragment_conferences into a view tree and
 * hands its root to bind. bind finds all eight views in field order and builds the binding, or
 * throws a NullPointerException naming the first id not found. The class only holds references;
 * showing one state and hiding the others is left to its caller.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class FragmentConferencesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonRetry;

  /**
   * emptyStateLayout, errorStateLayout and progressBar are separate views. The binding sets no
   * visibility, so each keeps what the layout gives it until the caller changes it.
   */
  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final LinearLayout errorStateLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewConferences;

  /**
   * Kept apart from progressBar, so a caller has two distinct progress indicators to control: this
   * one's own refresh spinner and the standalone bar.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The binding writes no text into textViewError or textViewFailedServers; both start with
   * whatever the layout defines.
   */
  @NonNull
  public final TextView textViewError;

  @NonNull
  public final TextView textViewFailedServers;

  private FragmentConferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonRetry, @NonNull LinearLayout emptyStateLayout,
      @NonNull LinearLayout errorStateLayout, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewConferences,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView textViewError,
      @NonNull TextView textViewFailedServers) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
    this.emptyStateLayout = emptyStateLayout;
    this.errorStateLayout = errorStateLayout;
    this.progressBar = progressBar;
    this.recyclerViewConferences = recyclerViewConferences;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.textViewError = textViewError;
    this.textViewFailedServers = textViewFailedServers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root, not parent; the manual addView below requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_conferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConferencesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With eight lookups in a row, a layout lacking only textViewError passes the first six,
    // breaks with id set to R.id.textViewError, and never looks up textViewFailedServers.
    missingId: {
      id = R.id.buttonRetry;
      Button buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.errorStateLayout;
      LinearLayout errorStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorStateLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewConferences;
      RecyclerView recyclerViewConferences = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewConferences == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.textViewFailedServers;
      TextView textViewFailedServers = ViewBindings.findChildViewById(rootView, id);
      if (textViewFailedServers == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // eight lookups succeed.
      return new FragmentConferencesBinding((ConstraintLayout) rootView, buttonRetry,
          emptyStateLayout, errorStateLayout, progressBar, recyclerViewConferences,
          swipeRefreshLayout, textViewError, textViewFailedServers);
    }
    // Reached only by a break, so id is always the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
