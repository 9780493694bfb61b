/*
 * Builds a typed handle on the eighteen views of the fragment_seed_phrase layout, whose root must
 * be a ScrollView. The inflate overloads inflate that layout and pass the root to bind, and bind
 * can also wrap an already inflated tree. bind resolves eight buttons, a card, a text input, five
 * linear layouts and three text views by id, in the order the fields are declared. It stops at the
 * first id it cannot find and throws an exception naming that id. Only when every lookup succeeds
 * does it call the private constructor, so each field of a returned binding refers to a real view.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.caltevex.mygram.R;

/** This file is auto-generated; do not modify directly. */
public final class FragmentSeedPhraseBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView. Because the binding also holds references to the child
   * views, keeping it alive keeps the whole inflated tree reachable.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This and the following MaterialButton fields, eight in all, are filled by bind. They never
   * change afterwards, so listeners can be attached through the binding without repeated lookups.
   */
  @NonNull
  public final MaterialButton btnBackToOptions;

  @NonNull
  public final MaterialButton btnExpertNo;

  @NonNull
  public final MaterialButton btnExpertYes;

  @NonNull
  public final MaterialButton btnGenerateNew;

  @NonNull
  public final MaterialButton btnInputExisting;

  @NonNull
  public final MaterialButton btnSaveInput;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final MaterialButton buttonCopy;

  /**
   * Typed as the AndroidX CardView. A layout element of a different class under this id would fail
   * when bind assigns its lookup result.
   */
  @NonNull
  public final CardView cardViewSeedPhrase;

  /**
   * The only editable field in this binding. Text is read from it through the usual EditText API.
   */
  @NonNull
  public final TextInputEditText etSeedInput;

  /**
   * This and the following four LinearLayout fields are separate sections of the layout. The
   * binding only exposes them; it changes no visibility or content itself.
   */
  @NonNull
  public final LinearLayout layoutAutoSuccess;

  @NonNull
  public final LinearLayout layoutDisplaySeed;

  @NonNull
  public final LinearLayout layoutExpertOptions;

  @NonNull
  public final LinearLayout layoutExpertQuestion;

  @NonNull
  public final LinearLayout layoutInputSeed;

  /**
   * The three TextView fields come last in both the field order and bind's lookup order.
   */
  @NonNull
  public final TextView textViewDescription;

  @NonNull
  public final TextView textViewSeedPhrase;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, and called only from bind after all eighteen lookups have returned non-null views.
   * The argument order must match the field order, because every parameter shares a type with its
   * neighbours and a swap would not be caught by the compiler.
   */
  private FragmentSeedPhraseBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnBackToOptions, @NonNull MaterialButton btnExpertNo,
      @NonNull MaterialButton btnExpertYes, @NonNull MaterialButton btnGenerateNew,
      @NonNull MaterialButton btnInputExisting, @NonNull MaterialButton btnSaveInput,
      @NonNull MaterialButton buttonContinue, @NonNull MaterialButton buttonCopy,
      @NonNull CardView cardViewSeedPhrase, @NonNull TextInputEditText etSeedInput,
      @NonNull LinearLayout layoutAutoSuccess, @NonNull LinearLayout layoutDisplaySeed,
      @NonNull LinearLayout layoutExpertOptions, @NonNull LinearLayout layoutExpertQuestion,
      @NonNull LinearLayout layoutInputSeed, @NonNull TextView textViewDescription,
      @NonNull TextView textViewSeedPhrase, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.btnBackToOptions = btnBackToOptions;
    this.btnExpertNo = btnExpertNo;
    this.btnExpertYes = btnExpertYes;
    this.btnGenerateNew = btnGenerateNew;
    this.btnInputExisting = btnInputExisting;
    this.btnSaveInput = btnSaveInput;
    this.buttonContinue = buttonContinue;
    this.buttonCopy = buttonCopy;
    this.cardViewSeedPhrase = cardViewSeedPhrase;
    this.etSeedInput = etSeedInput;
    this.layoutAutoSuccess = layoutAutoSuccess;
    this.layoutDisplaySeed = layoutDisplaySeed;
    this.layoutExpertOptions = layoutExpertOptions;
    this.layoutExpertQuestion = layoutExpertQuestion;
    this.layoutInputSeed = layoutInputSeed;
    this.textViewDescription = textViewDescription;
    this.textViewSeedPhrase = textViewSeedPhrase;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeedPhraseBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. The root then gets no parent-derived layout
    // parameters and must be added to a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeedPhraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while attach stays false. The explicit addView below
    // then performs the attachment, so bind sees the inflated root itself either way. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_seed_phrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSeedPhraseBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup. When a lookup returns null, the break leaves this
    // block with id naming the missing view, and the remaining lookups are skipped.
    missingId: {
      id = R.id.btnBackToOptions;
      MaterialButton btnBackToOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToOptions == null) {
        break missingId;
      }

      id = R.id.btnExpertNo;
      MaterialButton btnExpertNo = ViewBindings.findChildViewById(rootView, id);
      if (btnExpertNo == null) {
        break missingId;
      }

      id = R.id.btnExpertYes;
      MaterialButton btnExpertYes = ViewBindings.findChildViewById(rootView, id);
      if (btnExpertYes == null) {
        break missingId;
      }

      id = R.id.btnGenerateNew;
      MaterialButton btnGenerateNew = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateNew == null) {
        break missingId;
      }

      id = R.id.btnInputExisting;
      MaterialButton btnInputExisting = ViewBindings.findChildViewById(rootView, id);
      if (btnInputExisting == null) {
        break missingId;
      }

      id = R.id.btnSaveInput;
      MaterialButton btnSaveInput = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveInput == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonCopy;
      MaterialButton buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      // The lookup result must be assignable to CardView. A different class registered under this
      // id fails here at runtime even though the id itself is present.
      id = R.id.cardViewSeedPhrase;
      CardView cardViewSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSeedPhrase == null) {
        break missingId;
      }

      id = R.id.etSeedInput;
      TextInputEditText etSeedInput = ViewBindings.findChildViewById(rootView, id);
      if (etSeedInput == null) {
        break missingId;
      }

      id = R.id.layoutAutoSuccess;
      LinearLayout layoutAutoSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoSuccess == null) {
        break missingId;
      }

      id = R.id.layoutDisplaySeed;
      LinearLayout layoutDisplaySeed = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplaySeed == null) {
        break missingId;
      }

      id = R.id.layoutExpertOptions;
      LinearLayout layoutExpertOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutExpertOptions == null) {
        break missingId;
      }

      id = R.id.layoutExpertQuestion;
      LinearLayout layoutExpertQuestion = ViewBindings.findChildViewById(rootView, id);
      if (layoutExpertQuestion == null) {
        break missingId;
      }

      id = R.id.layoutInputSeed;
      LinearLayout layoutInputSeed = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputSeed == null) {
        break missingId;
      }

      id = R.id.textViewDescription;
      TextView textViewDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescription == null) {
        break missingId;
      }

      id = R.id.textViewSeedPhrase;
      TextView textViewSeedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (textViewSeedPhrase == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only when none of the eighteen lookups broke out. The cast requires the given root
      // to be a ScrollView.
      return new FragmentSeedPhraseBinding((ScrollView) rootView, btnBackToOptions, btnExpertNo,
          btnExpertYes, btnGenerateNew, btnInputExisting, btnSaveInput, buttonContinue, buttonCopy,
          cardViewSeedPhrase, etSeedInput, layoutAutoSuccess, layoutDisplaySeed, layoutExpertOptions,
          layoutExpertQuestion, layoutInputSeed, textViewDescription, textViewSeedPhrase,
          textViewTitle);
    }
    // For example, if etSeedInput is missing while the nine views before it were found, id equals
    // R.id.etSeedInput. The message then carries its full resource name, of the form
    // package:id/etSeedInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
