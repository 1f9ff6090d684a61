/*
 * Maps Grade objects to and from rows of the Nota table. query is the single read path: it opens
 * the database, turns every matching row into a Grade ordered by _id, then closes the cursor and
 * the database; findById and findByDisciplina build on it. Each write method opens the database,
 * runs one statement and closes it again, so no connection is held between calls. toContentValues
 * is shared by insert and update, so both write the same columns.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.Grade;
import model.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the "Nota" table (grades).
 */
public class NotaDao extends BaseDao {

    /**
     * _id is aliased as NotID, because cursorToNota looks the column up by that name.
     */
    private static final String[] columns = new String[] {
            "Nota._id AS NotID", "NotNotaObtida", "NotPeso", "NotTitulo", "NotDescricao", "NotIdDisciplina"
    };

    public NotaDao(Context context) {
        super(context);
    }

    /**
     * The subject only carries its code; callers that show it look it up.
     */
    private Grade cursorToNota(Cursor cursor) {
        Grade grade = new Grade();
        grade.setCode(cursor.getString(cursor.getColumnIndex("NotID")));
        grade.setValue(cursor.getFloat(cursor.getColumnIndex("NotNotaObtida")));
        grade.setWeight(cursor.getFloat(cursor.getColumnIndex("NotPeso")));
        grade.setTitle(cursor.getString(cursor.getColumnIndex("NotTitulo")));
        grade.setDescription(cursor.getString(cursor.getColumnIndex("NotDescricao")));
        // This requires getSubject() on a new Grade to return an object, since only the code is
        // set on it.
        grade.getSubject().setCode(cursor.getString(cursor.getColumnIndex("NotIdDisciplina")));
        return grade;
    }

    private ContentValues toContentValues(Grade grade) {
        ContentValues values = new ContentValues();

        // An empty code omits _id so SQLite assigns it; a restored backup keeps its ids.
        if (grade.getCode() != null && !grade.getCode().equals(""))
            values.put("_id", grade.getCode());

        values.put("NotNotaObtida", grade.getValue());
        values.put("NotPeso", grade.getWeight());
        values.put("NotTitulo", grade.getTitle());
        values.put("NotDescricao", grade.getDescription());
        values.put("NotIdDisciplina", grade.getSubject().getCode());
        return values;
    }

    private List<Grade> query(String selection, String[] args) {
        List<Grade> grades = new ArrayList<>();
        openWritableDb();
        // Rows come back in _id order.
        Cursor cursor = db.query("Nota", columns, selection, args, null, null, "_id");
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            grades.add(cursorToNota(cursor));
        }
        cursor.close();
        close();
        return grades;
    }

    public long insert(Grade grade) {
        ContentValues values = toContentValues(grade);
        openWritableDb();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long rowId = db.insert("Nota", null, values);
        close();
        return rowId;
    }

    public void update(Grade grade) {
        ContentValues values = toContentValues(grade);
        openWritableDb();
        // The row is matched by the grade's code. Since toContentValues also puts _id, the id is
        // rewritten to the same value.
        db.update("Nota", values, "_id=?", new String[] { grade.getCode() });
        close();
    }

    public void delete(String id) {
        openWritableDb();
        db.delete("Nota", "_id=?", new String[] { id });
        close();
    }

    public void deleteAll() {
        openWritableDb();
        // Null selection deletes every row in the table.
        db.delete("Nota", null, null);
        close();
    }

    /**
     * Returns null when no grade has that id.
     */
    public Grade findById(String id) {
        List<Grade> grades = query("_id=?", new String[] { id });
        // Only the first match is returned; _id is the key, so there is at most one.
        return grades.isEmpty() ? null : grades.get(0);
    }

    /**
     * Each grade gets the given subject attached.
     */
    public List<Grade> findByDisciplina(Subject subject) {
        List<Grade> grades = query("NotIdDisciplina=?", new String[] { subject.getCode() });
        for (Grade grade : grades) {
            // The code-only subject set by cursorToNota is replaced with the caller's full object.
            grade.setSubject(subject);
        }
        return grades;
    }
}
