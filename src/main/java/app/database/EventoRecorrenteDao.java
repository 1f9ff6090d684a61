/*
 * Persists RecurringEvent objects in the EventoRecorrente table, each tied to a reference event by
 * RecIdEventoReferencia. Reads go through buildSelect, which inner-joins the reference event and
 * left-joins its subject and type, so each row carries both a recurrence and a whole event.
 * cursorToRecorrencia reads the recurrence part, EventoDao.cursorToEvento reads the event part,
 * and the two are then linked. cursorToRecorrencia is static and also serves EventoDao when it
 * joins recurrences onto events. Each public method opens the database, runs one statement and
 * calls close().
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import model.Event;
import model.RecurringEvent;
import model.SimpleDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventoRecorrenteDao extends BaseDao {

	/**
	 * The _id is aliased to RecID, and cursorToRecorrencia checks that column to tell whether a
	 * row carries recurrence data.
	 */
	public static final String[] EVENTO_RECORRENTE_COLUMNS = new String[] {
			"EventoRecorrente._id AS RecID",
			"RecTipo", "RecSequencia",
			"RecDiasSemana",
			"RecDataFim",
			"RecIdEventoReferencia" };

	public EventoRecorrenteDao(Context context) {
		super(context);
	}

	public static RecurringEvent cursorToRecorrencia(Cursor curCursor) {

		int codeColumn = curCursor.getColumnIndex("RecID");

		if (codeColumn != -1 && !curCursor.isNull(codeColumn)) {
			// RecTipo goes to the constructor; the sequence, week days and end date are set
			// afterwards.
			RecurringEvent recurringEvent = new RecurringEvent(curCursor.getInt(curCursor.getColumnIndex("RecTipo")));
			recurringEvent.setCode(curCursor.getString(curCursor.getColumnIndex("RecID")));
			recurringEvent.setSequence(curCursor.getInt(curCursor.getColumnIndex("RecSequencia")));

			String strWeekDays = curCursor.getString(curCursor
					.getColumnIndex("RecDiasSemana"));

			// Week days are stored as a comma separated list
			if (!TextUtils.isEmpty(strWeekDays)) {
				// Each piece must be an integer, since Integer.parseInt throws otherwise; "1,3,5"
				// adds the days 1, 3 and 5.
				String[] arrWeekDays = strWeekDays.split(",");

				for (String day : arrWeekDays) {
					recurringEvent.addWeekDay(Integer.parseInt(day));
				}
			}

			int endDateColumnIndex = curCursor
					.getColumnIndex("RecDataFim");
			// A null end date leaves the recurrence without an end.
			if (!curCursor.isNull(endDateColumnIndex)) {
				String endDate = curCursor.getString(endDateColumnIndex);
				recurringEvent.setEndDate(new SimpleDate(endDate));
			}

			return recurringEvent;
		}

		return null;
	}

	private List<RecurringEvent> cursorToList(Cursor cursor) {

		List<RecurringEvent> recurrences = new ArrayList<RecurringEvent>();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// The recurrence and its reference event come from the same joined row, so each
			// recurrence is paired with the event it belongs to.
			RecurringEvent recurringEvent = cursorToRecorrencia(cursor);
			Event referenceEvent = EventoDao.cursorToEvento(cursor);
			recurringEvent.setReferenceEvent(referenceEvent);
			recurrences.add(recurringEvent);
		}

		return recurrences;
	}

	private ContentValues toContentValues(RecurringEvent recurringEvent) {
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(recurringEvent.getCode()))
			values.put("_id", recurringEvent.getCode());

		values.put("RecTipo", recurringEvent.getKind());
		values.put("RecSequencia", recurringEvent.getSequence());

		// Days are joined with commas and the last comma is cut off: days 1, 3 and 5 give "1,3,5,"
		// and then "1,3,5". With no days the column is left out of values, so an insert leaves it
		// at its default and an update keeps the stored value.
		if (recurringEvent.hasWeekDays()) {
			String weekDays = "";

			for (int value : recurringEvent.getWeekDays()) {
				weekDays += value;
				weekDays += ",";
			}

			int lastCommaIndex = weekDays.lastIndexOf(",");
			weekDays = weekDays.substring(0, lastCommaIndex);

			values.put("RecDiasSemana", weekDays);
		}

		SimpleDate endDate = recurringEvent.getEndDate();
		values.put("RecDataFim",
				endDate != null ? endDate.formatIso() : null);
		// The reference event must be set, since its code is read without a null check; that code
		// is the link that findByEventoId and deleteByEvento search on.
		values.put("RecIdEventoReferencia", recurringEvent
				.getReferenceEvent().getCode());

		return values;
	}

	private String buildSelect(String selection, String sortOrder) {

		selection = selection == null ? "" : selection;
		sortOrder = sortOrder == null ? "" : sortOrder;

		List<String> columnList = new ArrayList<String>(Arrays.asList(EVENTO_RECORRENTE_COLUMNS));
		columnList.addAll(EventoDao.getColumnList());
		columnList.addAll(EventTypeDao.getColumnNames());
		columnList.addAll(DisciplinaDao.getColumnList());

		// Selection and sort order are appended as they stand, so each must begin with a space and
		// carry its own keyword.
		String rawQuery = "SELECT " + TextUtils.join(",", columnList) + " FROM "
				+ "EventoRecorrente INNER JOIN "
				+ "Evento ON RecIdEventoReferencia"
				+ "=Evento._id"
				+ EventoDao.disciplinaJoin() + EventoDao.tipoEventoJoin() + selection + sortOrder;
		return rawQuery;
	}

	public void update(RecurringEvent recurringEvent) {
		ContentValues values = toContentValues(recurringEvent);
		openWritableDb();

		db.update("EventoRecorrente", values, "_id"
				+ "=" + recurringEvent.getCode(), null);

		close();
	}

	public long insert(RecurringEvent recurringEvent) {
		ContentValues values = toContentValues(recurringEvent);
		openWritableDb();
		long insertId = db.insert("EventoRecorrente", null, values);
		close();

		return insertId;
	}

	public void deleteByEvento(Event event) {
		openWritableDb();
		// Removes the recurrence rows whose reference is the given event, matched by its code.
		db.delete("EventoRecorrente", "RecIdEventoReferencia"
				+ "=" + event.getCode(), null);
		close();
	}

	public void deleteAll() {
		openWritableDb();
		db.delete("EventoRecorrente", null, null);
		close();
	}

	public RecurringEvent findByEventoId(String eventoId) {
		String where = " WHERE RecIdEventoReferencia="
				+ eventoId;

		String query = buildSelect(where, null);
		openWritableDb();

		Cursor cursor = db.rawQuery(query, null);
		// Null when the event has no recurrence.
		RecurringEvent recurringEvent = null;
		// Only the first matching row is read; when no row matches, the result stays null.
		if (cursor.moveToFirst()) {
			recurringEvent = cursorToRecorrencia(cursor);
			recurringEvent.setReferenceEvent(EventoDao.cursorToEvento(cursor));
		}

		cursor.close();
		close();

		return recurringEvent;
	}

	public List<RecurringEvent> findBetween(SimpleDate startDate, SimpleDate endDate) {
		String endFormatted = endDate.formatIso();
		String startFormatted = startDate.formatIso();
		// Keeps recurrences whose span overlaps the range: the reference event must fall on or
		// before endDate, and the recurrence must have no end date or end on or after startDate. A
		// recurrence that ends before startDate, or whose event starts after endDate, is dropped.
		// The dates are compared as ISO text.
		String whereDates = " WHERE EveData<='"
				+ endFormatted + "' AND ("
				+ "RecDataFim IS NULL OR "
				+ "RecDataFim>='"
				+ startFormatted + "')";

		String query = buildSelect(whereDates, null);
		openWritableDb();
		Cursor cursor = db.rawQuery(query, null);
		List<RecurringEvent> recurrences = cursorToList(cursor);

		cursor.close();
		close();

		return recurrences;
	}

}
