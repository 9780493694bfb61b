/*
 * Builds a typed holder for the conference chat layout: inflate loads
 * R.layout.activity_conference_chat and hands its root to bind. bind finds thirteen required child
 * views by ID and passes them, with the root, to the private constructor. Each reference is a
 * public final field set once, so a binding stays tied to one view tree. If any lookup returns
 * null, bind stops at that view and throws a NullPointerException naming its resource, so callers
 * never receive a partly filled binding.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Same shape as the call screen's binding: fields mirror the layout's IDs, and getRoot exposes the
 * CoordinatorLayout root.
 */
public final class ActivityConferenceChatBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton attachButton;

  @NonNull
  public final ImageButton buttonParticipants;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout inputLayout;

  /**
   * messageInput is a Material TextInputEditText; the binding holds the reference only, so reading
   * and clearing its text is left to the caller.
   */
  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final RecyclerView messagesRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageButton replyPreviewClose;

  @NonNull
  public final LinearLayout replyPreviewContainer;

  @NonNull
  public final TextView replyPreviewText;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton voiceButton;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ActivityConferenceChatBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton attachButton, @NonNull ImageButton buttonParticipants,
      @NonNull TextView emptyStateText, @NonNull LinearLayout inputLayout,
      @NonNull TextInputEditText messageInput, @NonNull RecyclerView messagesRecyclerView,
      @NonNull ProgressBar progressBar, @NonNull ImageButton replyPreviewClose,
      @NonNull LinearLayout replyPreviewContainer, @NonNull TextView replyPreviewText,
      @NonNull ImageButton sendButton, @NonNull Toolbar toolbar,
      @NonNull ImageButton voiceButton) {
    this.rootView = rootView;
    this.attachButton = attachButton;
    this.buttonParticipants = buttonParticipants;
    this.emptyStateText = emptyStateText;
    this.inputLayout = inputLayout;
    this.messageInput = messageInput;
    this.messagesRecyclerView = messagesRecyclerView;
    this.progressBar = progressBar;
    this.replyPreviewClose = replyPreviewClose;
    this.replyPreviewContainer = replyPreviewContainer;
    this.replyPreviewText = replyPreviewText;
    this.sendButton = sendButton;
    this.toolbar = toolbar;
    this.voiceButton = voiceButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the caller adds getRoot() to a hierarchy and supplies its
   * layout parameters.
   */
  @NonNull
  public static ActivityConferenceChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConferenceChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for the root's layout parameters; false makes inflate return the
    // layout root, not the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.activity_conference_chat, parent, false);
    // parent must be non-null when attachToParent is true; the view is attached before bind runs,
    // so a failed lookup leaves it in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConferenceChatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup.
    int id;
    // After a break, id holds the last ID tried; if toolbar is missing, the first eleven lookups
    // succeeded and id equals R.id.toolbar.
    missingId: {
      id = R.id.attachButton;
      ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.buttonParticipants;
      ImageButton buttonParticipants = ViewBindings.findChildViewById(rootView, id);
      if (buttonParticipants == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.messageInput;
      TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messagesRecyclerView;
      RecyclerView messagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.replyPreviewClose;
      ImageButton replyPreviewClose = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewClose == null) {
        break missingId;
      }

      id = R.id.replyPreviewContainer;
      LinearLayout replyPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewContainer == null) {
        break missingId;
      }

      id = R.id.replyPreviewText;
      TextView replyPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewText == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      ImageButton voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found; the cast fails with ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new ActivityConferenceChatBinding((CoordinatorLayout) rootView, attachButton,
          buttonParticipants, emptyStateText, inputLayout, messageInput, messagesRecyclerView,
          progressBar, replyPreviewClose, replyPreviewContainer, replyPreviewText, sendButton,
          toolbar, voiceButton);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the view, such as org.caltevex.mygram:id/voiceButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind's @NonNull result true on every path; the exception type matches the
    // null lookup that caused it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
