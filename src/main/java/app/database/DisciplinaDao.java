/*
 * Stores and reads Subject objects in the Disciplina table. Its static members also serve other
 * DAOs: cursorToDisciplina builds a subject from any cursor that carries the aliased subject
 * columns, and getColumnList hands out those column names so that joined queries can select them.
 * Each instance method opens the database, runs one statement and calls close().
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisciplinaDao extends BaseDao {

	/**
	 * The _id is aliased to DisID so it stays apart from the other tables' _id columns when this
	 * list is added to a joined select.
	 */
	public static final String[] DISCIPLINA_COLUMNS = new String[] {
			"Disciplina._id AS DisID", "DisNome",
			"DisNomeProfessor", "DisCor" };

	public DisciplinaDao(Context context) {
		super(context);
	}

	/**
	 * Reads the subject from the current row without moving the cursor, so callers must position
	 * the cursor first.
	 */
	public static Subject cursorToDisciplina(Cursor curCursor) {

		int codeColumn = curCursor.getColumnIndex("DisID");

		// The subject columns are absent or null when the query did not join a subject
		if (codeColumn != -1 && !curCursor.isNull(codeColumn)) {
			Subject subjectAux = new Subject(
					curCursor.getString(curCursor
							.getColumnIndex("DisID")),
					curCursor.getString(curCursor
							.getColumnIndex("DisNome")),
					curCursor.getString(curCursor
							.getColumnIndex("DisNomeProfessor")));

			int colorColumn = curCursor
					.getColumnIndex("DisCor");
			// A null color leaves setColor uncalled instead of reading a number out of a null
			// column.
			if (!curCursor.isNull(colorColumn))
				subjectAux.setColor(curCursor.getInt(colorColumn));

			return subjectAux;
		}

		return null;
	}

	private ContentValues toContentValues(Subject discipline) {
		ContentValues values = new ContentValues();

		// An empty code leaves _id out, so the insert gets a new row id.
		if (!discipline.getCode().equals(""))
			values.put("_id", discipline.getCode());

		values.put("DisNome", discipline.getName());
		values.put("DisNomeProfessor",
				discipline.getTeacherName());
		values.put("DisCor", discipline.getColor());

		return values;
	}

	/**
	 * A fresh ArrayList is returned because a list from Arrays.asList alone has a fixed size, and
	 * callers such as EventoDao.buildSelect append to it.
	 */
	public static List<String> getColumnList() {
		return new ArrayList<String>(Arrays.asList(DISCIPLINA_COLUMNS));
	}

	public void update(Subject discipline) {
		ContentValues values = toContentValues(discipline);
		openWritableDb();

		db.update("Disciplina", values, "_id="
				+ discipline.getCode(), null);

		close();
	}

	public long insert(Subject discipline) {
		ContentValues values = toContentValues(discipline);
		openWritableDb();
		long insertId = db.insert("Disciplina", null, values);
		close();

		return insertId;
	}

	public void delete(String disciplineId) {
		openWritableDb();
		db.delete("Disciplina", "_id="
				+ disciplineId, null);
		close();
	}

	public void deleteAll() {
		openWritableDb();
		db.delete("Disciplina", null, null);
		close();
	}

	public Subject findById(String disciplineId) {
		openWritableDb();

		Cursor cursor = db.query("Disciplina", DISCIPLINA_COLUMNS,
				"_id=" + disciplineId, null, null, null,
				null);

		// An id that is not stored gives null, because moveToFirst returns false on an empty
		// cursor.
		Subject subjectAux = cursor.moveToFirst() ? cursorToDisciplina(cursor) : null;

		cursor.close();
		close();

		return subjectAux;
	}

	public List<Subject> findAll() {
		List<Subject> subjects = new ArrayList<Subject>();
		openWritableDb();

		// The rows are sorted by subject name.
		Cursor cursor = db.query("Disciplina", DISCIPLINA_COLUMNS,
				null, null, null, null, "DisNome");

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			subjects.add(cursorToDisciplina(cursor));
		}

		cursor.close();
		close();

		return subjects;
	}

}
