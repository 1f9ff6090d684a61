/*
 * Stores and reads class slots in the Horario table. toContentValues and cursorToSchedule convert
 * between ClassSlot and rows, with times as clock strings and a NULL end time allowed. Reads
 * filter by weekday and week type through buildWeekTypeFilter and sort by start time. Each row's
 * subject is loaded through DisciplinaDao. Every method opens the shared writable database before
 * its query and calls close after it.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.ClassSlot;
import model.TimeOfDay;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDao extends BaseDao {

    private static final String[] columns = new String[] {
            "Horario._id AS HorID", "HorDiaSemana", "HorHoraInicio", "HorHoraFim",
            "HorSala", "HorTipoSemana", "HorIdDisciplina"
    };


    public ScheduleDao(Context context) {
        super(context);
    }

    private ClassSlot cursorToSchedule(Cursor cursor) {

        ClassSlot classSlot = null;

        // The count check makes getById return null for an unknown id, because its cursor is then
        // empty.
        if (cursor.getCount() > 0) {

            classSlot = new ClassSlot();
            classSlot.setCode(cursor.getString(cursor.getColumnIndex("HorID")));
            classSlot.setWeekDay(cursor.getInt(cursor.getColumnIndex("HorDiaSemana")));
            classSlot.setStartTime(new TimeOfDay(cursor.getString(cursor.getColumnIndex("HorHoraInicio"))));

            int endTimeColumnIndex = cursor.getColumnIndex("HorHoraFim");
            // NULL in HorHoraFim gives a slot with no end time.
            classSlot.setEndTime(!cursor.isNull(endTimeColumnIndex) ? new TimeOfDay(cursor.getString(endTimeColumnIndex)) : null);

            classSlot.setRoom(cursor.getString(cursor.getColumnIndex("HorSala")));
            classSlot.setWeekType(cursor.getInt(cursor.getColumnIndex("HorTipoSemana")));
            // A new DisciplinaDao lookup runs for each row read.
            classSlot.setSubject(new DisciplinaDao(getContext()).findById(cursor.getString(cursor.getColumnIndex("HorIdDisciplina"))));
        }

        return classSlot;
    }

    private ContentValues toContentValues(ClassSlot classSlot) {

        ContentValues values = new ContentValues();

        // An empty code leaves _id out, so an insert lets SQLite pick the id.
        if (!classSlot.getCode().equals(""))
            values.put("_id",  classSlot.getCode());

        values.put("HorDiaSemana", classSlot.getWeekDay());
        values.put("HorHoraInicio", classSlot.getStartTime().toClockString());

        // A missing end time stores NULL, on insert and on update.
        values.put("HorHoraFim", classSlot.getEndTime() != null ? classSlot.getEndTime().toClockString() : null);

        values.put("HorSala", classSlot.getRoom());
        values.put("HorTipoSemana", classSlot.getWeekType());
        // The slot must have a subject, whose code becomes the foreign key.
        values.put("HorIdDisciplina", classSlot.getSubject().getCode());

        return values;
    }

    private String buildWeekTypeFilter(int weekType) {

        StringBuilder builder = new StringBuilder();

        // Se for todos não é necessário filtro por tipo de semana
        if (weekType != 0) {

            // For weekType 2 this gives "HorTipoSemana=2 OR HorTipoSemana=0 OR HorTipoSemana IS
            // NULL", so slots for every week type also match.
            builder.append("HorTipoSemana=" + weekType +
                    " OR HorTipoSemana=0" +
                    " OR HorTipoSemana IS NULL");
        }

        // The clause "1" is always true, so week type 0 returns slots of every week type.
        return weekType == 0 ? "1" : builder.toString();
    }

    public void update(ClassSlot classSlot) {

        ContentValues values = toContentValues(classSlot);
        openWritableDb();
        // The row to change is found by the slot's code. A code with no row changes nothing.
        db.update("Horario", values, "_id=?", new String[] { String.valueOf(classSlot.getCode()) });
        close();
    }

    public long insert(ClassSlot classSlot) {

        ContentValues values = toContentValues(classSlot);
        openWritableDb();
        long rowId = db.insert("Horario", null, values);
        close();

        return rowId;
    }

    public void delete(String id) {

        openWritableDb();
        db.delete("Horario", "_id=?", new String[] { String.valueOf(id) });
        close();
    }

    public void deleteAll() {

        openWritableDb();
        db.delete("Horario", null, null);
        close();
    }

    public ClassSlot getById(final String id) {

        openWritableDb();
        Cursor cursor = db.query("Horario", columns, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        ClassSlot classSlot = cursorToSchedule(cursor);
        cursor.close();
        close();

        return classSlot;
    }

    public List<ClassSlot> getByDayAndWeek(int weekDay, int weekType) {

        List<ClassSlot> classes = new ArrayList<>();

        String weekTypeFilter = buildWeekTypeFilter(weekType);

        openWritableDb();
        // The parentheses keep the OR terms inside the day test. Without them, weekDay 3 and
        // weekType 2 would also match week-type-0 rows on every day.
        Cursor cursor = db.query("Horario", columns, "HorDiaSemana=" + weekDay + " AND (" + weekTypeFilter + ")", null, null, null, "HorHoraInicio");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            classes.add(cursorToSchedule(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return classes;
    }

    public List<ClassSlot> getByWeek(int weekType) {

        List<ClassSlot> classes = new ArrayList<>();

        String weekTypeFilter = buildWeekTypeFilter(weekType);

        openWritableDb();
        // The week-type clause alone is the filter, so all weekdays come back in start-time order.
        Cursor cursor = db.query("Horario", columns, weekTypeFilter, null, null, null, "HorHoraInicio");
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            classes.add(cursorToSchedule(cursor));
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return classes;
    }
}
