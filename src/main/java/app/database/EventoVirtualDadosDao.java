/*
 * Stores data for single occurrences of recurring events in EventoVirtualDados, in rows keyed by
 * recurrence code and reference date that hold each occurrence's completed flag. Rows are looked
 * up one at a time by recurrence and date, or all at once for a recurrence as a map keyed by date.
 * save inserts or updates depending on whether the VirtualEvent already has a code. Each public
 * method opens the database, runs its statements and calls close().
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import model.Event;
import model.RecurringEvent;
import model.SimpleDate;
import model.VirtualEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventoVirtualDadosDao extends BaseDao {

	public static final String[] EVENTO_VIRTUAL_COLUMNS = new String[] {
			"EventoVirtualDados._id AS EvdID",
			"EvdEventoConcluido",
			"EvdDataReferencia", "EvdIdEventoRecorrente" };

	public EventoVirtualDadosDao(Context context) {
		super(context);
	}

	/**
	 * A null EvdID yields null; otherwise the completed flag is true only for 1, and the reference
	 * date is parsed from its stored text.
	 */
	public static VirtualEvent cursorToVirtual(Cursor cursor) {
		if (cursor.isNull(cursor.getColumnIndex("EvdID")))
			return null;

		VirtualEvent virtualData = new VirtualEvent();
		virtualData.setCode(cursor.getString(cursor.getColumnIndex("EvdID")));
		virtualData.setCompleted(cursor.getInt(cursor.getColumnIndex("EvdEventoConcluido")) == 1);
		virtualData.setReferenceDate(new SimpleDate(cursor.getString(cursor
				.getColumnIndex("EvdDataReferencia"))));
		virtualData.setRecurringEventId(cursor.getString(cursor.getColumnIndex("EvdIdEventoRecorrente")));

		return virtualData;
	}

	private ContentValues toContentValues(VirtualEvent virtual) {
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(virtual.getCode()))
			values.put("_id", virtual.getCode());

		// The reference date must be set, since formatIso is called on it without a null check; it
		// is stored in the same ISO form that the lookups compare against.
		values.put("EvdEventoConcluido", virtual.isCompleted());
		values.put("EvdDataReferencia", virtual
				.getReferenceDate().formatIso());
		values.put("EvdIdEventoRecorrente",
				virtual.getRecurringEventId());

		return values;
	}

	private String buildSelect(String selection, String sortOrder) {

		selection = selection == null ? "" : selection;
		sortOrder = sortOrder == null ? "" : sortOrder;

		// Only this table's columns are selected and no joins are added; the selection must begin
		// with a space and its WHERE keyword.
		List<String> columnList = new ArrayList<String>(Arrays.asList(EVENTO_VIRTUAL_COLUMNS));

		String rawQuery = "SELECT " + TextUtils.join(",", columnList) + " FROM " + 
				"EventoVirtualDados" + selection + sortOrder;
		return rawQuery;
	}

	public void update(VirtualEvent virtual) {
		ContentValues values = toContentValues(virtual);
		openWritableDb();

		db.update("EventoVirtualDados", values, "_id"
				+ "=" + virtual.getCode(), null);

		close();
	}

	public long insert(VirtualEvent virtual) {
		ContentValues values = toContentValues(virtual);
		openWritableDb();
		long insertId = db.insert("EventoVirtualDados", null, values);
		close();

		return insertId;
	}

	public void deleteAll() {
		openWritableDb();
		db.delete("EventoVirtualDados", null, null);
		close();
	}

	/**
	 * The event must carry its recurring event: the recurrence's code and the event's own date
	 * together pick the row.
	 */
	public VirtualEvent findByEventoAndDate(Event event) {
		String where = " WHERE "
				+ "EvdIdEventoRecorrente="
				+ event.getRecurringEvent().getCode() + " AND "
				+ "EvdDataReferencia='"
				+ event.getDate().formatIso() + "'";

		String query = buildSelect(where, null);
		openWritableDb();
		Cursor cursor = db.rawQuery(query, null);

		// When nothing matches, null is returned after the same cursor and database cleanup as the
		// normal path.
		if (cursor.getCount() == 0) {
			cursor.close();
			close();
			return null;
		}

		cursor.moveToFirst();
		VirtualEvent virtual = cursorToVirtual(cursor);

		cursor.close();
		close();

		return virtual;
	}

	// Maps each stored occurrence by its reference date
	public Map<String, VirtualEvent> findMapByRecurrencia(RecurringEvent recurringEvent) {
		Map<String, VirtualEvent> data = new HashMap<String, VirtualEvent>();
		String where = " WHERE "
				+ "EvdIdEventoRecorrente="
				+ recurringEvent.getCode();

		String query = buildSelect(where, null);
		openWritableDb();
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			VirtualEvent virtual = cursorToVirtual(cursor);
			// The map is keyed by the ISO reference date; if two rows share a date, the row read
			// later replaces the earlier one.
			data.put(virtual.getReferenceDate().formatIso(), virtual);
			cursor.moveToNext();
		}

		cursor.close();
		close();

		return data;
	}

	public VirtualEvent save(VirtualEvent virtual) {
		// An empty or null code means the occurrence is not stored yet, so it is inserted and the
		// new row id (or -1 if the insert failed) becomes its code; the next save then updates
		// that row.
		if (TextUtils.isEmpty(virtual.getCode())) {
			long insertId = insert(virtual);
			virtual.setCode(String.valueOf(insertId));
		} else {
			update(virtual);
		}

		return virtual;
	}

}
