package agenda;

import android.content.Context;

import app.database.EventoVirtualDadosDao;

import model.Event;
import model.RecurringEvent;
import model.VirtualEvent;

import app.util.UiUtils;

import widget.WidgetUpdater;

import java.util.Map;

public class AlarmRecordActions {

    /**
     * Only the completed flag is copied onto the record. An existing record for the event and date
     * is reused; otherwise a new one is built, then saved.
     */
    public static void saveEventAlarm(Context context, Event event, boolean refreshWidgets) {
        VirtualEvent alarmRecord = findOrBuildAlarmRecord(context, event);
        alarmRecord.setCompleted(event.isCompleted());

        updateAlarmRecord(context, alarmRecord);

        if (refreshWidgets) {
            refreshAlarmWidgets(context);
        }
    }

    public static long insertAlarmRecord(Context context, VirtualEvent alarmRecord) {
        EventoVirtualDadosDao alarmRecordDao = new EventoVirtualDadosDao(context);
        return alarmRecordDao.insert(alarmRecord);
    }

    /**
     * The record is keyed by the recurring event's code and the occurrence date, so the event must
     * carry a recurring event.
     */
    public static VirtualEvent buildAlarmRecord(Event virtualEvent) {
        VirtualEvent alarmRecord = new VirtualEvent();
        alarmRecord.setRecurringEventId(virtualEvent.getRecurringEvent().getCode());
        alarmRecord.setReferenceDate(virtualEvent.getDate());

        return alarmRecord;
    }

    public static void refreshAlarmWidgets(Context context) {
        WidgetUpdater.updateEventWidgets(context);
    }

    public static VirtualEvent findAlarmRecord(Context context, Event event) {
        EventoVirtualDadosDao alarmRecordDao = new EventoVirtualDadosDao(context);
        return alarmRecordDao.findByEventoAndDate(event);
    }

    public static Map<String, VirtualEvent> findAlarmRecordsByItem(Context context, RecurringEvent recurringEvent) {
        EventoVirtualDadosDao alarmRecordDao = new EventoVirtualDadosDao(context);
        return alarmRecordDao.findMapByRecurrencia(recurringEvent);
    }

    public static VirtualEvent findOrBuildAlarmRecord(Context context, Event event) {
        VirtualEvent alarmRecord = AlarmRecordActions.findAlarmRecord(context, event);

        if (alarmRecord != null) return alarmRecord;
        return AlarmRecordActions.buildAlarmRecord(event);
    }

    /**
     * The map is keyed by ISO date string. A date not in the map yields a new record that is not
     * stored.
     */
    public static VirtualEvent pickAlarmRecord(Event virtualEvent, Map<String, VirtualEvent> recordsById) {
        if (!UiUtils.isMapEmpty(recordsById) && recordsById.containsKey(virtualEvent.getDate().formatIso())) {
            return recordsById.get(virtualEvent.getDate().formatIso());
        }

        return AlarmRecordActions.buildAlarmRecord(virtualEvent);
    }

    /**
     * Returns what the dao's save returns.
     */
    public static VirtualEvent updateAlarmRecord(Context context, VirtualEvent alarmRecord) {
        EventoVirtualDadosDao eventoVirtualDao = new EventoVirtualDadosDao(context);
        return eventoVirtualDao.save(alarmRecord);
    }

}
