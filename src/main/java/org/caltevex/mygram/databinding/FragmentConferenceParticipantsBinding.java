/*
 * Binds the fragment_conference_participants layout, whose LinearLayout root holds one required
 * RecyclerView. inflate builds the tree and passes the root to bind, which either returns a
 * binding holding both views or throws a NullPointerException naming the missing id.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class FragmentConferenceParticipantsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewParticipants;

  private FragmentConferenceParticipantsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewParticipants) {
    this.rootView = rootView;
    this.recyclerViewParticipants = recyclerViewParticipants;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConferenceParticipantsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConferenceParticipantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned unattached, and parent only supplies layout parameters;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_conference_participants, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConferenceParticipantsBinding bind(@NonNull View rootView) {
    // With only one view to find there is no labeled block: the error is raised right where the
    // lookup fails, and id never changes.
    int id = R.id.recyclerViewParticipants;
    RecyclerView recyclerViewParticipants = ViewBindings.findChildViewById(rootView, id);
    if (recyclerViewParticipants == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a LinearLayout, even when the
    // RecyclerView was found.
    return new FragmentConferenceParticipantsBinding((LinearLayout) rootView,
        recyclerViewParticipants);
  }
}
