/*
 * Stores, opens and deletes events and their recurrences, and shows the dialogs that lead there.
 * Saves send virtual occurrences and stored events to different writers. Inserts return the new
 * row id, and callers choose whether widgets refresh. Deleting loads the full stored event first.
 * A recurring event can have its whole series deleted or be cut short before the clicked date, and
 * the result callback fires only when something was done. The editor and list screens open through
 * ContainerFragmentsActivity with their arguments in a Bundle.
 */
package agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.R;

import app.database.EventoDao;
import app.database.EventoRecorrenteDao;

import app.eventedit.EventEditFragment;
import app.eventedit.EventListFragment;

import model.Alarm;
import model.Event;
import model.EventType;
import model.RecurringEvent;
import model.SimpleDate;

import query.EventQuery;

import app.util.CalendarDate;
import app.util.Callback;

import widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;

public class EventActions {

    /**
     * Virtual events go to VirtualEventActions and stored ones are saved here; both calls ask for
     * a widget refresh.
     */
    public static void updateEvent(Context context, Event event) {
        if (!event.isVirtual()) {
            EventActions.saveEvent(context, event, true);

        } else {
            VirtualEventActions.saveVirtualEvent(context, event, true);
        }
    }

    public static void saveEvent(Context context, Event event, boolean refreshWidgets) {
        // Works on a copy, so the caller's event keeps its own date and completed flag.
        final Event clonedEvent = new Event(event);

        if (clonedEvent.isVirtual()) {
            // A virtual occurrence is written under its virtual date instead of the series date.
            clonedEvent.setDate(event.getVirtualDate());

            // Update the completed field of the copy from the stored event.
            Event eventoNormal = EventQuery.getEvent(context, event.getCode(), null);
            clonedEvent.setCompleted(eventoNormal.isCompleted());
        }

        EventoDao eventoDao = new EventoDao(context);
        eventoDao.update(clonedEvent);

        if (refreshWidgets) {
            refreshWidgets(context);
        }
    }

    public static void saveRecurringEvent(Context context, RecurringEvent recurringEvent, boolean refreshWidgets) {
        EventoRecorrenteDao recurringEventDao = new EventoRecorrenteDao(context);
        recurringEventDao.update(recurringEvent);

        if (refreshWidgets) {
            refreshWidgets(context);
        }
    }

    /**
     * Returns the id from EventoDao.insert. BackupManager passes false here and refreshes widgets
     * once after its whole import.
     */
    public static long insertEvent(Context context, Event event, boolean refreshWidgets) {
        EventoDao eventoDao = new EventoDao(context);
        long id = eventoDao.insert(event);

        if (refreshWidgets) {
            refreshWidgets(context);
        }

        return id;
    }

    public static void showEventTypePicker(final Activity activity, final Event event, final EventTypeCache eventCache) {
        final List<EventType> list = eventCache.getEventTypes();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.tipo_evento));
        builder.setAdapter(new BaseAdapter() {

            @Override
            public EventType getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled view without a tag is inflated again, so only views from this layout
                // are reused along with their holder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_etiquetas_novo_evento, parent, false);
                    holder = new ViewHolder();
                    holder.title = convertView.findViewById(R.id.tvTitulo);
                    holder.circle = convertView.findViewById(R.id.vCirculo);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                EventType eventType = getItem(position);
                holder.title.setText(eventType.getSymbol());
                holder.circle.getBackground().setColorFilter(eventType.getColor(), PorterDuff.Mode.SRC_ATOP);

                return convertView;
            }

            class ViewHolder {
                TextView title;
                View circle;
            }

        }, (dialog, which) -> {
            // Sets the chosen type on the passed event itself, which the editor then opens with.
            EventType eventType = list.get(which);
            event.setType(eventType);

            openEventEditor(activity, event);
        });

        builder.show();
    }

    public static void openEventEditor(Activity activity, Event event) {
        openEventEditorWithAlarms(activity, event, null);
    }

    /**
     * alarms must be an ArrayList or null, because it is cast to ArrayList to go into the Bundle.
     * A null list leaves the Alarme key out.
     */
    public static void openEventEditorWithAlarms(Activity activity, Event event, List<Alarm> alarms) {
        Bundle args = new Bundle();
        args.putSerializable("Evento", event);
        if (alarms != null) {
            args.putSerializable("Alarme", (ArrayList<Alarm>) alarms);
        }

        ContainerFragmentsActivity.openFragmentActivity(activity, EventEditFragment.class.getName(), args);
    }

    /**
     * Cancels and deletes the event's alarms before removing the event row and its recurrence
     * rows, then refreshes widgets.
     */
    private static void deleteEventAndAlarms(Event event, Context context) {
        List<Alarm> notifications = NotificationScheduler.getEventNotifications(context, event);
        AlarmScheduler.removeAlarms(context, notifications);

        EventoDao eventoDao = new EventoDao(context);
        eventoDao.delete(event.getCode());

        EventoRecorrenteDao eventRecurrenceDao = new EventoRecorrenteDao(context);
        eventRecurrenceDao.deleteByEvento(event);

        refreshWidgets(context);
    }

    public static void openEventViewer(Activity activity, SimpleDate date) {
        Bundle arguments = new Bundle();
        arguments.putString("EveData", date.formatIso());
        arguments.putInt("TIPO_EVENTO", 1);

        ContainerFragmentsActivity.openFragmentActivity(activity, EventListFragment.class.getName(), arguments);
    }

    public static void refreshWidgets(Context context) {
        WidgetUpdater.updateEventWidgets(context);
    }

    /**
     * Reloads the event by code so its recurrence data is present, while the passed event still
     * supplies the clicked date. The callback gets true only after a deletion or a cut; cancelling
     * the dialog never calls it.
     */
    public static void confirmDeleteEvent(Event event, Context context, Callback<Boolean> callback) {
        Event eventComplete = EventQuery.getEvent(context, event.getCode(), null);

        Runnable onConfirmDelete = () -> deleteEventAndAlarms(eventComplete, context);

        if (eventComplete.getRecurringEvent() == null) {
            // When event not recurring.
            onConfirmDelete.run();
            callback.onResult(true);

        } else {
            // When event is recurring.
            final int SELECTED_DELETE_ALL = 0;
            final int SELECTED_DELETE_AFTER = 1;

            List<String> listItems = new ArrayList<>();
            listItems.add(context.getString(R.string.frase_delete_todos_repetidos));
            // Recurrence kind 4 hides the second choice, leaving only delete-all at index 0.
            if (eventComplete.getRecurringEvent().getKind() != 4) {
                listItems.add(context.getString(R.string.frase_delete_este_e_proximos_repetidos));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.este_e_evento_repetido));
            // Delete-all is pre-checked at index 0, so the positive button acts even if the user
            // never taps a choice.
            builder.setSingleChoiceItems(listItems.toArray(new String[0]), SELECTED_DELETE_ALL, null);

            builder.setNegativeButton(R.string.cancelar, null);
            builder.setPositiveButton(R.string.excluir, (dialog1, which) -> {
                AlertDialog alertDialog = (AlertDialog) dialog1;
                final int selected = alertDialog.getListView().getCheckedItemPosition();

                // A position that matches neither choice returns without calling the callback.
                switch (selected) {
                    case SELECTED_DELETE_ALL:
                        onConfirmDelete.run();
                        break;

                    case SELECTED_DELETE_AFTER:
                        SimpleDate dateClicked = event.getDate();

                        // Example: a series starting on the 10th and clicked on the 15th gets an
                        // end date of the 14th, keeping the 10th through the 14th. Clicked on its
                        // first date, the whole series is deleted instead.
                        if (!dateClicked.equals(eventComplete.getDate())) {
                            // End the recurrence on the day before the clicked date.
                            SimpleDate endDate = new CalendarDate(dateClicked).addDays(-1).toDateValue();

                            RecurringEvent recurringEvent = eventComplete.getRecurringEvent();
                            recurringEvent.setEndDate(endDate);

                            EventoRecorrenteDao recurringEventDao = new EventoRecorrenteDao(context);
                            recurringEventDao.update(recurringEvent);

                        } else {
                            onConfirmDelete.run();
                        }

                        break;

                    default:
                        return;
                }

                callback.onResult(true);
            });

            builder.show();
        }
    }
}
