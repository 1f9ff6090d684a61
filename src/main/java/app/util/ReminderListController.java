/*
 * Manages an editable list of reminders shown as rows inside a container view. Reminders live in a
 * TreeSet ordered by Reminder.compareTo; every add rebuilds the container from that set so rows
 * stay sorted. The add button opens chooseAlertMode, either a plain two-item mode list followed by
 * date and time dialogs or a custom dialog with mode toggles and preset minute offsets, and its
 * results flow through a ReminderListener into addNotification, which fires the change callback.
 * Reminders convert to and from the Alarm model, and baseDate is the event time that minute
 * offsets count back from and that drives the strikethrough of past reminders.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import listeners.ClickListener;
import model.Alarm;

public class ReminderListController implements Serializable {

    /**
     * Internal type tags; the minutes tag is also the Alarm type string, while date-time reminders
     * map to a different Alarm type in fromReminderData and toReminderData.
     */
    private final transient String typeMinutesBefore = "TIPO_MINUTOS_ANTES";
    private final transient String typeDateTime = "TIPO_DATA_HORA";
    private transient Context context;
    private transient View rootView;
    /**
     * Preset entries for the custom dialog: null opens the date-time picker, -1 adds a fixed batch
     * of five offsets, any other value is minutes before baseDate. The custom dialog needs this
     * array to be non-null.
     */
    private transient Integer[] presetMinutes;
    private transient boolean useCustomDialog;
    private transient CalendarDate baseDate;
    private transient CalendarDate pickedDate;
    private transient Callback changeListener;
    /**
     * Upper bound checked by the add button; loadReminders and addDefaultNotification do not check
     * it.
     */
    private transient int maxCount = 500;
    private transient Callback limitReachedListener;

    /**
     * Duplicates are decided by compareTo, so two reminders with the same value count as one
     * regardless of mode.
     */
    private Set<Reminder> notifications = new TreeSet<>();

    /**
     * Current alert mode, used as the default for the next add and read by the custom dialog's
     * toggles; one of the two MODO_ALERTA strings.
     */
    private String alertMode;

    private transient ViewGroup container;

    public ReminderListController(Context context, View rootView) {
        this(context, rootView, null, false);
    }

    public ReminderListController(Context context, View rootView, Integer[] presetMinutes, boolean useCustomDialog) {
        this.context = context;
        this.rootView = rootView;
        this.presetMinutes = presetMinutes;
        this.useCustomDialog = useCustomDialog;
        // Starts from the stored default alert mode, falling back to the notification mode when
        // none is stored.
        alertMode = ApplicationImpl.getInstance().getRepository().getValue(context, "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", "MODO_ALERTA_NOTIFICACAO", String.class);
        // Rows are inflated into and removed from this container.
        container = (ViewGroup) rootView.findViewById(R.id.containerNotificacoes);
    }

    /**
     * Converts a stored Alarm; an Alarm type matching neither branch leaves type and value null,
     * and getLabel then shows an empty string.
     */
    private Reminder fromReminderData(final Alarm data) {
        final Reminder item = new Reminder();
        if(typeMinutesBefore.equals(data.getType())) {
            item.type = typeMinutesBefore;
            item.value = data.getMinutesBefore();
        } else if("TIPO_TIME_EM_MILLISSEG".equals(data.getType())) {
            item.type = typeDateTime;
            item.value = data.getTimeMillis();
        }
        item.mode = data.getAlertMode();
        return item;
    }

    /**
     * Maps a preset offset to its label: null and -1 get fixed strings, 0, 1, 60, 120, 180 and
     * 1440 get special wording, and anything else is the number plus the plural suffix, e.g. 45
     * gives "45 " followed by R.string.minutos_antes.
     */
    private String describeMinutes(final Integer minutesBefore) {
        return minutesBefore == null
                ? context.getString(R.string.outro)
                : minutesBefore == -1
                ? context.getString(R.string.adicionar_varios)
                : minutesBefore == 0
                ? context.getString(R.string.no_horario)
                : minutesBefore == 1
                ? minutesBefore + " " + context.getString(R.string.minuto_antes)
                : minutesBefore == 60
                ? "1 " + context.getString(R.string.hora_antes)
                : minutesBefore == 120
                ? "2 " + context.getString(R.string.horas_antes)
                : minutesBefore == 180
                ? "3 " + context.getString(R.string.horas_antes)
                : minutesBefore == 1440
                ? "1 " + context.getString(R.string.dia_antes)
                : minutesBefore + " " + context.getString(R.string.minutos_antes);
    }

    /**
     * Builds labels in presetMinutes order, so list position n matches presetMinutes[n] in the
     * click handler.
     */
    private List<String> describeAllMinutes() {
        final List<String> descriptions = new ArrayList<>();
        for(Integer minutes : presetMinutes) {
            descriptions.add(describeMinutes(minutes));
        }
        return descriptions;
    }

    private String formatDate(CalendarDate date) {
        final String[] monthNames = context.getResources().getStringArray(R.array.abrev_meses);
        final String[] weekDayNames = context.getResources().getStringArray(R.array.abrev_dias_semana);
        // The day of week is used as a 1-based index and the month as a 0-based index into the
        // resource arrays.
        return String.format("%s, %d %s %d - %s",
                weekDayNames[date.getDayOfWeek()-1],
                date.getDayOfMonth(),
                monthNames[date.getMonth()],
                date.getYear(),
                TimeFormatter.formatTimeWithSeparator(context, date.getHour(), date.getMinute(), "h")
        );
    }

    /**
     * Opens the date then time dialogs and reports one date-time reminder in the given mode.
     */
    private void pickDateTimeThenNotify(final CalendarDate initialDate, final ReminderListener listener, final String alertMode) {
        DateTimePicker.pickDateAndTime(context, initialDate, new Callback<CalendarDate>() {
            @Override
            public void onResult(CalendarDate result) {
                // Remembered so later picks start from the last chosen moment via resolveDate.
                pickedDate = result;
                listener.onSelected(Arrays.asList(new Reminder(typeDateTime, result.getTimeInMillis(), alertMode)));
            }
        });
    }

    /**
     * Sets the field to the supplied default first, so the custom dialog's toggles open on that
     * mode.
     */
    final void chooseAlertMode(final CalendarDate initialDate, final ReminderListener listener, final String defaultValue) {
        this.alertMode = defaultValue;
        // The plain path offers only the two modes and always continues to the date-time picker,
        // so preset offsets are unavailable here.
        if(!useCustomDialog) {
            new AlertDialog.Builder(context)
                    .setItems(new String[]{context.getString(R.string.notificacao), context.getString(R.string.alarme)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Local mode chosen by list index; it is passed on but does not change
                            // the field.
                            String alertMode = null;
                            switch (which) {
                                case 0:
                                    alertMode = "MODO_ALERTA_NOTIFICACAO";
                                    break;
                                case 1:
                                    alertMode = "MODO_ALERTA_ALARME";
                                    break;
                            }
                            pickDateTimeThenNotify(initialDate, listener, alertMode);
                        }
                    })
                    .show();
            return;
        }
        final AlertDialog.Builder selectReminderDialog = new AlertDialog.Builder(context);
        final View selectReminderDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_selecionar_lembrete, null);
        selectReminderDialog.setView(selectReminderDialogView);
        final ViewGroup notificationButton = (ViewGroup) selectReminderDialogView.findViewById(R.id.btNotificacao);
        final ViewGroup alarmButton = (ViewGroup) selectReminderDialogView.findViewById(R.id.btAlarme);
        final ImageView separatorView = (ImageView) selectReminderDialogView.findViewById(R.id.separador);
        // Restyles both mode buttons from the current field; it is run once up front and again
        // after each toggle. The backgrounds must be GradientDrawables for the casts to work.
        final Runnable updateUI = new Runnable() {

            TextView notificationText = (TextView) notificationButton.findViewById(R.id.tvNotificacao);
            TextView alarmText = (TextView) alarmButton.findViewById(R.id.tvAlarme);
            View alarmIcon = alarmButton.findViewById(R.id.vIconeAlarme);
            @Override
            public void run() {
                int themeColor = MainActivity.getThemeColors(context).getPrimaryColor();
                GradientDrawable notificationDrawable = (GradientDrawable) notificationButton.getBackground();
                GradientDrawable alarmDrawable = (GradientDrawable) alarmButton.getBackground();

                Drawable drawable = separatorView.getDrawable();
                drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

                switch (alertMode) {
                    case "MODO_ALERTA_NOTIFICACAO":
                        notificationText.setTextColor(Color.WHITE);
                        alarmText.setTextColor(context.getResources().getColor(R.color.material_disabled_text));
                        notificationText.setTypeface(Typeface.DEFAULT_BOLD);
                        alarmText.setTypeface(Typeface.DEFAULT);
                        notificationDrawable.setColor(themeColor);
                        alarmDrawable.setColor(Color.TRANSPARENT);
                        alarmIcon.setVisibility(View.INVISIBLE);
                        notificationDrawable.setStroke(1, themeColor);
                        // After this swap the alarm button's stroke below uses the divider color;
                        // in the alarm case it keeps the theme color, so only the selected button
                        // gets a theme-colored border.
                        themeColor = context.getResources().getColor(R.color.material_divider);
                        break;
                    case "MODO_ALERTA_ALARME":
                        notificationText.setTextColor(context.getResources().getColor(R.color.material_disabled_text));
                        alarmText.setTextColor(Color.WHITE);
                        notificationText.setTypeface(Typeface.DEFAULT);
                        alarmText.setTypeface(Typeface.DEFAULT_BOLD);
                        notificationDrawable.setColor(Color.TRANSPARENT);
                        alarmDrawable.setColor(themeColor);
                        alarmIcon.setVisibility(View.VISIBLE);
                        notificationDrawable.setStroke(1, context.getResources().getColor(R.color.material_divider));
                        break;
                    // An unknown mode leaves both buttons unstyled and skips the alarm stroke.
                    default:
                        return;
                }

                alarmDrawable.setStroke(1, themeColor);
            }
        };
        updateUI.run();
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMode = "MODO_ALERTA_NOTIFICACAO";
                updateUI.run();
            }
        });
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMode = "MODO_ALERTA_ALARME";
                updateUI.run();
            }
        });
        final List<String> options = describeAllMinutes();
        final ArrayAdapter<String> modelosAdapter = new ArrayAdapter<>(context, R.layout.dialog_item_list_selecionar_lembrete);
        modelosAdapter.addAll(options);
        final ListView lvModelos = (ListView) selectReminderDialogView.findViewById(R.id.listView);
        lvModelos.setAdapter(modelosAdapter);
        // The dialog is shown before the item listener is attached so the listener can dismiss it.
        final AlertDialog dialog = selectReminderDialog.show();
        lvModelos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position indexes presetMinutes directly because the adapter was filled in the
                // same order.
                final Integer minutesBefore = presetMinutes[position];
                if (minutesBefore != null) {
                    if (minutesBefore != -1) {
                        listener.onSelected(Arrays.asList(new Reminder(typeMinutesBefore, minutesBefore, ReminderListController.this.alertMode)));
                    } else {
                        // The -1 preset expands into reminders at 0, 15, 30, 60 and 120 minutes,
                        // all in the selected mode.
                        listener.onSelected(Arrays.asList(
                                new Reminder(typeMinutesBefore, 0, ReminderListController.this.alertMode),
                                new Reminder(typeMinutesBefore, 15, ReminderListController.this.alertMode),
                                new Reminder(typeMinutesBefore, 30, ReminderListController.this.alertMode),
                                new Reminder(typeMinutesBefore, 60, ReminderListController.this.alertMode),
                                new Reminder(typeMinutesBefore, 120, ReminderListController.this.alertMode))
                        );
                    }
                } else {
                    // The null preset falls through to choosing an exact date and time.
                    pickDateTimeThenNotify(initialDate, listener, ReminderListController.this.alertMode);
                }
            }
        });
    }

    /**
     * Without baseDate the label is returned plain. Otherwise the firing time is computed and, if
     * it is at or before now, the whole label is struck through; e.g. baseDate 10:00 and a
     * 30-minute reminder fire at 9:30, so at 9:45 the label is struck.
     */
    private CharSequence buildLabel(final Reminder item) {
        CharSequence texto = item.getLabel();
        if (baseDate == null) {
            return texto;
        } else {
            CalendarDate data = null;
            if (typeDateTime.equals(item.type)) {
                data = new CalendarDate((long) item.value);
            } else if (typeMinutesBefore.equals(item.type)) {
                // Copies baseDate before subtracting so the shared base date is not changed.
                data = new CalendarDate(baseDate.getTimeInMillis());
                data.addMinutes(-((int) item.value));
            }
            if (data != null && data.compareDateTime(new CalendarDate()) <= 0) {
                SpannableString spannableString = new SpannableString(texto);
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                texto = spannableString;
            }
            return texto;
        }
    }

    /**
     * Chooses a starting date in order: the given date, the last date picked, baseDate, then the
     * current time.
     */
    final CalendarDate resolveDate(final CalendarDate date) {
        if (date != null) {
            return date;
        } else if (pickedDate != null) {
            return pickedDate;
        } else if (baseDate != null) {
            return baseDate;
        } else {
            return new CalendarDate();
        }
    }

    /**
     * The row view must already be attached, since its parent is used to detach it; the set entry
     * is removed by comparison, not identity.
     */
    final void removeNotification(final Reminder item) {
        ViewGroup parent = (ViewGroup) item.view.getParent();
        parent.removeView(item.view);

        notifications.remove(item);
    }

    /**
     * Inflates a row with mode icon, tinted remove button and edit-on-click text, then stores it
     * on the reminder.
     */
    private void addNotificationView(final Reminder item) {
        final View viewGroup = LayoutInflater.from(context).inflate(R.layout.notificacao_modelo, container, false);
        viewGroup.findViewById(R.id.imgSimbolo)
                .setVisibility(item.mode.equals("MODO_ALERTA_ALARME")
                    ? View.VISIBLE : View.INVISIBLE);
        final ImageView buttonRemove = (ImageView) viewGroup.findViewById(R.id.btRemover);
        int themeColor = MainActivity.getThemeColors(context).getPrimaryColor();
        UiUtils.tintDrawable(buttonRemove.getDrawable(), themeColor);
        buttonRemove.setOnClickListener(new RemoveClickListener(this, buttonRemove, viewGroup, item));
        viewGroup.findViewById(R.id.tvTexto).setOnClickListener(new EditClickListener(this, item));

        item.view = viewGroup;

        // Remove then add replaces any entry that compares equal, so the new view and mode win
        // over the old ones.
        notifications.remove(item);
        notifications.add(item);

        updateLabel(item);
        // All rows are re-added from the set so the container keeps the sorted order.
        container.removeAllViews();
        for(final Reminder reminder : notifications) {
            container.addView(reminder.view);
        }
    }

    /**
     * Adds a reminder and always fires the change callback.
     */
    final void addNotification(final Reminder item) {
        addNotificationAndNotify(item, true);
    }

    private void addNotificationAndNotify(final Reminder item, final boolean notify) {
        addNotificationView(item);
        if (notify) {
            notifyChanged();
        }
    }

    private void updateLabel(final Reminder item) {
        ((TextView) item.view.findViewById(R.id.tvTexto)).setText(buildLabel(item));
    }

    /**
     * Re-runs buildLabel for every row, used when baseDate changes what counts as past.
     */
    private void refreshLabels() {
        for (final Reminder item : notifications) {
            updateLabel(item);
        }
    }

    /**
     * Wires the add button; once the set holds maxCount reminders a click only notifies the limit
     * listener with null.
     */
    public void bindAddButton() {
        rootView.findViewById(R.id.btAdicionarNotificacao)
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (maxCount <= notifications.size()) {
                            if (limitReachedListener != null) {
                                limitReachedListener.onResult(null);
                            }
                            return;
                        }
                        // No explicit date is passed, so the start falls back to the last pick,
                        // baseDate or now.
                        final CalendarDate initialDate = resolveDate(null);
                        chooseAlertMode(initialDate, new ReminderListener() {
                            @Override
                            public void onSelected(List<Reminder> reminders) {
                                for (final Reminder n : reminders) {
                                    // A preset of several reminders stops at the limit.
                                    if (maxCount <= notifications.size()) break;
                                    addNotification(n);
                                }
                            }
                        }, alertMode);
                    }
                });
    }

    /**
     * Replaces any existing change listener with one that scrolls to the end after each change.
     */
    public void scrollToBottom(final ScrollView scrollView) {
        setChangeListener(new Callback(){

            @Override
            public void onResult(Object result) {
                // The nested post defers the scroll by two message-loop passes so it runs after
                // the added row is laid out.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Converts each reminder back to an Alarm in sorted order; the casts require date-time values
     * to be Long and offsets to be Integer.
     */
    public List<Alarm> toReminderData() {
        final List<Alarm> reminders = new ArrayList<>();
        for (Reminder item : notifications) {
            final Alarm n = new Alarm();
            if(typeDateTime.equals(item.type)) {
                n.setType("TIPO_TIME_EM_MILLISSEG");
                n.setTimeMillis((Long) item.value);
            } else if(typeMinutesBefore.equals(item.type)) {
                n.setType(typeMinutesBefore);
                n.setMinutesBefore((Integer) item.value);
            }
            n.setAlertMode(item.mode);
            reminders.add(n);
        }
        return reminders;
    }

    public void notifyChanged() {
        if(changeListener != null) {
            changeListener.onResult(null);
        }
    }

    /**
     * Drops every reminder and row without firing the change callback.
     */
    public void clearNotifications() {
        this.notifications = new TreeSet<>();
        container.removeAllViews();
    }

    /**
     * Uses addNotificationView directly, so loading neither fires the change callback nor applies
     * maxCount; a null list is ignored.
     */
    public void loadReminders(final List<Alarm> reminders) {
        if(reminders == null) {
            return;
        }
        for(Alarm reminder : reminders) {
            addNotificationView(fromReminderData(reminder));
        }
    }

    /**
     * Labels are refreshed right away so past reminders get or lose their strikethrough.
     */
    public void setBaseDate(final CalendarDate baseDate) {
        this.baseDate = baseDate;
        refreshLabels();
    }

    public void setChangeListener(Callback changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Reminders need a start time; without one the add button is disabled and dimmed.
     */
    public void setRemindersEnabled(final boolean enabled) {
        View addButton = rootView.findViewById(R.id.btAdicionarNotificacao);
        addButton.setEnabled(enabled);
        addButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setUseCustomDialog(final boolean useCustomDialog) {
        this.useCustomDialog = useCustomDialog;
    }

    /**
     * Both values are read by the add button's click handler.
     */
    public void setMaxCount(final int maxCount, final Callback limitReachedListener) {
        this.maxCount = maxCount;
        this.limitReachedListener = limitReachedListener;
    }

    /**
     * Adds a reminder at the base time itself, zero minutes before, in the current mode;
     * notifyChanges decides whether the change callback fires.
     */
    public void addDefaultNotification(final boolean notifyChanges) {
        addNotificationAndNotify(new Reminder(ReminderListController.this.typeMinutesBefore, 0, ReminderListController.this.alertMode), notifyChanges);
    }

    /**
     * Read-only rendering: rows get no remove button or edit listener, and the empty-list message
     * is shown or hidden to match the set.
     */
    public void render() {
        container.removeAllViews();
        if (notifications.size() == 0) {
            rootView.findViewById(R.id.tvSemNotificacoes).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tvSemNotificacoes).setVisibility(View.GONE);
        }
        for (final Reminder n : notifications) {
            final View viewGroup = LayoutInflater.from(context).inflate(R.layout.notificacao_modelo, container, false);
            viewGroup.findViewById(R.id.imgSimbolo)
                    .setVisibility(n.mode.equals("MODO_ALERTA_ALARME")
                    ? View.VISIBLE : View.INVISIBLE);
            viewGroup.findViewById(R.id.btRemover).setVisibility(View.GONE);
            n.view = viewGroup;
            container.addView(viewGroup);
            updateLabel(n);
        }
    }

    /**
     * Receives one or more reminders chosen in the dialogs.
     */
    interface ReminderListener {
        void onSelected(final List<Reminder> reminders);
    }

    /**
     * Inner class so labels can use the controller's type tags and formatting helpers; ordering
     * and equality use only type and value.
     */
    class Reminder implements Serializable, Comparable {

        String type;
        /**
         * Integer minutes before for offset reminders, Long millis for date-time reminders.
         */
        Number value;
        String mode;
        /**
         * Row currently showing this reminder; not serialized.
         */
        transient View view;

        public Reminder() {}

        public Reminder(final String type, final Number value, final String alertMode) {
            this.type = type;
            this.value = value;
            this.mode = alertMode;
        }

        /**
         * Only date-time reminders have their own date; offset reminders return null.
         */
        CalendarDate toDate() {
            return typeDateTime.equals(type) ? new CalendarDate((long) value) : null;
        }

        /**
         * Values of the same boxed type compare numerically; across types a Long sorts after an
         * Integer, so offset reminders come before date-time ones in the set.
         */
        @Override
        public int compareTo(Object another) {
            if (another instanceof Reminder) {
                Reminder otherNotification = (Reminder) another;
                if (value instanceof Long && otherNotification.value instanceof Long) {
                    return ((Long) value).compareTo((Long) otherNotification.value);
                }
                if (value instanceof Integer && otherNotification.value instanceof Integer) {
                    return ((Integer) value).compareTo((Integer) otherNotification.value);
                }
                return value instanceof Long
                        ? 1
                        : -1;
            }
            return 0;
        }

        /**
         * Falls back to an empty string when type is null or unknown.
         */
        String getLabel() {
            if (type != null) switch (type) {
                case "TIPO_MINUTOS_ANTES":
                    return describeMinutes((Integer) value);
                case "TIPO_DATA_HORA":
                    return formatDate(new CalendarDate((long) value));

            }
            return "";
        }

        /**
         * Matches on type and value only, so mode and view are ignored.
         */
        @Override
        public boolean equals(Object another) {
            if((another instanceof Reminder)) {
                Reminder r = (Reminder) another;
                return type.equals(r.type) && value.equals(r.value);
            }
            return false;
        }
    }
}
