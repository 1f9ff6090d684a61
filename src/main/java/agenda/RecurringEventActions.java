/*
 * Thin wrappers over EventoRecorrenteDao. Insert returns the new id and can refresh event widgets,
 * and two lookups fetch one recurring event by its event id, or all of them between two dates.
 */
package agenda;

import android.content.Context;

import app.database.EventoRecorrenteDao;

import model.RecurringEvent;
import model.SimpleDate;

import java.util.List;

public class RecurringEventActions {

    /**
     * BackupManager passes false here and refreshes widgets once at the end of its import.
     */
    public static long insertRecurringEvent(Context context, RecurringEvent recurringEvent, boolean refreshWidgets) {
        EventoRecorrenteDao recurringEventDao = new EventoRecorrenteDao(context);
        long id = recurringEventDao.insert(recurringEvent);

        if (refreshWidgets) {
            EventActions.refreshWidgets(context);
        }

        return id;
    }

    /**
     * Looks the recurring event up by the id of its event, not by its own code.
     */
    public static RecurringEvent findRecurringEvent(Context context, String eventId) {
        EventoRecorrenteDao recurringEventDao = new EventoRecorrenteDao(context);
        return recurringEventDao.findByEventoId(eventId);
    }

    public static List<RecurringEvent> listRecurringEventsBetween(Context context, SimpleDate simpleDateStart, SimpleDate simpleDateEnd) {
        EventoRecorrenteDao recurringEventDao = new EventoRecorrenteDao(context);
        return recurringEventDao.findBetween(simpleDateStart, simpleDateEnd);
    }

}
