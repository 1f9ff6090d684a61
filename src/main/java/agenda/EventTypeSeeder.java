/*
 * Supplies the default event types. loadEventTypes queries the active ones and, when none come
 * back, writes four defaults into TipoEvento and queries again. Each default takes its color from
 * the theme's priority color, with a fixed fallback.
 */
package agenda;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import app.database.EventTypeDao;
import app.util.ColorUtils;
import model.EventType;

import java.util.List;

/**
 * Montador de dados padrões.
 */

public class EventTypeSeeder {

    public static void insertDefaultEventTypes(Context context, SQLiteDatabase db) {
        // Each row lines up with the insert's columns: id, name, color, icon file, priority and
        // active flag.
        Object[][] param = new Object[][]{
                {"1", context.getString(R.string.prova), getPriorityColor(context, 1), "00100.png", 0, true},
                {"2", context.getString(R.string.trabalho), getPriorityColor(context, 2), "00200.png", 1, true},
                {"3", context.getString(R.string.devolver_livro), getPriorityColor(context, 3), "02300.png", 2, true},
                {"4", context.getString(R.string.tipo_outro), getPriorityColor(context, 4), "00400.png", 3, true}
        };
        for (Object[] aParam : param) {
            // INSERT OR REPLACE makes a repeated seed overwrite the rows with ids 1 to 4 instead
            // of failing on duplicate keys.
            db.execSQL("INSERT OR REPLACE INTO TipoEvento(_id,TevNome,TevCor,TevIcone,TevPrioridade,TevAtivo)VALUES(?,?,?,?,?,?)", aParam);
        }
    }

    private static int getPriorityColor(Context context, int priority) {
        ColorUtils colorUtils = MainActivity.getThemeColors(context);
        int colorPriority1 = Color.parseColor("#e74c3c");
        int colorPriority2 = Color.parseColor("#3498db");
        int colorPriority3 = Color.parseColor("#8edf1a");
        int colorPriority4 = Color.parseColor("#795548");

        int color = 0;
        // Priorities 1 to 4 read COR_PRIORIDADE_1 to COR_PRIORIDADE_4; any other value leaves
        // color at 0.
        switch (priority) {
            case 1: color = colorUtils.getColor("COR_PRIORIDADE_1", colorPriority1); break;
            case 2: color = colorUtils.getColor("COR_PRIORIDADE_2", colorPriority2); break;
            case 3: color = colorUtils.getColor("COR_PRIORIDADE_3", colorPriority3); break;
            case 4: color = colorUtils.getColor("COR_PRIORIDADE_4", colorPriority4); break;
        }
        return color;
    }

    /**
     * Insere e retorna os tipos de evento padrões, caso necessário.
     *
     * @param context O Context
     * @return Todos os tipos de evento
     */
    public static List<EventType> loadEventTypes(Context context) {
        List<EventType> eventTypes = new EventTypeDao(context).getActive();
        // The list is also empty when types exist but none is active. Seeding then replaces ids 1
        // to 4 with active defaults.
        if (eventTypes.size() == 0) {
            insertDefaultEventTypes(context, ApplicationImpl.getInstance().getDatabaseHelper().getWritableDatabase());
            eventTypes = new EventTypeDao(context).getActive();
        }
        return eventTypes;
    }

}
