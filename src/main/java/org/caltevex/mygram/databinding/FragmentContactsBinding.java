package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

/**
 * Binding for fragment_contacts, the contact list page: the list and the empty state that
 * replaces it.
 */
public final class FragmentContactsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final RecyclerView recyclerViewContacts;

  /**
   * Only bind calls this, after every view was found, so no field is ever null.
   */
  private FragmentContactsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout emptyStateLayout, @NonNull RecyclerView recyclerViewContacts) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.recyclerViewContacts = recyclerViewContacts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
    // attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactsBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id is reported
    // below.
    int id;
    missingId: {
      id = R.id.emptyStateLayout;
      // findChildViewById searches below rootView only; the root's own id never matches.
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewContacts;
      RecyclerView recyclerViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContacts == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentContactsBinding((ConstraintLayout) rootView, emptyStateLayout,
          recyclerViewContacts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is named, so restoring it may reveal the next one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
