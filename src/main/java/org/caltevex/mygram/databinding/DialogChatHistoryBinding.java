/*
 * Holds typed references to the nine views of the dialog_chat_history layout under a
 * ConstraintLayout root: a CardView, a RecyclerView, two TextViews, an ImageButton, two
 * LinearLayouts and two plain Views. Both inflate overloads end in bind. bind looks up each child
 * by id in field order and either throws for the first absent one or constructs the binding with
 * all nine found.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.caltevex.mygram.R;

public final class DialogChatHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView chatContainer;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Typed only as View, so any widget class under this id is accepted without a cast failing.
   */
  @NonNull
  public final View dragHandle;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final LinearLayout header;

  /**
   * The binding only hands over this RecyclerView and sets neither an adapter nor a layout manager
   * on it, so it shows no items until the caller supplies both.
   */
  @NonNull
  public final RecyclerView messagesRecyclerView;

  @NonNull
  public final View overlay;

  /**
   * Private, so bind is the only path that creates an instance, and only after every argument was
   * found non-null.
   */
  private DialogChatHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView chatContainer, @NonNull TextView chatTitle,
      @NonNull ImageButton closeButton, @NonNull View dragHandle, @NonNull TextView emptyState,
      @NonNull LinearLayout footer, @NonNull LinearLayout header,
      @NonNull RecyclerView messagesRecyclerView, @NonNull View overlay) {
    this.rootView = rootView;
    this.chatContainer = chatContainer;
    this.chatTitle = chatTitle;
    this.closeButton = closeButton;
    this.dragHandle = dragHandle;
    this.emptyState = emptyState;
    this.footer = footer;
    this.header = header;
    this.messagesRecyclerView = messagesRecyclerView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, layout attributes on the root in XML
   * are not converted to LayoutParams.
   */
  @NonNull
  public static DialogChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChatHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching keeps LayoutParams suited to that parent.
    // Attachment follows only when attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_chat_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChatHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first lookup that returns null breaks out of this block with id still holding the id it
    // searched for. For example, if only overlay is absent, the first eight lookups succeed and
    // the error names the overlay id.
    missingId: {
      id = R.id.chatContainer;
      CardView chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.chatTitle;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dragHandle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.messagesRecyclerView;
      RecyclerView messagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; otherwise ClassCastException
      // is thrown.
      return new DialogChatHistoryBinding((ConstraintLayout) rootView, chatContainer, chatTitle,
          closeButton, dragHandle, emptyState, footer, header, messagesRecyclerView, overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
