/*
 * Gives the main screen typed references to its app bar, toolbar, bottom navigation view and call
 * bar, built by inflating R.layout.activity_main and passing the root to bind. The callBar entry
 * is found as a View and handed to ViewCallBarBinding.bind, so this binding owns a nested binding
 * for it. container is not looked up at all: it is the root itself, so container and getRoot
 * return the same object.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.caltevex.mygram.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Nested binding; views inside the call bar are reached through it, not as fields of this class.
   */
  @NonNull
  public final ViewCallBarBinding callBar;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ViewCallBarBinding callBar,
      @NonNull CoordinatorLayout container, @NonNull BottomNavigationView navView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.callBar = callBar;
    this.container = container;
    this.navView = navView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.callBar;
      // Found as a plain View because only ViewCallBarBinding.bind needs its concrete type. An
      // exception thrown inside that call propagates directly and skips the missingId path.
      View callBar = ViewBindings.findChildViewById(rootView, id);
      if (callBar == null) {
        break missingId;
      }
      ViewCallBarBinding binding_callBar = ViewCallBarBinding.bind(callBar);

      // Cast with no lookup, so a root of another class fails here with ClassCastException before
      // nav_view or toolbar are checked.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.nav_view;
      // The field navView is read from the id nav_view; the id is what the layout must contain.
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, appBarLayout, binding_callBar,
          container, navView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
