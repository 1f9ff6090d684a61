/*
 * Reads and writes event types in TipoEvento. Rows map to EventType objects in both directions,
 * with TevAtivo held as 1 or 0. The static columns and cursorToEventType let other queries load a
 * type through TevID. Each method opens the shared writable database before its SQL and calls
 * close after it.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import model.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventTypeDao extends BaseDao {

    /**
     * Aliasing the key as TevID keeps it apart from another table's _id when these columns appear
     * in a join.
     */
    public static final String[] columns = {
            "TipoEvento._id AS TevID",
            "TevNome",
            "TevCor",
            "TevIcone",
            "TevPrioridade",
            "TevAtivo"
    };

    public EventTypeDao(Context context) {
        super(context);
    }

    private List<EventType> cursorToList(Cursor cursor) {

        List<EventType> eventTypes = new ArrayList<>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the result is
        // an empty list.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            eventTypes.add(cursorToEventType(cursor));
            cursor.moveToNext();
        }

        return eventTypes;
    }

    public static EventType cursorToEventType(Cursor cursor) {
        // Verifica se o campo é valido
        int columnIndex = cursor.getColumnIndex("TevID");
        // A cursor without a TevID column, or with NULL in it, yields the shared EventType.DEFAULT
        // and not a new object.
        if (columnIndex == -1 || cursor.isNull(columnIndex))
            return EventType.DEFAULT;

        EventType eventType = new EventType();
        eventType.setId(cursor.getString(cursor.getColumnIndex("TevID")));
        eventType.setSymbol(cursor.getString(cursor.getColumnIndex("TevNome")));
        eventType.setColor(cursor.getInt(cursor.getColumnIndex("TevCor")));
        eventType.setDescription(cursor.getString(cursor.getColumnIndex("TevIcone")));
        eventType.setOrder(cursor.getInt(cursor.getColumnIndex("TevPrioridade")));
        // The boolean is stored as 1 or 0, so only 1 counts as visible.
        eventType.setVisible((cursor.getInt(cursor.getColumnIndex("TevAtivo"))) == 1);

        return eventType;
    }

    public static List<String> getColumnNames() {
        return new ArrayList<>(Arrays.asList(columns));
    }

    private ContentValues toContentValues(EventType eventType) {

        ContentValues values = new ContentValues();

        // An empty id leaves _id out, so SQLite assigns one on insert.
        if (!TextUtils.isEmpty(eventType.getId()))
            values.put("_id", eventType.getId());

        values.put("TevNome", eventType.getSymbol());
        values.put("TevCor", eventType.getColor());
        values.put("TevIcone", eventType.getDescription());
        values.put("TevPrioridade", eventType.getOrder());
        values.put("TevAtivo", eventType.isVisible());

        return values;
    }

    public long insert(EventType eventType) {

        ContentValues values = toContentValues(eventType);
        openWritableDb();
        long rowId = db.insert("TipoEvento", null, values);
        close();

        return rowId;
    }

    public List<EventType> insertOrUpdate(List<EventType> list) {

        List<EventType> result = new ArrayList<>();

        if (list != null && list.size() > 0) {
            openWritableDb();

            for (EventType eventType : list) {
                ContentValues values = toContentValues(eventType);

                // The list's objects are changed in place and returned: new ones get their rowId
                // as id, and that id is -1 if the insert fails. Ids with no matching row update
                // nothing but are still returned.
                if (TextUtils.isEmpty(eventType.getId())) {
                    // Se nao tiver Id define uma
                    long rowId = db.insert("TipoEvento", null, values);
                    eventType.setId(String.valueOf(rowId));
                } else {
                    // Se ja tiver Id atualiza
                    db.update("TipoEvento", values, "_id=?", new String[] { String.valueOf(eventType.getId()) });
                }

                result.add(eventType);
            }

            close();
        }

        return result;
    }

    /**
     * Remove os tipos de eventos que tenham
     * sido desativados e que não estejam sendo utilizados
     * por eventos agendados.
     */
    public void deleteUnusedInactive() {

        openWritableDb();
        // For example, an inactive type whose id appears as EveTipo in any event survives; an
        // inactive type with no events is deleted.
        db.execSQL("DELETE FROM TipoEvento" +
                " WHERE TevAtivo=0" +
                " AND _id NOT IN (" +
                    "SELECT DISTINCT EveTipo FROM Evento" +
                ");");
        close();
    }

    public void deleteAll() {

        openWritableDb();
        db.delete("TipoEvento", null, null);
        close();
    }

    public List<EventType> getActive() {

        openWritableDb();
        Cursor cursor = db.query("TipoEvento", columns, "TevAtivo='1'", null, null, null, "TevPrioridade");
        List<EventType> eventTypes = cursorToList(cursor);
        cursor.close();
        close();

        return eventTypes;
    }
}
