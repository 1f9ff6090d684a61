/*
 * Builds and migrates the app's SQLite schema: subjects, grades, class slots, events, alarms,
 * recurrences, per-date data for recurring events, widget notes and event types. onCreate writes
 * the latest schema in one pass. onUpgrade brings older databases forward by falling through
 * version steps. onOpen turns on foreign-key enforcement for each writable connection, which the
 * ON DELETE CASCADE clauses need. The event-type table is created and seeded by one helper, shared
 * by onCreate and the upgrade from version 1.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import agenda.EventTypeSeeder;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so createEventTypeTable can pass it to EventTypeSeeder.
     */
    Context context;

    public DatabaseHelper(Context context, String database, SQLiteDatabase.CursorFactory factory, int versao) {
        super(context, database, factory, versao);
        this.context = context;
    }

    /*
     *  Cria a tabela de tipo de eventos
     */

    private void createEventTypeTable(SQLiteDatabase sqLiteDatabase) {
        // EventTypeDao reads these columns, filters on TevAtivo and sorts by TevPrioridade.
        String query = "CREATE TABLE IF NOT EXISTS 'TipoEvento'(" +
                "'_id'            INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'TevNome'        TEXT NOT NULL," +
                "'TevCor'         INTEGER NOT NULL," +
                "'TevIcone'       TEXT NULL," +
                "'TevPrioridade'  INTEGER NOT NULL," +
                "'TevAtivo'       BOOLEAN NOT NULL" +
                ");";

        sqLiteDatabase.execSQL(query);
        // Seeding follows table creation, so a fresh install and an upgrade from version 1 both
        // start with the default types.
        EventTypeSeeder.insertDefaultEventTypes(this.context, sqLiteDatabase);
    }

    /*
     *  Cria a tabela de notas livres do widget
     */
    private void createNoteTable(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS lets this run both from onCreate and from the upgrade out of version 3.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'Note'('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'NteTitle' TEXT,'NteIsList' BOOLEAN,'NteText' TEXT,'NteItems' TEXT,"
                + "'NtePinned' BOOLEAN,'NteColor' INTEGER,'NteOrder' INTEGER);");
    }

    /**
     * Writes the current schema, including AlaModoAlerta and EveHoraFim, so a new database needs
     * none of the ALTER steps in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Disciplina
        String query
                = "CREATE TABLE 'Disciplina'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'DisNome' TEXT NOT NULL,"
                + "'DisNomeProfessor' TEXT,"
                + "'DisCor' INTEGER"
                + ");";
        sqLiteDatabase.execSQL(query);

        // Notas
        query = "CREATE TABLE 'Nota'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'NotNotaObtida' FLOAT NOT NULL,"
                + "'NotPeso' FLOAT NOT NULL,"
                + "'NotTitulo' TEXT,"
                + "'NotDescricao' TEXT,"
                + "'NotIdDisciplina' INTEGER NOT NULL,"
                + "FOREIGN KEY('NotIdDisciplina')"
                + " REFERENCES 'Disciplina'('_id') ON DELETE CASCADE"
                + ");";
        sqLiteDatabase.execSQL(query);

        // Horário
        query = "CREATE TABLE 'Horario'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'HorDiaSemana' INTEGER NOT NULL,"
                + "'HorHoraInicio' TIME NOT NULL,"
                + "'HorHoraFim' TIME,"
                + "'HorSala' TEXT,"
                + "'HorTipoSemana' INTEGER,"
                + "'HorIdDisciplina' INTEGER NOT NULL,"
                + "FOREIGN KEY('HoridDisciplina')"
                + " REFERENCES 'Disciplina'('_id') ON DELETE CASCADE"
                + ");";
        sqLiteDatabase.execSQL(query);

        // Evento
        query = "CREATE TABLE 'Evento'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'EveTipo' INTEGER NOT NULL,"
                + "'EveData' DATE NOT NULL,"
                + "'EveHora' TIME,"
                + "'EveHoraFim' TIME,"
                + "'EveTitulo' TEXT NOT NULL,"
                + "'EveDescricao' TEXT,"
                + "'EveEventoConcluido' BOOLEAN,"
                + "'EveIdDisciplina' INTEGER,"
                + "'EveIdRecorrenciaEvento' INTEGER"
                + ");";
        // EveTipo, EveIdDisciplina and EveIdRecorrenciaEvento have no foreign keys, so deleting a
        // subject or an event type leaves these rows in place.
        sqLiteDatabase.execSQL(query);

        // Alarme
        query = "CREATE TABLE 'Alarme'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'AlaTipo' TEXT,"
                + "'AlaAcao' TEXT,"
                + "'AlaReferencia' TEXT,"
                + "'AlaAlarmeAtivo' BOOLEAN,"
                + "'AlaTimeEmMilisseg' INTEGER,"
                + "'AlaMinutosAntes' INTEGER,"
                + "'AlaModoAlerta' TEXT,"
                + "'AlaIdEvento' INTEGER,"
                + "'AlaIdHorario' INTEGER,"
                + "FOREIGN KEY('AlaIdEvento')"
                + " REFERENCES 'Evento'('_id') ON DELETE CASCADE,"
                + "FOREIGN KEY('AlaIdHorario')"
                + " REFERENCES 'Horario'('_id') ON DELETE CASCADE"
                + ");";
        sqLiteDatabase.execSQL(query);

        // Evento Recorrente
        query = "CREATE TABLE 'EventoRecorrente'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'RecTipo' INTEGER NOT NULL,"
                + "'RecSequencia' INTEGER NOT NULL,"
                + "'RecDiasSemana' TEXT NULL,"
                + "'RecDataFim' DATE NULL,"
                + "'RecOcorrencias' INTEGER NULL,"
                + "'RecIdEventoReferencia' INTEGER NOT NULL UNIQUE,"
                + "FOREIGN KEY('RecIdEventoReferencia')"
                + " REFERENCES 'Evento'('_id') ON DELETE CASCADE"
                + ");";
        // The UNIQUE reference allows at most one recurrence per event, and it is removed along
        // with its event.
        sqLiteDatabase.execSQL(query);

        // Evento Virtual dados
        query = "CREATE TABLE 'EventoVirtualDados'("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'EvdEventoConcluido' BOOLEAN," // define que o evento virtual foi concluido
                + "'EvdDataReferencia' DATE NOT NULL,"
                + "'EvdIdEventoRecorrente' INTEGER NOT NULL,"
                + "UNIQUE(EvdDataReferencia, EvdIdEventoRecorrente),"
                + "FOREIGN KEY('EvdIdEventoRecorrente')"
                + " REFERENCES 'EventoRecorrente'('_id') ON DELETE CASCADE"
                + ");";
        // The UNIQUE pair allows one row per date for each recurrence, so a second insert for the
        // same date and recurrence fails the constraint.
        sqLiteDatabase.execSQL(query);

        createNoteTable(sqLiteDatabase);

        createEventTypeTable(sqLiteDatabase);
    }


    @Override
    public void onOpen(SQLiteDatabase database) {

        super.onOpen(database);
        // SQLite foreign-key enforcement is set per connection, so it is switched on at every
        // open, and only for writable connections.
        if (!database.isReadOnly()) {
            /*
             * Ativa o suporte a foreign keys do SQLite
             */
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Cases fall through, so each old version runs its own step and every later one. For
        // example, oldVersion 2 adds AlaModoAlerta, then runs case 3, which adds EveHoraFim and
        // creates Note.
        switch (oldVersion) {
            case 1:
                // Adiciona a tabela de tipo de eventos
                createEventTypeTable(sqLiteDatabase);
            case 2:
                // Adiciona o campo de modo de alerta do alarme
                sqLiteDatabase.execSQL("ALTER TABLE Alarme ADD COLUMN 'AlaModoAlerta' TEXT");
            case 3:
                // Adiciona o campo para definir a hora final do evento
                sqLiteDatabase.execSQL("ALTER TABLE Evento ADD COLUMN 'EveHoraFim' TIME");
                // Adiciona a tabela de notas livres do widget
                createNoteTable(sqLiteDatabase);
                // Any oldVersion other than 1, 2 or 3 matches no case and leaves the schema as it
                // is.
                break;
        }
    }
}
