/*
 * Lets the user create a new group or edit an existing one: title, expiry date, an optional daily
 * or weekly schedule, and a participant list. The mode depends on whether the launching intent
 * carries a serialized ConferenceInfo. Picked dates and times live in two Calendar fields and the
 * selected weekday in selectedDayOfWeek. save() turns these into UTC ISO-8601 and "HH:mm" strings
 * and passes them to the view model. Observers on the view model's flows drive the loading, error
 * and participant views, and finish the activity with RESULT_OK once saving succeeds.
 */
package org.caltevex.mygram.ui.conference

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.caltevex.mygram.R
import org.caltevex.mygram.databinding.ActivityEditConferenceBinding
import org.caltevex.mygram.domain.model.ConferenceInfo

@AndroidEntryPoint
class EditConferenceActivity : Hilt_EditConferenceActivity() {

    private val viewModel: EditConferenceViewModel by viewModels()
    private lateinit var binding: ActivityEditConferenceBinding
    private lateinit var participantAdapter: ParticipantAdapter
    /**
     * Null in create mode; assigned once in onCreate from the intent before any setup runs.
     */
    private var conference: ConferenceInfo? = null

    /**
     * Recomputed on each read, so it is only meaningful after onCreate assigns conference; the
     * toolbar title, save button label and success message all depend on it.
     */
    private val isEditMode get() = conference != null

    /**
     * Defaults to now plus 30 days, keeping the current time of day. In create mode the expiry
     * field is hidden, so this default is what save() sends.
     */
    private val expiresCalendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 30)
    }
    /**
     * Today at 10:00 in the device zone; only hour and minute are ever formatted or sent.
     */
    private val scheduleTimeCalendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 10)
        set(Calendar.MINUTE, 0)
    }
    /**
     * Uses 0 for Sunday through 6 for Saturday, matching selectDayChip rather than
     * Calendar.DAY_OF_WEEK, where Sunday is 1.
     */
    private var selectedDayOfWeek = 1 // Monday

    private val displayDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val displayTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Expiry is sent in UTC with no zone suffix. For example, 31.03 at 01:00 picked in a UTC+3
     * zone is sent as the previous day at 22:00:00.
     */
    private val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Parses and formats in the device zone, the same zone as scheduleTimeCalendar, so an hour
     * such as 18 round-trips unchanged.
     */
    private val apiTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditConferenceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The safe cast yields null both when the extra is absent and when it has another type,
        // and either case selects create mode.
        conference = intent.getSerializableExtra(EXTRA_CONFERENCE) as? ConferenceInfo

        // Listeners and observers are attached before populateEditData, so the radio and chip
        // changes it makes update visibility and selectedDayOfWeek, and loaded participants reach
        // the adapter.
        setupToolbar()
        setupParticipants()
        setupScheduleControls()
        setupDatePickers()
        setupSaveButton()
        setupObservers()

        if (isEditMode) {
            populateEditData()
            updateExpiresDisplay()
        } else {
            loadInitialParticipants()
            binding.tilExpiresAt.visibility = View.GONE
        }
        // Runs in both modes so the time field always shows the calendar's current hour and
        // minute.
        updateScheduleTimeDisplay()
    }

    private fun setupToolbar() {
        binding.toolbar.title = if (isEditMode) "Редактировать группу" else "Новая группа"
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupParticipants() {
        participantAdapter = ParticipantAdapter { publicKey ->
            viewModel.removeParticipant(publicKey)
        }
        binding.recyclerViewParticipants.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewParticipants.adapter = participantAdapter

        binding.buttonAddParticipant.setOnClickListener {
            showAddParticipantDialog()
        }
    }

    private fun setupScheduleControls() {
        binding.radioGroupSchedule.setOnCheckedChangeListener { _, checkedId ->
            val showSchedule = checkedId != R.id.radioNone
            binding.tilScheduleTime.visibility = if (showSchedule) View.VISIBLE else View.GONE
            binding.chipGroupDays.visibility = if (checkedId == R.id.radioWeekly) View.VISIBLE else View.GONE
        }

        binding.chipGroupDays.setOnCheckedStateChangeListener { group, checkedIds ->
            if (checkedIds.isNotEmpty()) {
                // Only the first checked id is used. A chip with a missing or non-numeric tag sets
                // the day to 0. An empty selection leaves the previous day unchanged.
                val checkedChip = group.findViewById<Chip>(checkedIds.first())
                selectedDayOfWeek = checkedChip?.tag?.toString()?.toIntOrNull() ?: 0
            }
        }

        // Default to Monday
        binding.chipMon.isChecked = true
    }

    private fun setupDatePickers() {
        binding.editTextExpiresAt.setOnClickListener { showDatePicker() }
        binding.tilExpiresAt.setEndIconOnClickListener { showDatePicker() }

        binding.editTextScheduleTime.setOnClickListener { showTimePicker() }
        binding.tilScheduleTime.setEndIconOnClickListener { showTimePicker() }
    }

    private fun showDatePicker() {
        val datePickerDialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                expiresCalendar.set(year, month, dayOfMonth)
                updateExpiresDisplay()
            },
            expiresCalendar.get(Calendar.YEAR),
            expiresCalendar.get(Calendar.MONTH),
            expiresCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Stops new selections before today; the dialog opens on the calendar's current date.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    private fun showTimePicker() {
        // The final true argument requests a 24-hour picker, which matches the "HH:mm" formats.
        val timePickerDialog = TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                scheduleTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                scheduleTimeCalendar.set(Calendar.MINUTE, minute)
                updateScheduleTimeDisplay()
            },
            scheduleTimeCalendar.get(Calendar.HOUR_OF_DAY),
            scheduleTimeCalendar.get(Calendar.MINUTE),
            true
        )
        timePickerDialog.show()
    }

    private fun updateExpiresDisplay() {
        binding.editTextExpiresAt.setText(displayDateFormat.format(expiresCalendar.time))
    }

    private fun updateScheduleTimeDisplay() {
        binding.editTextScheduleTime.setText(displayTimeFormat.format(scheduleTimeCalendar.time))
    }

    private fun setupSaveButton() {
        binding.buttonSave.text = if (isEditMode) "Сохранить" else "Создать"
        binding.buttonSave.setOnClickListener { save() }
    }

    private fun setupObservers() {
        // launchIn(lifecycleScope) keeps each collector running until the activity is destroyed,
        // including while it is stopped.
        viewModel.participants
            .onEach { participantAdapter.submitList(it) }
            .launchIn(lifecycleScope)

        viewModel.isLoading
            .onEach { isLoading ->
                binding.loadingOverlay.visibility = if (isLoading) View.VISIBLE else View.GONE
                // Disabling save during loading keeps a second request from being sent while one
                // is pending.
                binding.buttonSave.isEnabled = !isLoading
            }
            .launchIn(lifecycleScope)

        viewModel.isLoadingParticipants
            .onEach { isLoading ->
                binding.progressParticipants.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
            .launchIn(lifecycleScope)

        viewModel.error
            .onEach { error ->
                if (error != null) {
                    binding.textViewError.text = error
                    binding.textViewError.visibility = View.VISIBLE
                } else {
                    binding.textViewError.visibility = View.GONE
                }
            }
            .launchIn(lifecycleScope)

        // Only a true value acts. setResult comes before finish so the caller receives RESULT_OK.
        viewModel.saveSuccess
            .onEach { success ->
                if (success) {
                    val message = if (isEditMode) "Группа обновлена" else "Группа создана"
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun populateEditData() {
        val conf = conference ?: return

        binding.editTextTitle.setText(conf.title ?: "")

        // Parse expires_at
        try {
            // A parse exception or null result keeps the default expiry of now plus 30 days.
            val date = iso8601Format.parse(conf.expiresAt)
            if (date != null) {
                expiresCalendar.time = date
            }
        } catch (_: Exception) {}
        updateExpiresDisplay()

        // Parse schedule
        val schedule = conf.schedule
        if (schedule != null) {
            // An unrecognised type is treated as no schedule.
            when (schedule.type) {
                "daily" -> binding.radioDaily.isChecked = true
                "weekly" -> {
                    binding.radioWeekly.isChecked = true
                    selectedDayOfWeek = schedule.dayOfWeek
                    // Checking the chip fires the chip-group listener, which overwrites
                    // selectedDayOfWeek with the value parsed from that chip's tag.
                    selectDayChip(schedule.dayOfWeek)
                }
                else -> binding.radioNone.isChecked = true
            }
            if (schedule.time.isNotEmpty()) {
                try {
                    // "18:45" parses to 18:45 on the epoch day. Only the hour and minute are
                    // copied, so the calendar keeps today's date.
                    val time = apiTimeFormat.parse(schedule.time)
                    if (time != null) {
                        val tempCal = Calendar.getInstance()
                        tempCal.time = time
                        scheduleTimeCalendar.set(Calendar.HOUR_OF_DAY, tempCal.get(Calendar.HOUR_OF_DAY))
                        scheduleTimeCalendar.set(Calendar.MINUTE, tempCal.get(Calendar.MINUTE))
                        updateScheduleTimeDisplay()
                    }
                } catch (_: Exception) {}
            }
        }

        // Load participants
        viewModel.loadParticipants(conf.uuid)
    }

    private fun loadInitialParticipants() {
        val keys = intent.getStringArrayListExtra(EXTRA_INITIAL_PARTICIPANT_KEYS)
        val names = intent.getStringArrayListExtra(EXTRA_INITIAL_PARTICIPANT_NAMES)
        // Both lists must exist and have equal sizes, otherwise no initial participants are set;
        // zip pairs them by index.
        if (keys != null && names != null && keys.size == names.size) {
            val participants = keys.zip(names).map { (key, name) ->
                ParticipantItem(key, name)
            }
            viewModel.setInitialParticipants(participants)
        }
    }

    private fun selectDayChip(dayOfWeek: Int) {
        val chipId = when (dayOfWeek) {
            0 -> R.id.chipSun
            1 -> R.id.chipMon
            2 -> R.id.chipTue
            3 -> R.id.chipWed
            4 -> R.id.chipThu
            5 -> R.id.chipFri
            6 -> R.id.chipSat
            else -> R.id.chipMon
        }
        // Like setting isChecked, check() triggers the state-change listener registered in
        // setupScheduleControls.
        binding.chipGroupDays.check(chipId)
    }

    private fun showAddParticipantDialog() {
        val contacts = viewModel.getAvailableContacts()
        if (contacts.isEmpty()) {
            Toast.makeText(this, "Нет доступных контактов для добавления", Toast.LENGTH_SHORT).show()
            return
        }

        // Names keep the order of contacts, so index which in the dialog and index i below refer
        // to the same contact.
        val names = contacts.map { it.name }.toTypedArray()
        // Starts all unchecked. The multi-choice callback records toggles, and "Добавить" adds
        // every checked contact in list order.
        val checked = BooleanArray(names.size)

        MaterialAlertDialogBuilder(this)
            .setTitle("Выберите участников")
            .setMultiChoiceItems(names, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("Добавить") { _, _ ->
                for (i in checked.indices) {
                    if (checked[i]) {
                        viewModel.addParticipant(contacts[i])
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun save() {
        // A blank or whitespace-only title becomes null.
        val title = binding.editTextTitle.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val expiresAt = iso8601Format.format(expiresCalendar.time)

        // Both the "none" radio and no checked radio give a null schedule type, which also nulls
        // the time and weekday.
        val scheduleType = when (binding.radioGroupSchedule.checkedRadioButtonId) {
            R.id.radioDaily -> "daily"
            R.id.radioWeekly -> "weekly"
            else -> null
        }
        val scheduleTime = if (scheduleType != null) {
            apiTimeFormat.format(scheduleTimeCalendar.time)
        } else null
        // A daily schedule sends a time but a null weekday; a weekly one sends both.
        val dayOfWeek = if (scheduleType == "weekly") selectedDayOfWeek else null

        if (isEditMode) {
            // conference is non-null here because isEditMode was just checked.
            viewModel.updateConference(
                uuid = conference!!.uuid,
                title = title,
                expiresAt = expiresAt,
                scheduleType = scheduleType,
                scheduleTime = scheduleTime,
                scheduleDayOfWeek = dayOfWeek
            )
        } else {
            viewModel.createConference(
                title = title,
                expiresAt = expiresAt,
                scheduleType = scheduleType,
                scheduleTime = scheduleTime,
                scheduleDayOfWeek = dayOfWeek
            )
        }
    }

    /**
     * Intent extra keys that callers use to pass an existing conference or the initial participant
     * keys and names.
     */
    companion object {
        const val EXTRA_CONFERENCE = "extra_conference"
        const val EXTRA_INITIAL_PARTICIPANT_KEYS = "extra_initial_participant_keys"
        const val EXTRA_INITIAL_PARTICIPANT_NAMES = "extra_initial_participant_names"
    }
}
