/*
 * Binds the activity_contact_chat layout to typed fields. inflate builds the view tree and passes
 * its root to bind, which looks up twenty-two child views by id. bind then wraps those views and
 * the root in one object whose fields never change after construction. Instances come only from
 * the private constructor, which bind reaches after every lookup succeeds, so a returned binding
 * never holds a null view. If any lookup fails, bind stops at the first missing id and throws a
 * NullPointerException that names it. The callBar entry differs from the others: its view is
 * handed to ViewCallBarBinding.bind, and the nested binding is stored instead of the raw view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/**
 * Holds one final reference per required view; all are set once in the constructor and are read
 * directly by callers instead of through getters.
 */
public final class ActivityContactChatBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it receives to
   * CoordinatorLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton addContactButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageButton attachButton;

  /**
   * A nested binding rather than a View, so the included view's children are reached through this
   * object's own fields.
   */
  @NonNull
  public final ViewCallBarBinding callBar;

  @NonNull
  public final ImageButton callButton;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final LinearLayout encryptionWarningBanner;

  @NonNull
  public final LinearLayout inputLayout;

  @NonNull
  public final ImageView keyStatusIcon;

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
  public final TextView replyPreviewSender;

  @NonNull
  public final TextView replyPreviewText;

  @NonNull
  public final FloatingActionButton scrollToBottomButton;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final TextView setupKeyButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ImageButton voiceButton;

  @NonNull
  public final TextView warningText;

  /**
   * Private so that only bind, after every lookup has returned non-null, can create an instance;
   * it stores its arguments without further checks.
   */
  private ActivityContactChatBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addContactButton, @NonNull AppBarLayout appBarLayout,
      @NonNull ImageButton attachButton, @NonNull ViewCallBarBinding callBar,
      @NonNull ImageButton callButton, @NonNull TextView emptyStateText,
      @NonNull LinearLayout encryptionWarningBanner, @NonNull LinearLayout inputLayout,
      @NonNull ImageView keyStatusIcon, @NonNull TextInputEditText messageInput,
      @NonNull RecyclerView messagesRecyclerView, @NonNull ProgressBar progressBar,
      @NonNull ImageButton replyPreviewClose, @NonNull LinearLayout replyPreviewContainer,
      @NonNull TextView replyPreviewSender, @NonNull TextView replyPreviewText,
      @NonNull FloatingActionButton scrollToBottomButton, @NonNull ImageButton sendButton,
      @NonNull TextView setupKeyButton, @NonNull MaterialToolbar toolbar,
      @NonNull ImageButton voiceButton, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.addContactButton = addContactButton;
    this.appBarLayout = appBarLayout;
    this.attachButton = attachButton;
    this.callBar = callBar;
    this.callButton = callButton;
    this.emptyStateText = emptyStateText;
    this.encryptionWarningBanner = encryptionWarningBanner;
    this.inputLayout = inputLayout;
    this.keyStatusIcon = keyStatusIcon;
    this.messageInput = messageInput;
    this.messagesRecyclerView = messagesRecyclerView;
    this.progressBar = progressBar;
    this.replyPreviewClose = replyPreviewClose;
    this.replyPreviewContainer = replyPreviewContainer;
    this.replyPreviewSender = replyPreviewSender;
    this.replyPreviewText = replyPreviewText;
    this.scrollToBottomButton = scrollToBottomButton;
    this.sendButton = sendButton;
    this.setupKeyButton = setupKeyButton;
    this.toolbar = toolbar;
    this.voiceButton = voiceButton;
    this.warningText = warningText;
  }

  /**
   * Satisfies ViewBinding by returning the exact root object that was passed to bind.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root takes no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds; passing parent to inflate lets the root take layout
   * parameters from it even though attaching happens separately.
   */
  @NonNull
  public static ActivityContactChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because inflate would otherwise return the parent, and
    // bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.activity_contact_chat, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException before
      // any binding is made.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in a fixed order inside the labeled block: reaching the return means every
   * view was found, and any break skips to the exception after the block.
   */
  @NonNull
  public static ActivityContactChatBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Example: if addContactButton, appBarLayout and attachButton are found but callBar is not,
    // the break leaves id at R.id.callBar, so the message names callBar and no later id is
    // searched.
    missingId: {
      id = R.id.addContactButton;
      ImageButton addContactButton = ViewBindings.findChildViewById(rootView, id);
      if (addContactButton == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.attachButton;
      ImageButton attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.callBar;
      View callBar = ViewBindings.findChildViewById(rootView, id);
      if (callBar == null) {
        break missingId;
      }
      // Called only after the null check, so ViewCallBarBinding.bind never receives null; any
      // exception thrown inside it comes from that class, not from this block.
      ViewCallBarBinding callBarBinding = ViewCallBarBinding.bind(callBar);

      id = R.id.callButton;
      ImageButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.encryptionWarningBanner;
      LinearLayout encryptionWarningBanner = ViewBindings.findChildViewById(rootView, id);
      if (encryptionWarningBanner == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      LinearLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.keyStatusIcon;
      ImageView keyStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (keyStatusIcon == null) {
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

      id = R.id.replyPreviewSender;
      TextView replyPreviewSender = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewSender == null) {
        break missingId;
      }

      id = R.id.replyPreviewText;
      TextView replyPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewText == null) {
        break missingId;
      }

      id = R.id.scrollToBottomButton;
      FloatingActionButton scrollToBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (scrollToBottomButton == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.setupKeyButton;
      TextView setupKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (setupKeyButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      ImageButton voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; many neighbours share a type,
      // such as replyPreviewSender and replyPreviewText, so a swap would still compile and bind
      // the wrong view.
      return new ActivityContactChatBinding((CoordinatorLayout) rootView, addContactButton,
          appBarLayout, attachButton, callBarBinding, callButton, emptyStateText,
          encryptionWarningBanner, inputLayout, keyStatusIcon, messageInput, messagesRecyclerView,
          progressBar, replyPreviewClose, replyPreviewContainer, replyPreviewSender,
          replyPreviewText, scrollToBottomButton, sendButton, setupKeyButton, toolbar, voiceButton,
          warningText);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a custom type, when the layout lacks a required
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
