/*
 * Finds the seven required views of fragment_group_call_selection under a LinearLayout root and
 * holds them as final references. Both inflate overloads end in bind, which checks the views in a
 * fixed order and stops at the first one that is absent. A binding object therefore exists only
 * when every field is set.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Binding for fragment_group_call_selection: toolbar, search field, selectable contact list and the
 * two action buttons.
 */
public final class FragmentGroupCallSelectionBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCall;

  @NonNull
  public final MaterialButton buttonCreateConference;

  /**
   * Typed as TextInputEditText, so if a view of a plainer type carries this id, the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText editTextSearch;

  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final RecyclerView recyclerViewContacts;

  @NonNull
  public final TextView textViewSelectedCount;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so bind is the only way to build an instance, and only after all seven lookups have
   * succeeded.
   */
  private FragmentGroupCallSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCall, @NonNull MaterialButton buttonCreateConference,
      @NonNull TextInputEditText editTextSearch, @NonNull LinearLayout emptyStateLayout,
      @NonNull RecyclerView recyclerViewContacts, @NonNull TextView textViewSelectedCount,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonCall = buttonCall;
    this.buttonCreateConference = buttonCreateConference;
    this.editTextSearch = editTextSearch;
    this.emptyStateLayout = emptyStateLayout;
    this.recyclerViewContacts = recyclerViewContacts;
    this.textViewSelectedCount = textViewSelectedCount;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupCallSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from its layout_ attributes. A
    // container that adds it later supplies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupCallSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_group_call_selection, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupCallSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so when one returns null the break leaves id holding that
    // view's id. The lookups after it are skipped, so only the first absence is reported.
    missingId: {
      // Checked in field order, from buttonCall first to toolbar last. If both editTextSearch and
      // toolbar are absent, only editTextSearch is named.
      id = R.id.buttonCall;
      MaterialButton buttonCall = ViewBindings.findChildViewById(rootView, id);
      if (buttonCall == null) {
        break missingId;
      }

      id = R.id.buttonCreateConference;
      MaterialButton buttonCreateConference = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateConference == null) {
        break missingId;
      }

      id = R.id.editTextSearch;
      TextInputEditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewContacts;
      RecyclerView recyclerViewContacts = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContacts == null) {
        break missingId;
      }

      id = R.id.textViewSelectedCount;
      TextView textViewSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The lookup searches rootView's children and their descendants, so an id carried only by
      // the root itself does not count.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentGroupCallSelectionBinding((LinearLayout) rootView, buttonCall,
          buttonCreateConference, editTextSearch, emptyStateLayout, recyclerViewContacts,
          textViewSelectedCount, toolbar);
    }
    // getResourceName gives the full package:id/name form, for example ending in id/toolbar when
    // the toolbar is missing, and the NullPointerException carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
