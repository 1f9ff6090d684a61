/*
 * Persists Event objects in the Evento table and reads them back joined with their type and
 * subject, and in findById also with their recurrence. buildSelect builds a raw SELECT from the
 * Evento columns plus the column lists of DisciplinaDao and EventTypeDao and their LEFT JOINs.
 * cursorToEvento passes the joined parts of each row to the static readers of those DAOs, and
 * attachRecurrence links an event and its recurring data in both directions. EventoRecorrenteDao
 * also uses the static reader and join strings to read the reference event of a recurrence. Each
 * public method opens the database, runs one statement and calls close().
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import model.Event;
import model.RecurringEvent;
import model.SimpleDate;
import model.Subject;
import model.TimeOfDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventoDao extends BaseDao {

	/**
	 * The _id is aliased to EveID because the joined tables bring their own _id columns.
	 */
	public static final String[] EVENTO_COLUMNS = new String[] {
			"Evento._id AS EveID", "EveTipo",
			"EveData", "EveHora",
			"EveHoraFim", "EveTitulo",
			"EveDescricao", "EveEventoConcluido",
			"EveIdDisciplina", };

	public EventoDao(Context context) {
		super(context);
	}

	/**
	 * cursorToRecorrencia returns null when the row has no RecID column or its value is null, so
	 * events read without the recurrence join, or without a recurrence row, keep a null recurring
	 * event.
	 */
	private void attachRecurrence(Event event, Cursor cursor) {
		RecurringEvent recurringEvent = EventoRecorrenteDao
				.cursorToRecorrencia(cursor);
		event.setRecurringEvent(recurringEvent);

		if (recurringEvent != null)
			recurringEvent.setReferenceEvent(event);
	}

	public static Event cursorToEvento(Cursor curCursor) {
		Event eventAux = new Event();
		eventAux.setCode(curCursor.getString(curCursor
				.getColumnIndex("EveID")));
		// The type and the subject are built from columns of the same row, so the cursor must come
		// from a query that selects those joined columns.
		eventAux.setType(EventTypeDao.cursorToEventType(curCursor));
		eventAux.setDate(new SimpleDate(curCursor.getString(curCursor
				.getColumnIndex("EveData"))));

		int startTimeColumn = curCursor.getColumnIndex("EveHora");
		// Start and end times are optional; a null column gives a null time instead of a parsed
		// TimeOfDay.
		if (!curCursor.isNull(startTimeColumn)) {
			eventAux.setStartTime(new TimeOfDay(curCursor
					.getString(startTimeColumn)));
		} else {
			eventAux.setStartTime(null);
		}

		int endTimeColumn = curCursor.getColumnIndex("EveHoraFim");
		if (!curCursor.isNull(endTimeColumn)) {
			eventAux.setEndTime(new TimeOfDay(curCursor
					.getString(endTimeColumn)));
		} else {
			eventAux.setEndTime(null);
		}

		eventAux.setTitle(curCursor.getString(curCursor
				.getColumnIndex("EveTitulo")));
		eventAux.setDescription(curCursor.getString(curCursor
				.getColumnIndex("EveDescricao")));

		int conclusionColumn = curCursor
				.getColumnIndex("EveEventoConcluido");
		// The completed flag is stored as 1 or 0; any value other than 1 reads as not completed.
		int completedValue = curCursor.getInt(conclusionColumn);
		eventAux.setCompleted(completedValue == 1);

		eventAux.setSubject(DisciplinaDao.cursorToDisciplina(curCursor));

		return eventAux;
	}

	private List<Event> cursorToList(Cursor cursor) {
		List<Event> events = new ArrayList<Event>();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Event evento = cursorToEvento(cursor);
			attachRecurrence(evento, cursor);

			events.add(evento);
		}

		return events;
	}

	private ContentValues toContentValues(Event event) {
		ContentValues values = new ContentValues();

		if (!event.getCode().equals(""))
			values.put("_id", event.getCode());

		// The event must have a type and a date, because getId and formatIso are called on them
		// without a null check.
		values.put("EveTipo", event.getType().getId());
		values.put("EveData", event.getDate().formatIso());
		values.put("EveHora",
				event.getStartTime() != null ? event.getStartTime()
						.toClockString() : null);
		values.put("EveHoraFim",
				event.getEndTime() != null ? event.getEndTime().toClockString()
						: null);
		values.put("EveTitulo", event.getTitle());
		values.put("EveDescricao", event.getDescription());
		values.put("EveEventoConcluido", event.isCompleted());

		Subject subject = event.getSubject();
		// An event without a subject stores NULL, which the subject LEFT JOIN then leaves
		// unmatched.
		values.put("EveIdDisciplina",
				subject != null ? subject.getCode() : null);

		return values;
	}

	public static String disciplinaJoin() {
		return " LEFT JOIN Disciplina ON Evento.EveIdDisciplina=DisID";
	}

	/**
	 * Joins the recurrence whose reference event is this row; events that have none get NULL
	 * recurrence columns.
	 */
	private String recurrenceJoin() {
		return " LEFT JOIN EventoRecorrente ON RecIdEventoReferencia=Evento._id";
	}

	public static String tipoEventoJoin() {
		return " LEFT JOIN TipoEvento ON Evento.EveTipo=TevID";
	}

	public static List<String> getColumnList() {
		return new ArrayList<String>(Arrays.asList(EVENTO_COLUMNS));
	}

	private List<String> recurrenceColumns() {
		return new ArrayList<String>(
				Arrays.asList(EventoRecorrenteDao.EVENTO_RECORRENTE_COLUMNS));
	}

	private String buildQuery(String selection, String sortOrder) {
		// getColumnList gives a new list on each call, so the appends in buildSelect never reach
		// EVENTO_COLUMNS.
		return buildSelect(getColumnList(), selection, sortOrder, "");
	}

	// Events are always joined with their type and subject; the given list receives those columns too
	private String buildSelect(List<String> columns, String selection,
			String sortOrder, String additionalJoin) {
		List<String> columnList = columns;
		columnList.addAll(DisciplinaDao.getColumnList());
		columnList.addAll(EventTypeDao.getColumnNames());

		// Selection and sort order are pasted in as they stand, so each must start with a space
		// and carry its own WHERE or ORDER BY keyword; a null one adds nothing.
		selection = selection == null ? "" : selection;
		sortOrder = sortOrder == null ? "" : sortOrder;

		// For buildQuery(" WHERE x", null) the text is SELECT with the event, subject and type
		// columns, FROM Evento, the type and subject LEFT JOINs, then " WHERE x".
		String query = "SELECT " + TextUtils.join(",", columnList) + " FROM "
				+ "Evento" + tipoEventoJoin() + disciplinaJoin() + additionalJoin
				+ selection + sortOrder;

		return query;
	}

	public void update(Event evento) {
		ContentValues values = toContentValues(evento);
		openWritableDb();

		db.update("Evento", values, "_id="
				+ evento.getCode(), null);

		close();
	}

	public long insert(Event evento) {
		ContentValues values = toContentValues(evento);
		openWritableDb();
		long insertId = db.insert("Evento", null, values);
		close();

		return insertId;
	}

	public void delete(String eventoId) {
		openWritableDb();
		db.delete("Evento", "_id=" + eventoId, null);
		close();
	}

	public void deleteAll() {
		openWritableDb();
		db.delete("Evento", null, null);
		close();
	}

	public Event findById(String eventoId) {
		String where = " WHERE EveID=" + eventoId;
		// Recurrence columns are added here and the matching join is passed in, so this lookup
		// also returns the event's recurring data.
		List<String> columns = getColumnList();
		columns.addAll(
				recurrenceColumns());

		String query = buildSelect(columns, where, null, recurrenceJoin());
		openWritableDb();

		Cursor cursor = db.rawQuery(query, null);
		// The id is expected to exist, because the row is read right after moveToFirst without a
		// check on its result.
		cursor.moveToFirst();
		Event eventAux = cursorToEvento(cursor);
		attachRecurrence(eventAux, cursor);

		cursor.close();
		close();

		return eventAux;
	}

	public List<Event> findBetween(SimpleDate startDate, SimpleDate endDate) {
		// BETWEEN includes both ends, so events dated startDate or endDate are returned; the dates
		// are compared as ISO-formatted text.
		String whereDates = " WHERE EveData"
				+ " BETWEEN '"
				+ startDate.formatIso()
				+ "' AND '"
				+ endDate.formatIso()
				+ "'";

		// The events are sorted by date and then by start time.
		String sortOrder = " ORDER BY EveData,"
				+ "EveHora";

		String query = buildQuery(whereDates, sortOrder);
		openWritableDb();
		Cursor cursor = db.rawQuery(query, null);
		List<Event> events = cursorToList(cursor);

		cursor.close();
		close();

		return events;
	}

}
