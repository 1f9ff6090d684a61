/*
 * Form that edits one class slot, held in the slot field, and writes it back through
 * ScheduleActions together with its hour reminders. onCreateView takes the slot from saved state,
 * else from the "Horario" argument, else builds a new one, and fills the views from it. The
 * subject and time pickers write straight into the slot and redraw through showFields, while
 * weekday, week and room are read from their views only in save. Saving validates the fields,
 * inserts or updates the slot, replaces the reminder alarms and then leaves the screen through the
 * activity's handleBack.
 */
package app.schedule2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import agenda.AlarmScheduler;
import agenda.HourNotificationScheduler;
import agenda.ScheduleActions;

import app.database.DisciplinaDao;
import app.util.AlternatingWeeks;
import app.util.CalendarDate;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DateTimePicker;
import app.util.ReminderListController;
import app.util.UiUtils;

import callbacks.ActivityCallback;
import listeners.ClickListener;

import model.ClassSlot;
import model.Subject;
import model.TimeOfDay;

import java.util.List;

/**
 * Form to add, edit or duplicate a class slot. Arguments: "Horario" (a ClassSlot, code "" when
 * new) or "HorTipoSemana" (week of a new slot).
 */
public class EditScheduleFragment extends Fragment {

    private static final Integer[] REMINDER_PRESETS = {0, 5, 10, 15, 30, 60};

    private Context context;
    private View rootView;
    private ClassSlot slot;
    private TextView subjectText, startText, endText, subjectLabel, startLabel;
    private Spinner weekDaySpinner, weekSpinner;
    private EditText roomInput;
    private ReminderListController reminders;
    /**
     * Original text colour of the start label, captured before validation can turn any label red,
     * so validateFields can restore it.
     */
    private int labelColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_horario, container, false);
        context = getActivity();
        Bundle args = UiUtils.getFragmentArgs(this);
        // Saved state wins over the arguments, so a recreated screen keeps the subject and times
        // picked so far instead of reloading the passed slot.
        if (savedInstanceState != null) {
            slot = (ClassSlot) savedInstanceState.getSerializable("Horario");
        } else if (args.containsKey("Horario")) {
            slot = (ClassSlot) args.getSerializable("Horario");
        } else {
            // A fresh slot takes the week passed under "HorTipoSemana" (0 when absent) and today's
            // weekday.
            slot = new ClassSlot();
            slot.setWeekType(args.getInt("HorTipoSemana", 0));
            slot.setWeekDay(new CalendarDate().getDayOfWeek());
        }

        setupToolbar();
        subjectLabel = rootView.findViewById(R.id.tvDisciplinaRotulo);
        subjectText = rootView.findViewById(R.id.tvDisciplina);
        startLabel = rootView.findViewById(R.id.tvInicioRotulo);
        labelColor = startLabel.getCurrentTextColor();
        startText = rootView.findViewById(R.id.tvInicio);
        endText = rootView.findViewById(R.id.tvFim);
        roomInput = rootView.findViewById(R.id.etSala);
        weekDaySpinner = rootView.findViewById(R.id.spDiaSemana);
        weekSpinner = rootView.findViewById(R.id.spSemana);

        weekDaySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.diasSemana)));
        // The spinner index is the Calendar weekday minus 1, and save adds 1 back: a Monday slot
        // (2) selects item 1.
        weekDaySpinner.setSelection(slot.getWeekDay() - 1);
        // The week spinner gets an adapter only in two-week mode. save tests that adapter before
        // reading the week, so when the spinner is hidden the slot keeps its current week type.
        if (ApplicationImpl.getInstance().getRepository().isTwoWeeks(context)) {
            String[] weeks = {AlternatingWeeks.getWeekLabel(context, 0), AlternatingWeeks.getWeekLabel(context, 1), AlternatingWeeks.getWeekLabel(context, 2)};
            weekSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, weeks));
            // The three labels are for week types 0, 1 and 2 in that order, so the type is used
            // directly as the index.
            weekSpinner.setSelection(slot.getWeekType());
        } else {
            rootView.findViewById(R.id.containerCampoSemana).setVisibility(View.GONE);
        }
        roomInput.setText(slot.getRoom());

        subjectText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                pickSubject();
            }
        });
        startText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                pickTime(true);
            }
        });
        endText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                pickTime(false);
            }
        });

        reminders = new ReminderListController(context, rootView, REMINDER_PRESETS, true);
        reminders.bindAddButton();
        // Existing reminders are looked up by the slot's code, so editing shows what is already
        // scheduled.
        reminders.loadReminders(HourNotificationScheduler.findHourNotifications(context, slot.getCode()));
        showFields();
        return rootView;
    }

    private void setupToolbar() {
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // An empty code marks a slot not yet stored, the same test save uses to choose insert
            // over update.
            actionBar.setTitle(getString("".equals(slot.getCode()) ? R.string.novo_horario : R.string.horario));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        int color = MainActivity.getThemeColors(context).getPrimaryColor();
        rootView.findViewById(R.id.appBarLayout).setBackgroundColor(color);
        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    private void showFields() {
        Subject subject = slot.getSubject();
        // A subject counts only when it has a non-empty code, matching validateFields; otherwise
        // the prompt text is shown.
        subjectText.setText(subject != null && !"".equals(subject.getCode()) ? subject.getName() : getString(R.string.hor_selecionar));
        startText.setText(isSet(slot.getStartTime()) ? slot.getStartTime().toClockString() : "--:--");
        endText.setText(isSet(slot.getEndTime()) ? slot.getEndTime().toClockString() : "--:--");
    }

    private static boolean isSet(TimeOfDay time) {
        // A time reads as unset when null or when TimeOfDay reports it invalid, which the fields
        // show as "--:--".
        return time != null && time.isValid();
    }

    private void pickSubject() {
        // Dialog rows follow the DAO list order, so the tapped index maps straight back to the
        // same Subject; an empty list gives a dialog with no rows.
        final List<Subject> subjects = new DisciplinaDao(context).findAll();
        String[] names = new String[subjects.size()];
        for (int i = 0; i < names.length; i++) names[i] = subjects.get(i).getName();
        new AlertDialog.Builder(context)
                .setTitle(R.string.disciplina)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        slot.setSubject(subjects.get(which));
                        showFields();
                    }
                }).show();
    }

    private void pickTime(final boolean start) {
        TimeOfDay current = start ? slot.getStartTime() : slot.getEndTime();
        // The picker opens at the current time unless this end of the slot already holds a valid
        // time.
        CalendarDate initial = new CalendarDate();
        if (isSet(current)) {
            initial.setHour(current.getHour());
            initial.setMinute(current.getMinute());
        }
        DateTimePicker.pickTime(context, initial, new Callback<CalendarDate>() {
            @Override
            public void onResult(CalendarDate result) {
                // Only the hour and minute of the picked date are kept.
                TimeOfDay time = new TimeOfDay(result.getHour(), result.getMinute());
                if (start) slot.setStartTime(time);
                else slot.setEndTime(time);
                showFields();
            }
        });
    }

    /**
     * Subject and start time are required, and their labels turn red when missing; the end time is
     * optional.
     */
    private boolean validateFields() {
        boolean hasSubject = slot.getSubject() != null && !"".equals(slot.getSubject().getCode());
        boolean hasStart = isSet(slot.getStartTime());
        subjectLabel.setTextColor(hasSubject ? labelColor : Color.RED);
        startLabel.setTextColor(hasStart ? labelColor : Color.RED);
        return hasSubject && hasStart;
    }

    private void save() {
        if (!validateFields()) {
            Toast.makeText(context, R.string.preencher_campos_destacados, Toast.LENGTH_SHORT).show();
            return;
        }
        // Weekday, week and room live only in the views until this point, so they are copied into
        // the slot now.
        slot.setWeekDay(weekDaySpinner.getSelectedItemPosition() + 1);
        if (weekSpinner.getAdapter() != null) slot.setWeekType(weekSpinner.getSelectedItemPosition());
        slot.setRoom(roomInput.getText().toString());
        // An invalid end time is stored as null rather than saved half-set.
        if (!isSet(slot.getEndTime())) slot.setEndTime(null);

        // insertSchedule returns the new row id, which is kept as the code because the reminder
        // calls below look notifications up by it.
        if ("".equals(slot.getCode())) {
            slot.setCode(String.valueOf(ScheduleActions.insertSchedule(context, slot)));
        } else {
            ScheduleActions.saveSchedule(context, slot);
        }
        // Alarms of the reminders stored under this code are cancelled before the edited list is
        // saved and rescheduled, so reminders removed in the form stop firing.
        AlarmScheduler.removeAlarms(context, HourNotificationScheduler.findHourNotifications(context, slot.getCode()));
        HourNotificationScheduler.updateAndReschedule(context, reminders.toReminderData(), slot.getCode());
        ((ActivityCallback) getActivity()).handleBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the slot, with its picked subject and times, across recreation; onCreateView reads
        // it back under the same key.
        outState.putSerializable("Horario", slot);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_salvar_horario, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_salvar_horario) {
            save();
            return true;
        }
        // The up arrow leaves without saving.
        if (item.getItemId() == android.R.id.home) {
            ((ActivityCallback) getActivity()).handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
