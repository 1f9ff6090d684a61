/*
 * Lets the user pick a repeat rule for an event in one or two dialog steps. show copies the
 * event's rule into recurrence and opens showRepeatChoices, a six-row single-choice list. Rows 0
 * to 4 report to the callback at once, with null for row 0. Row 5 opens showCustomDialog, which
 * binds three tagged text views to the shared optionClickListener, adds a weekday row and a
 * Never/end-date radio pair, and passes recurrence to the callback only on Save. The fields
 * activity, recurrence, labels and dialogView are shared state, so show must run first and
 * showCustomDialog must fill labels and dialogView before the popups or updateWeekdayVisibility
 * use them.
 */
package app.eventedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.TextViewBGCirculo;
import com.bratavio.agendadoestudanteplus.R;

import listeners.ClickListener;
import app.ui.RadioGroupManager;
import app.util.Callback;
import app.util.CalendarDate;
import app.util.DateTimePicker;
import app.util.WeekDayUtils;

import model.RecurringEvent;
import model.SimpleDate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RecurrenceDialog {

    /**
     * Working copy built in show; the custom dialog's popups, weekday clicks and Save all edit
     * this object.
     */
    private RecurringEvent recurrence;
    private FragmentActivity activity;
    /**
     * Filled only in showCustomDialog; keys are kind codes 5, 6 and 7, values are the labels shown
     * in the type popup and on the type text view.
     */
    private Map<Integer, String> labels;

    /**
     * Kind codes compared with RecurringEvent.getKind; kinds 6 and 7 are used as bare numbers
     * further down.
     */
    private final int
            typeNone = 0,
            typeDaily = 1,
            typeWeekly = 2,
            typeMonthly = 3,
            typeYearly = 4,
            typeCustom = 5;

    /**
     * Stored as view tags so that optionClickListener can tell which of the three text views was
     * tapped and which popup to build.
     */
    final int
            tagSequence = 1,
            tagType = 2,
            tagEndDate = 3;
    /**
     * Set when the custom dialog is inflated; updateWeekdayVisibility looks up its container
     * through this view.
     */
    private View dialogView;

    private void showRepeatChoices(final Callback<RecurringEvent> callback) {
        // Turns the kind into the list row to pre-check; kinds 5, 6 and 7 all map to the customize
        // row. Example: kind 7 gives row 5, and any kind not listed keeps row 0.
        int selected = 0;
        switch (recurrence.getKind()) {
            case typeNone:
                selected = 0;
                break;
            case typeDaily:
                selected = 1;
                break;
            case typeWeekly:
                selected = 2;
                break;
            case typeMonthly:
                selected = 3;
                break;
            case typeYearly:
                selected = 4;
                break;
            case typeCustom:
            case 6:
            case 7:
                selected = 5;
                break;
        }

        AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(activity);
        choiceBuilder.setSingleChoiceItems(new String[]{
                activity.getString(R.string.nao_se_repete),
                activity.getString(R.string.todo_dia),
                activity.getString(R.string.toda_semana),
                activity.getString(R.string.todo_mes),
                activity.getString(R.string.todo_ano),
                activity.getString(R.string.personalizar),
        }, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index in the same order as the strings above.
                switch (which) {
                    case 0:
                        callback.onResult(null);
                        break;
                    case 1:
                        // These rows report fresh objects that carry only a kind, so the copy's
                        // sequence, weekdays and end date are not passed on.
                        callback.onResult(new RecurringEvent(typeDaily));
                        break;
                    case 2:
                        callback.onResult(new RecurringEvent(typeWeekly));
                        break;
                    case 3:
                        callback.onResult(new RecurringEvent(typeMonthly));
                        break;
                    case 4:
                        callback.onResult(new RecurringEvent(typeYearly));
                        break;
                    case 5:
                        // The custom dialog gets the same callback and calls it only when its Save
                        // is pressed.
                        showCustomDialog(callback);
                        break;
                }
                // Runs for every row, so the list closes after the custom dialog has been opened
                // from row 5 as well.
                dialog.dismiss();
            }
        });

        choiceBuilder.show();
    }

    /**
     * One handler for all three tagged views; the popup it builds, and what a chosen item writes
     * into recurrence, depend on the tag.
     */
    private View.OnClickListener optionClickListener = new ClickListener() {
        @Override
        public void onViewClick(final View v) {
            final TextView textView = (TextView) v;
            PopupMenu popupMenu = new PopupMenu(activity, textView);
            final int tag = (int) textView.getTag();
            PopupMenu.OnMenuItemClickListener listener = null;
            switch (tag) {
                case tagType:
                    // Item ids are the kind codes 5, 6 and 7, so the chosen id can be stored
                    // directly as the new kind.
                    popupMenu.getMenu()
                            .add(Menu.NONE, typeCustom, 0, labels.get(typeCustom));
                    popupMenu.getMenu()
                            .add(Menu.NONE, 6, 1, labels.get(6));
                    popupMenu.getMenu()
                            .add(Menu.NONE, 7, 2, labels.get(7));

                    listener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();

                            recurrence.setKind(itemId);
                            textView.setText(labels.get(itemId));
                            // Changing the kind can show or hide the weekday row.
                            updateWeekdayVisibility();

                            return true;
                        }
                    };
                    popupMenu.setOnMenuItemClickListener(listener);
                    break;
                case tagEndDate:
                    // The picker starts on the current end date when there is one, otherwise on a
                    // new CalendarDate.
                    CalendarDate date = new CalendarDate();
                    SimpleDate endDate = recurrence.getEndDate();
                    if (endDate != null) {
                        date.setDateFromValue(endDate);
                    }

                    DateTimePicker.pickDate(activity, date, new Callback<CalendarDate>() {
                        @Override
                        public void onResult(CalendarDate result) {
                            // Picking a date does not change the radio selection; Save still
                            // clears the date if Never is selected at that moment.
                            recurrence.setEndDate(result.toDateValue());
                            textView.setText(recurrence.getEndDate().formatDayFirst());
                        }
                    });
                    break;
                case tagSequence:
                    // Adds 60 items with ids 1 to 60 and order 0 to 59. The id equals the shown
                    // number, so tapping "3" stores sequence 3.
                    for (int i = 0; i < 60; i++) {
                        popupMenu.getMenu().add(Menu.NONE, i + 1, i, String.valueOf(i + 1));
                    }

                    listener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();

                            recurrence.setSequence(itemId);
                            textView.setText(String.valueOf(recurrence.getSequence()));
                            return true;
                        }
                    };
                    popupMenu.setOnMenuItemClickListener(listener);
                    break;
            }
            popupMenu.show();
        }
    };

    private void showCustomDialog(final Callback<RecurringEvent> callback) {
        // Rebuilt each time the custom dialog opens, before any popup can read it.
        labels = new HashMap<>();
        labels.put(typeCustom, activity.getString(R.string.dia));
        labels.put(6, activity.getString(R.string.semana_minusculo));
        labels.put(7, activity.getString(R.string.mes));

        // Any kind outside 5, 6 and 7 is moved to 6 so the type label has text. Example: a weekly
        // rule (kind 2) or a new rule (kind 0) opens as kind 6, with the weekday row shown.
        if (!labels.containsKey(recurrence.getKind())) {
            recurrence.setKind(6);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_personalizar_recorrencia, null);

        TextView textSequence = dialogView.findViewById(R.id.tvRepetirCadaSequencia);
        // Tag tagSequence routes a tap on this view to the 1 to 60 popup.
        textSequence.setTag(tagSequence);
        textSequence.setText(String.valueOf(recurrence.getSequence()));
        textSequence.setOnClickListener(optionClickListener);

        TextView textType = dialogView.findViewById(R.id.tvRepetirCadaTipo);
        textType.setTag(tagType);
        textType.setText(labels.get(recurrence.getKind()));
        textType.setOnClickListener(optionClickListener);

        TextView textEndDate = dialogView.findViewById(R.id.tvDataFinal);
        textEndDate.setTag(tagEndDate);
        // An empty label when the copy has no end date.
        textEndDate.setText(recurrence.getEndDate() == null? "" : recurrence.getEndDate().formatDayFirst());
        textEndDate.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The click goes to the parent view first, so its own click handler runs before
                // the shared handler opens the date picker for tag tagEndDate.
                View parent = (View) v.getParent();
                parent.performClick();
                optionClickListener.onClick(v);
            }
        });

        ViewGroup containerWeekdays = dialogView.findViewById(R.id.containerDiasSemana);
        // The weekday circles are drawn first; the next line then shows or hides their container
        // for the current kind.
        populateWeekdays(containerWeekdays);
        updateWeekdayVisibility();

        // Keeps the Never and end-date buttons mutually exclusive; each container row below
        // selects its button when tapped.
        final RadioGroupManager groupManager = new RadioGroupManager();
        final RadioButton rbNever = dialogView.findViewById(R.id.rbNunca);
        groupManager.register(rbNever, false);

        dialogView.findViewById(R.id.containerNunca).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                groupManager.select(rbNever);
            }
        });

        final RadioButton rbEndDate = dialogView.findViewById(R.id.rbDataFinal);
        groupManager.register(rbEndDate, false);

        dialogView.findViewById(R.id.containerDataFim).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                groupManager.select(rbEndDate);
            }
        });

        // The first selection matches whether the copy already has an end date.
        if (recurrence.getEndDate() != null) {
            groupManager.select(rbEndDate);
        }
        else {
            groupManager.select(rbNever);
        }

        builder.setView(dialogView);
        // All popup edits go into the copy in recurrence. Saving only trims it: "Never" drops the end
        // date, and any kind other than 6 drops the weekdays.
        builder.setPositiveButton(R.string.salvar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (groupManager.getSelected().getId() == rbNever.getId()) {
                    recurrence.setEndDate(null);
                }

                if (recurrence.getKind() != 6) {
                    recurrence.setWeekDays(null);
                }
                callback.onResult(recurrence);

            }
        });
        // Cancel passes no listener, so the callback is not called and the event's own rule stays
        // as it was.
        builder.setNegativeButton(R.string.cancelar, null);
        builder.show();
    }

    private void updateWeekdayVisibility() {
        // Weekday selection only applies to the per-week repetition (kind 6)
        dialogView.findViewById(R.id.containerLayoutDiasSemana)
                .setVisibility(recurrence.getKind() == 6? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws every child of the weekday row from recurrence. Each child must be a
     * TextViewBGCirculo, and its position becomes its tag.
     */
    private void populateWeekdays(final ViewGroup container) {
        int color;
        ClickListener onClick = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The tag is the child's position. columnToWeekday turns it into the day index that
                // recurrence stores, the same mapping used when drawing.
                int dayIndex = WeekDayUtils.columnToWeekday((int) v.getTag());
                // Toggles the tapped day: adds it when absent and removes it when present.
                if (!recurrence.hasWeekDay(dayIndex)) {
                    recurrence.addWeekDay(dayIndex);
                }
                else {
                    recurrence.removeWeekDay(dayIndex);
                }

                // The whole row is redrawn so that the tapped circle's colours match the new
                // state.
                populateWeekdays(container);
            }
        };
        for (int i = 0; i < container.getChildCount(); i++) {
            TextViewBGCirculo textView = (TextViewBGCirculo) container.getChildAt(i);
            textView.setTag(i);
            // Selected days get the theme accent circle with white text; the others get the
            // customize highlight colour with primary text colour.
            if (recurrence.hasWeekDay(WeekDayUtils.columnToWeekday(i))) {
                textView.setCorCirculo(MainActivity.getThemeColors(activity).getAccentColor());
                color = Color.WHITE;
            }
            else {
                textView.setCorCirculo(activity.getResources().getColor(R.color.color_destaque_personalizar_recorrencia));
                color = activity.getResources().getColor(R.color.material_primary_text);
            }

            textView.setTextColor(color);
            textView.setOnClickListener(onClick);
            // The label is the first letter of the day's abbreviation, upper-cased. It uses
            // columnToWeekday(i) - 1, one less than the index used for hasWeekDay.
            textView.setText(WeekDayUtils.getDayAbbreviation(activity, WeekDayUtils.columnToWeekday(i) - 1).substring(0, 1).toUpperCase());
        }
    }

    /**
     * Entry point. activity is stored first because the copy and every dialog step after it read
     * that field.
     */
    public void show(FragmentActivity activity, RecurringEvent event, Callback<RecurringEvent> callback) {
        this.activity = activity;
        // Edits go to a copy, so Cancel leaves the event's rule unchanged. A null event is replaced
        // by kind 0, so the chooser opens on "does not repeat" and later steps never see null.
        this.recurrence = event == null ? new RecurringEvent(0) : new RecurringEvent(event.getKind(), event.getSequence(),
                event.getWeekDays() == null ? null : new HashSet<>(event.getWeekDays()), event.getEndDate(), event.getReferenceEvent());

        // Only the choice list opens here; the custom dialog opens only if its row is chosen.
        showRepeatChoices(callback);
    }
}
