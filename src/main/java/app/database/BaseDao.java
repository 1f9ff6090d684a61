/*
 * Base for the DAOs here: it keeps the caller's Context, and openWritableDb loads the
 * application-wide writable database into db, which subclasses use until close.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

public class BaseDao {

    private Context context;
    protected SQLiteDatabase db;

    public BaseDao(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void openWritableDb() {
        db = ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    // The shared database is kept open.
    public void close() {
    }

}
