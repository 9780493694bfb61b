/*
 * Wraps the fragment_contact_server_priority layout: a CoordinatorLayout root holding a Toolbar, a
 * RecyclerView, a reset MaterialButton, an empty-state TextView and a ProgressBar. inflate builds
 * the tree and passes it to bind, which looks up the five views in order. bind returns a binding
 * only when all five are found; otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import org.caltevex.mygram.R;

public final class FragmentContactServerPriorityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnResetToDefault;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewServers;

  /**
   * This is the androidx.appcompat Toolbar, not android.widget.Toolbar. findChildViewById returns
   * a generic type, so if the layout uses another class the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private FragmentContactServerPriorityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnResetToDefault, @NonNull TextView emptyState,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewServers,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnResetToDefault = btnResetToDefault;
    this.emptyState = emptyState;
    this.progressBar = progressBar;
    this.recyclerViewServers = recyclerViewServers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactServerPriorityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactServerPriorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the CoordinatorLayout root that bind expects;
    // parent only lends layout parameters here.
    View root = inflater.inflate(R.layout.fragment_contact_server_priority, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactServerPriorityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null result at any step jumps straight to the error path with id still set to that step's
    // resource, so later views are never looked up.
    missingId: {
      id = R.id.btnResetToDefault;
      MaterialButton btnResetToDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnResetToDefault == null) {
        break missingId;
      }

      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewServers;
      RecyclerView recyclerViewServers = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewServers == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout.
      return new FragmentContactServerPriorityBinding((CoordinatorLayout) rootView,
          btnResetToDefault, emptyState, progressBar, recyclerViewServers, toolbar);
    }
    // getResourceName gives the full package:type/entry name of the id that failed, which the
    // exception message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
