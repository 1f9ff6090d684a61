package com.bratavio.agendadoestudanteplus.BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import model.Note;
import androidx.core.util.Consumer;
import app.database.BaseDao;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.ChecklistItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Classe de acesso à tabela Note.
public class BDNote extends BaseDao
{

    /**
     * Construtor : cria uma nova instância de BDNote
     * @param context interface para os recursos globais do aplicativo
     */
    public BDNote(Context context)
    {
      super(context);
    }

    //colunas consultadas; o _id vem com o alias NteID.
    public static final String[] columns = {
            "Note._id AS NteID",
            "NteTitle",
            "NteIsList",
            "NteText",
            "NteItems", //salvo como json
            "NtePinned",
            "NteColor",
            "NteOrder",
    };

    /**
     * Coleta todas as notas
     * @return lista de todas as notas
     */
    public List getAll()
    {
        List notas = new ArrayList();
        openWritableDb();
        Cursor cursor = db.query(
                "Note", columns,
                null, null, null, null, null);

        cursor.moveToFirst();
        // The index map is built once per query and reused for every row. On an empty table,
        // moveToFirst leaves the cursor after the last row, so the loop never runs and an empty
        // list is returned.
        Map map = buildColumnIndexMap(cursor);
        while (!cursor.isAfterLast())
        {
            notas.add(cursorToNote(cursor, map));
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return notas;

    }

    /**
     * Encontra uma nota pelo seu id
     * @param idNote id da nota
     * @return um objeto {@link Note} contendo as informações da nota requerida
     */
    public Note findById(String idNote)
    {
        openWritableDb();
        Cursor cursor = db.query(
                "Note", columns,
                "_id=?", new String[]{String.valueOf(idNote)}, null, null, null);

        cursor.moveToFirst();
        Map map = buildColumnIndexMap(cursor);
        Note note = cursor.getCount() > 0 ? cursorToNote(cursor, map) : null;
        cursor.close();
        close();
        return note;

    }


    //mapeia o nome de cada coluna para o seu índice no cursor.
    private static Map buildColumnIndexMap(Cursor cursor)
    {
        final Map map = new HashMap();
        final Consumer put = columnName -> putColumnIndex(map, cursor, (String) columnName);

        for (String column : columns)
        {
            // "Note._id AS NteID" is not a column name the cursor exposes. The cursor knows that
            // column only by its alias, so it is skipped here and NteID is added below.
            if (column.startsWith("Note._id"))
                continue;
            put.accept(column);
        }
        put.accept("NteID");
        return map;

    }

    private static void putColumnIndex(Map map, Cursor cursor, String columnName)
    {
        try
        {
            // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name, so the
            // map only holds columns the cursor really has.
            map.put(columnName, cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e)
        {
            //se a coluna estiver ausente no cursor, ela fica sem índice no mapa.
        }
    }

    /**
     * Every column except NteID must be in the map. Unboxing a missing entry with (int) throws a
     * NullPointerException; only NteID is checked with containsKey.
     */
    public static Note cursorToNote(Cursor cursor, Map map)
    {
        // The raw JSON is kept and also parsed. A null NteItems value parses to a null list rather
        // than an empty one.
        String listItemsJson = cursor.getString((int) map.get("NteItems"));
        Note note = new Note(
                cursor.getString((int) map.get("NteTitle")),
                cursor.getInt((int) map.get("NteIsList")) == 1,
                cursor.getString((int) map.get("NteText")),
                (List) new Gson().fromJson(
                        listItemsJson,
                        new TypeToken<List<ChecklistItem>>()
                        {
                        }.getType()
                ),
                cursor.getInt((int) map.get("NtePinned")) == 1,
                cursor.getInt((int) map.get("NteOrder"))
        );
        note.setColor(cursor.getInt((int) map.get("NteColor")));
        note.setItemsJson(listItemsJson);
        if (map.containsKey("NteID"))
            note.setId(cursor.getString((int) map.get("NteID")));
        return note;
    }
    private ContentValues toContentValues(Note note)
    {
        ContentValues values = new ContentValues();
        // With an empty id, _id is left out, so insert lets SQLite assign the row id.
        if (!TextUtils.isEmpty(note.getId()))
        {
            values.put("_id", note.getId());
        }
        values.put("NteTitle", note.getTitle());
        // Boolean values are stored as 1 or 0, which matches the "== 1" checks in cursorToNote.
        values.put("NteIsList", note.isList());
        values.put("NteText", note.getText());
        // A null items list is written as the JSON text "null", which reads back as null.
        String listItemsJson = new Gson().toJson(note.getItems());
        values.put("NteItems", listItemsJson);
        values.put("NtePinned", note.isPinned());
        values.put("NteColor", note.getColor());
        values.put("NteOrder", note.getOrder());
        return values;
    }

    /**
     * Insere uma nova nota no banco de dados.
     * @param nota um objeto {@link Note} contendo as informações da nota que vai ser inserida
     * @return o ID da linha inserida se houve sucesso, ou -1 se houve falha ao inserir a nota
     */
    public long insert(Note nota)
    {
        ContentValues valores = toContentValues(nota);
        openWritableDb();
        long id = db.insert("Note",
                null,
                valores);
        close();
        return id;
    }

    /**
     * Remove a nota pelo id.
     * @param idNote o id da nota a ser removida
     */
    public void deleteById(String idNote)
    {
        openWritableDb();
        db.delete("Note", "_id=?", new String[]{String.valueOf(idNote)});
        close();
    }

    /**
     * Remove todas as notas.
     */
    public void deleteAll()
    {
        openWritableDb();
        db.delete("Note", null, null);
        close();
    }

    /**
     * Atualiza uma nota no banco de dados.
     * @param note um objeto {@link Note} contendo as informações da nota que vai ser atualizada (o ID da nota se refere ao ID da nota que você quer atualizar)
     * @return sempre true
     */
    public boolean update(Note note)
    {
        openWritableDb();
        ContentValues valores = toContentValues(note);
        // The number of affected rows is ignored, so true is returned even when no row has this
        // id.
        db.update("Note",
                valores,
                "_id=?",
                new String[]{String.valueOf(note.getId())});
        close();
        return true;
    }

    /**
     * Atualiza o status fixado de uma nota.
     * @param note um objeto {@link Note} contendo as informações da nota que vai ser atualizada (o ID da nota se refere ao ID da nota que você quer atualizar)
     * @return sempre true
     */
    public boolean updatePinned(Note note)
    {
        openWritableDb();
        ContentValues content = new ContentValues();
        // _id is set to the same value it is matched on, so the row keeps its id.
        content.put("_id", note.getId());
        content.put("NtePinned", note.isPinned());
        db.update("Note",
                content,
                "_id=?",
                new String[]{String.valueOf(note.getId())});
        close();
        return true;
    }

    /**
     * Atualiza a ordem de várias notas numa única transação,
     * usando um statement compilado.
     * @param list lista de {@link Note} com a ordem já definida
     * @return true se a transação foi concluída
     */
    public boolean updateOrders(List list)
    {
        openWritableDb();
        // All order changes commit together or not at all. setTransactionSuccessful is only
        // reached if every update ran without throwing; otherwise endTransaction rolls everything
        // back.
        db.beginTransaction();
        try (SQLiteStatement statement = db.compileStatement(
                "UPDATE Note SET NteOrder = ? WHERE _id = ?"))
        {
            for (Object item : list)
            {
                Note note = (Note) item;
                // One compiled statement is reused for every note, so the previous note's bindings
                // are cleared before binding the next one.
                statement.clearBindings();
                statement.bindLong(1, note.getOrder());
                // bindString throws IllegalArgumentException on a null id, so one note without an
                // id aborts and rolls back the whole batch.
                statement.bindString(2, note.getId());
                statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        close();
        return true;
    }
}
