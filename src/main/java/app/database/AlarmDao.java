/*
 * Maps Alarm objects to rows of the Alarme table and back, through the inherited db handle.
 * toContentValues turns an alarm into column values for insert and update, and cursorToAlarm
 * rebuilds one alarm from the current cursor row. Most finders build a WHERE string and pass it to
 * queryWhere, which walks the cursor and collects every row. Each public method calls
 * openWritableDb, runs its statements and calls close() before returning, so no cursor is left
 * open after a call.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.CalendarDate;
import android.database.DatabaseUtils;
import model.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao extends BaseDao {

	/**
	 * The _id column is aliased to AlaID, and cursorToAlarm reads it under that name; the other
	 * names must match the keys that toContentValues writes.
	 */
	private static final String[] ALARM_COLUMNS = new String[] {
			"Alarme._id AS AlaID",
			"AlaTipo", "AlaAcao", "AlaReferencia",
			"AlaAlarmeAtivo", "AlaTimeEmMilisseg",
			"AlaMinutosAntes", "AlaModoAlerta", "AlaIdEvento",
			"AlaIdHorario" };

	public AlarmDao(Context context) {
		super(context);
	}

	private ContentValues toContentValues(Alarm alarm) {
		ContentValues values = new ContentValues();

		// An empty code leaves _id out, so SQLite assigns a new row id on insert; the code must
		// not be null, since equals is called on it.
		if(!alarm.getAlarmCode().equals(""))
			values.put("_id", alarm.getAlarmCode());

		values.put("AlaTipo", alarm.getType());
		values.put("AlaAcao", alarm.getAction());
		values.put("AlaReferencia", alarm.getReference());
		// The boolean is stored as 1 or 0, which cursorToAlarm turns back into a boolean by
		// comparing with 1.
		values.put("AlaAlarmeAtivo", alarm.isActive());
		values.put("AlaTimeEmMilisseg", alarm.getTimeMillis());
		values.put("AlaMinutosAntes", alarm.getMinutesBefore());
		values.put("AlaModoAlerta", alarm.getAlertMode());
		values.put("AlaIdEvento", alarm.getEventId());
		values.put("AlaIdHorario", alarm.getScheduleId());

		return values;
	}

	private Alarm cursorToAlarm(Cursor cursor) {

		// Callers must have moved the cursor to a row first; an empty cursor yields null, which is
		// how findById reports an id that is not stored.
		if (cursor.getCount() == 0)
			return null;

		Alarm alarm = new Alarm();
		alarm.setAlarmCode(cursor.getString(cursor.getColumnIndex("AlaID")));
		alarm.setType(cursor.getString(cursor.getColumnIndex("AlaTipo")));
		alarm.setAction(cursor.getString(cursor.getColumnIndex("AlaAcao")));
		alarm.setReference(cursor.getString(cursor.getColumnIndex("AlaReferencia")));
		alarm.setActive(cursor.getInt(cursor.getColumnIndex("AlaAlarmeAtivo")) == 1);
		alarm.setTimeMillis(cursor.getLong(cursor.getColumnIndex("AlaTimeEmMilisseg")));
		alarm.setMinutesBefore(cursor.getInt(cursor.getColumnIndex("AlaMinutosAntes")));
		alarm.setAlertMode(cursor.getString(cursor.getColumnIndex("AlaModoAlerta")));
		alarm.setEventId(cursor.getString(cursor.getColumnIndex("AlaIdEvento")));
		alarm.setScheduleId(cursor.getString(cursor.getColumnIndex("AlaIdHorario")));

		return alarm;
	}

	private List<Alarm> queryWhere(String selection) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		openWritableDb();

		Cursor cursor = db.query("Alarme", ALARM_COLUMNS, selection, null, null, null, null);

		// On an empty result isAfterLast is already true after moveToFirst, so the loop adds
		// nothing and an empty list is returned.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			alarms.add(cursorToAlarm(cursor));
		}

		cursor.close();
		close();

		return alarms;
	}

	// Alarms of the given event that belong to virtual occurrences of a recurring event
	private String virtualEventSelection(String eventId) {
		return "AlaIdEvento=" + eventId + " AND AlaAcao='ACAO_ALARME_RECORRENTE_EVENTO_VIRTUAL'";
	}

	public void update(Alarm alarm) {
		ContentValues values = toContentValues(alarm);

		openWritableDb();
		// Only the columns present in values are changed, on the row whose _id equals the alarm's
		// current code.
		db.update("Alarme", values, "_id=" + alarm.getAlarmCode(), null);
		close();
	}

	public List<Alarm> insertAll(List<Alarm> alarms) {
		openWritableDb();

		for (Alarm alarm : alarms) {
			ContentValues values = toContentValues(alarm);
			// insert returns the new row id, or -1 when the row could not be written; that value
			// becomes the alarm's code, so the returned list, which is the list passed in, carries
			// the stored ids.
			long alarmId = db.insert("Alarme", null, values);

			alarm.setAlarmCode(String.valueOf(alarmId));
		}

		close();
		return alarms;
	}

	public void deleteList(List<Alarm> alarmList) {
		openWritableDb();

		for (Alarm alarm : alarmList) {
			// Each alarm is deleted by its own statement; a code that matches no row deletes
			// nothing.
			db.delete("Alarme", "_id=" + alarm.getAlarmCode(), null);
		}

		close();
	}

	public void deleteAll() {
		openWritableDb();
		// A null where clause deletes every row in Alarme.
		db.delete("Alarme", null, null);
		close();
	}

	public Alarm findById(String alarmCode) {
		openWritableDb();

		Cursor cursor = db.query("Alarme", ALARM_COLUMNS, "_id"
				+ "=" + alarmCode, null, null, null, null);

		// The result of moveToFirst is not checked here because cursorToAlarm returns null when
		// the cursor has no rows.
		cursor.moveToFirst();
		Alarm alarm = cursorToAlarm(cursor);

		cursor.close();
		close();

		return alarm;
	}

	public List<Alarm> findAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		openWritableDb();

		Cursor cursor = db.query("Alarme", ALARM_COLUMNS, null, null, null, null, null);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			alarms.add(cursorToAlarm(cursor));
		}

		cursor.close();
		close();

		return alarms;
	}

	public List<Alarm> findVirtualByEventoId(String eventId) {
		String selection = virtualEventSelection(eventId);

		return queryWhere(selection);
	}

	/**
	 * Selects alarms tied to an event whose trigger time is after the given instant; with a date
	 * of 1000 ms the WHERE becomes AlaIdEvento IS NOT NULL AND (AlaTimeEmMilisseg>1000).
	 */
	public List<Alarm> findUpcoming(CalendarDate date) {
		String selection = "AlaIdEvento IS NOT NULL AND ("
				+ "AlaTimeEmMilisseg>" + date.getTimeInMillis() + ")";

		return queryWhere(selection);
	}

	/**
	 * Like findUpcoming, but an alarm marked active is kept even when its time has passed: with a
	 * date of 1000 ms, a row at 500 ms with AlaAlarmeAtivo=1 matches, and the same row with
	 * AlaAlarmeAtivo=0 does not.
	 */
	public List<Alarm> findActiveOrUpcoming(CalendarDate date) {
		String selection = "AlaIdEvento IS NOT NULL AND ("
				+ "AlaTimeEmMilisseg>" + date.getTimeInMillis() + " OR "
				+ "AlaAlarmeAtivo=1)";

		return queryWhere(selection);
	}

	/**
	 * Matches alarms by their AlaIdHorario link rather than by their event.
	 */
	public List<Alarm> findByHorarioId(String scheduleId) {
		String selection = "AlaIdHorario=" + scheduleId;

		return queryWhere(selection);
	}

	/**
	 * Alarms of the event that have no action. The virtual-occurrence alarms have an action, so
	 * findVirtualByEventoId returns them instead.
	 */
	public List<Alarm> findByEventoWithoutAction(String eventId) {
		String selection = "AlaIdEvento=" + eventId + " AND "
				+ "AlaAcao IS NULL";

		return queryWhere(selection);
	}

	/**
	 * Counts every row in Alarme through DatabaseUtils.queryNumEntries, with no filter.
	 */
	public Long count() {
		openWritableDb();
		Long count = DatabaseUtils.queryNumEntries(db, "Alarme");
		close();
		return count;
	}

}
