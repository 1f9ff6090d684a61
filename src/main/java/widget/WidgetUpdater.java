package widget;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

/** Asks the home-screen widgets to redraw after their data changed. */
public class WidgetUpdater {

    /** The single-event widgets. */
    public static void updateEventWidgets(Context context) {
        WidgetSingleEventProvider.updateAllWidgets(context);
    }

    /** The note widgets (no timetable widget exists; notes are the other provider). */
    public static void updateNoteWidgets(Context context) {
        WidgetNotesProvider.refreshWidgets(context);
    }
}
