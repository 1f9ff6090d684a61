/*
 * Keeps the per-date records of recurring events. A VirtualEvent ties one occurrence, given by the
 * recurring event's code and the occurrence date, to state such as completion. A record is either
 * found through EventoVirtualDadosDao or built fresh in memory, so callers always get an object to
 * edit. saveVirtualEvent copies the occurrence's completed flag onto that record, writes it with
 * save and can also refresh the event widgets. To handle many occurrences of one recurrence,
 * callers load a map once with findVirtualEventsByRecurrence and pick from it with
 * pickVirtualEvent, which needs no database call per date.
 */
package agenda;

import android.content.Context;

import app.database.EventoVirtualDadosDao;

import model.Event;
import model.RecurringEvent;
import model.VirtualEvent;

import app.util.UiUtils;

import widget.WidgetUpdater;

import java.util.Map;

public class VirtualEventActions {

    public static void saveVirtualEvent(Context context, Event event, boolean refreshWidgets) {
        VirtualEvent record = findOrBuildVirtualEvent(context, event);
        // Only the completed flag is copied from the event. Every other field of an existing
        // record stays as loaded.
        record.setCompleted(event.isCompleted());

        updateVirtualEvent(context, record);

        if (refreshWidgets) {
            refreshEventWidgets(context);
        }
    }

    public static long insertVirtualEvent(Context context, VirtualEvent record) {
        EventoVirtualDadosDao virtualEventDao = new EventoVirtualDadosDao(context);
        return virtualEventDao.insert(record);
    }

    /**
     * A built record carries only the recurrence code and the occurrence date. It is not stored
     * until it is passed to updateVirtualEvent or insertVirtualEvent.
     */
    public static VirtualEvent buildVirtualEvent(Event virtualEvent) {
        VirtualEvent record = new VirtualEvent();
        record.setRecurringEventId(virtualEvent.getRecurringEvent().getCode());
        record.setReferenceDate(virtualEvent.getDate());

        return record;
    }

    public static void refreshEventWidgets(Context context) {
        WidgetUpdater.updateEventWidgets(context);
    }

    public static VirtualEvent findVirtualEvent(Context context, Event event) {
        EventoVirtualDadosDao virtualEventDao = new EventoVirtualDadosDao(context);
        return virtualEventDao.findByEventoAndDate(event);
    }

    public static Map<String, VirtualEvent> findVirtualEventsByRecurrence(Context context, RecurringEvent recurringEvent) {
        EventoVirtualDadosDao virtualEventDao = new EventoVirtualDadosDao(context);
        return virtualEventDao.findMapByRecurrencia(recurringEvent);
    }

    /**
     * An existing record wins, so any state already stored for that date is kept. Otherwise the
     * caller gets a new, unsaved record.
     */
    public static VirtualEvent findOrBuildVirtualEvent(Context context, Event event) {
        VirtualEvent record = VirtualEventActions.findVirtualEvent(context, event);

        if (record != null) return record;
        return VirtualEventActions.buildVirtualEvent(event);
    }

    public static VirtualEvent pickVirtualEvent(Event virtualEvent, Map<String, VirtualEvent> recordsByDate) {
        // The map is keyed by the occurrence date in ISO form. An empty map, or a date with no
        // entry, falls back to a new unsaved record built from the occurrence.
        if (!UiUtils.isMapEmpty(recordsByDate) && recordsByDate.containsKey(virtualEvent.getDate().formatIso())) {
            return recordsByDate.get(virtualEvent.getDate().formatIso());
        }

        return VirtualEventActions.buildVirtualEvent(virtualEvent);
    }

    public static VirtualEvent updateVirtualEvent(Context context, VirtualEvent record) {
        EventoVirtualDadosDao eventoVirtualDao = new EventoVirtualDadosDao(context);
        return eventoVirtualDao.save(record);
    }

}
