/*
 * Binds the activity_edit_conference layout to typed fields. inflate builds the view tree and
 * hands its root to bind, which finds twenty-five child views by id and packs them with the root
 * into one object. Container views are bound next to their members rather than through them:
 * chipGroupDays sits beside seven Chip fields, radioGroupSchedule beside three MaterialRadioButton
 * fields, and each TextInputLayout beside a TextInputEditText. Every one of these views is looked
 * up directly from the root. bind either returns a binding with no null field or throws a
 * NullPointerException naming the first id it could not find.
 */
package org.caltevex.mygram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.caltevex.mygram.R;

/**
 * Each public field is final and filled once by the private constructor, so a binding always
 * reflects the view tree it was built from.
 */
public final class ActivityEditConferenceBinding implements ViewBinding {
  /**
   * Only reachable through getRoot; bind casts its argument to CoordinatorLayout, so a differently
   * typed root fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton buttonAddParticipant;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final Chip chipFri;

  /**
   * Bound on its own id; the Chip fields are found from the root by their own ids, not by walking
   * this group.
   */
  @NonNull
  public final ChipGroup chipGroupDays;

  @NonNull
  public final Chip chipMon;

  @NonNull
  public final Chip chipSat;

  @NonNull
  public final Chip chipSun;

  @NonNull
  public final Chip chipThu;

  @NonNull
  public final Chip chipTue;

  @NonNull
  public final Chip chipWed;

  @NonNull
  public final TextInputEditText editTextExpiresAt;

  @NonNull
  public final TextInputEditText editTextScheduleTime;

  @NonNull
  public final TextInputEditText editTextTitle;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ProgressBar progressParticipants;

  @NonNull
  public final MaterialRadioButton radioDaily;

  /**
   * Looked up separately from radioDaily, radioNone and radioWeekly, each of which is resolved
   * from the root by its own id.
   */
  @NonNull
  public final RadioGroup radioGroupSchedule;

  @NonNull
  public final MaterialRadioButton radioNone;

  @NonNull
  public final MaterialRadioButton radioWeekly;

  @NonNull
  public final RecyclerView recyclerViewParticipants;

  @NonNull
  public final TextView textViewError;

  /**
   * This wrapper and editTextExpiresAt are separate fields, each resolved by its own id;
   * tilScheduleTime and tilTitle pair with their edit texts the same way.
   */
  @NonNull
  public final TextInputLayout tilExpiresAt;

  @NonNull
  public final TextInputLayout tilScheduleTime;

  @NonNull
  public final TextInputLayout tilTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that instances exist only after bind has checked every lookup; it assigns its
   * arguments without checks.
   */
  private ActivityEditConferenceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton buttonAddParticipant, @NonNull MaterialButton buttonSave,
      @NonNull Chip chipFri, @NonNull ChipGroup chipGroupDays, @NonNull Chip chipMon,
      @NonNull Chip chipSat, @NonNull Chip chipSun, @NonNull Chip chipThu, @NonNull Chip chipTue,
      @NonNull Chip chipWed, @NonNull TextInputEditText editTextExpiresAt,
      @NonNull TextInputEditText editTextScheduleTime, @NonNull TextInputEditText editTextTitle,
      @NonNull FrameLayout loadingOverlay, @NonNull ProgressBar progressParticipants,
      @NonNull MaterialRadioButton radioDaily, @NonNull RadioGroup radioGroupSchedule,
      @NonNull MaterialRadioButton radioNone, @NonNull MaterialRadioButton radioWeekly,
      @NonNull RecyclerView recyclerViewParticipants, @NonNull TextView textViewError,
      @NonNull TextInputLayout tilExpiresAt, @NonNull TextInputLayout tilScheduleTime,
      @NonNull TextInputLayout tilTitle, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonAddParticipant = buttonAddParticipant;
    this.buttonSave = buttonSave;
    this.chipFri = chipFri;
    this.chipGroupDays = chipGroupDays;
    this.chipMon = chipMon;
    this.chipSat = chipSat;
    this.chipSun = chipSun;
    this.chipThu = chipThu;
    this.chipTue = chipTue;
    this.chipWed = chipWed;
    this.editTextExpiresAt = editTextExpiresAt;
    this.editTextScheduleTime = editTextScheduleTime;
    this.editTextTitle = editTextTitle;
    this.loadingOverlay = loadingOverlay;
    this.progressParticipants = progressParticipants;
    this.radioDaily = radioDaily;
    this.radioGroupSchedule = radioGroupSchedule;
    this.radioNone = radioNone;
    this.radioWeekly = radioWeekly;
    this.recyclerViewParticipants = recyclerViewParticipants;
    this.textViewError = textViewError;
    this.tilExpiresAt = tilExpiresAt;
    this.tilScheduleTime = tilScheduleTime;
    this.tilTitle = tilTitle;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same root object that bind received, as the ViewBinding interface requires.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditConferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters come from no container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds; parent is still passed to inflate so the root can
   * take layout parameters from it.
   */
  @NonNull
  public static ActivityEditConferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflate would otherwise return the parent, while bind needs
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_edit_conference, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs the lookups in a fixed order inside the labeled block: the return runs only when all
   * twenty-five succeed, and any break falls through to the exception below.
   */
  @NonNull
  public static ActivityEditConferenceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Example: if buttonAddParticipant and buttonSave are found but chipFri is not, the break
    // leaves id at R.id.chipFri and the message names it, while chipGroupDays and later ids are
    // never searched.
    missingId: {
      id = R.id.buttonAddParticipant;
      MaterialButton buttonAddParticipant = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddParticipant == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.chipFri;
      Chip chipFri = ViewBindings.findChildViewById(rootView, id);
      if (chipFri == null) {
        break missingId;
      }

      id = R.id.chipGroupDays;
      ChipGroup chipGroupDays = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupDays == null) {
        break missingId;
      }

      id = R.id.chipMon;
      Chip chipMon = ViewBindings.findChildViewById(rootView, id);
      if (chipMon == null) {
        break missingId;
      }

      id = R.id.chipSat;
      Chip chipSat = ViewBindings.findChildViewById(rootView, id);
      if (chipSat == null) {
        break missingId;
      }

      id = R.id.chipSun;
      Chip chipSun = ViewBindings.findChildViewById(rootView, id);
      if (chipSun == null) {
        break missingId;
      }

      id = R.id.chipThu;
      Chip chipThu = ViewBindings.findChildViewById(rootView, id);
      if (chipThu == null) {
        break missingId;
      }

      id = R.id.chipTue;
      Chip chipTue = ViewBindings.findChildViewById(rootView, id);
      if (chipTue == null) {
        break missingId;
      }

      id = R.id.chipWed;
      Chip chipWed = ViewBindings.findChildViewById(rootView, id);
      if (chipWed == null) {
        break missingId;
      }

      id = R.id.editTextExpiresAt;
      TextInputEditText editTextExpiresAt = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpiresAt == null) {
        break missingId;
      }

      id = R.id.editTextScheduleTime;
      TextInputEditText editTextScheduleTime = ViewBindings.findChildViewById(rootView, id);
      if (editTextScheduleTime == null) {
        break missingId;
      }

      id = R.id.editTextTitle;
      TextInputEditText editTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.progressParticipants;
      ProgressBar progressParticipants = ViewBindings.findChildViewById(rootView, id);
      if (progressParticipants == null) {
        break missingId;
      }

      id = R.id.radioDaily;
      MaterialRadioButton radioDaily = ViewBindings.findChildViewById(rootView, id);
      if (radioDaily == null) {
        break missingId;
      }

      id = R.id.radioGroupSchedule;
      RadioGroup radioGroupSchedule = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSchedule == null) {
        break missingId;
      }

      id = R.id.radioNone;
      MaterialRadioButton radioNone = ViewBindings.findChildViewById(rootView, id);
      if (radioNone == null) {
        break missingId;
      }

      id = R.id.radioWeekly;
      MaterialRadioButton radioWeekly = ViewBindings.findChildViewById(rootView, id);
      if (radioWeekly == null) {
        break missingId;
      }

      id = R.id.recyclerViewParticipants;
      RecyclerView recyclerViewParticipants = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewParticipants == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      id = R.id.tilExpiresAt;
      TextInputLayout tilExpiresAt = ViewBindings.findChildViewById(rootView, id);
      if (tilExpiresAt == null) {
        break missingId;
      }

      id = R.id.tilScheduleTime;
      TextInputLayout tilScheduleTime = ViewBindings.findChildViewById(rootView, id);
      if (tilScheduleTime == null) {
        break missingId;
      }

      id = R.id.tilTitle;
      TextInputLayout tilTitle = ViewBindings.findChildViewById(rootView, id);
      if (tilTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Order must match the constructor exactly; the seven Chip arguments, the three radio
      // buttons and the three TextInputEditText values share types, so a swap would compile and
      // silently bind the wrong view.
      return new ActivityEditConferenceBinding((CoordinatorLayout) rootView, buttonAddParticipant,
          buttonSave, chipFri, chipGroupDays, chipMon, chipSat, chipSun, chipThu, chipTue, chipWed,
          editTextExpiresAt, editTextScheduleTime, editTextTitle, loadingOverlay,
          progressParticipants, radioDaily, radioGroupSchedule, radioNone, radioWeekly,
          recyclerViewParticipants, textViewError, tilExpiresAt, tilScheduleTime, tilTitle,
          toolbar);
    }
    // Reached only by a break; id still holds the last id that was tried, and getResourceName
    // converts it to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view surfaces as this NullPointerException rather than as a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
