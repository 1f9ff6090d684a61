package eventlist;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapters.EventListAdapter;
import adapters.EventListItem;
import app.util.AsyncRunner;
import app.util.CalendarDate;
import app.util.Callback;
import config.EventListConfig;
import model.Event;
import query.EventQuery;

/**
 * Text search over the events from a year back to a year ahead (title, description, subject),
 * shared by the event search screen and the widget's event picker. Results go to the callback as
 * list rows grouped by day.
 */
public class EventLoader {

    private final Callback<List<EventListItem>> callback;
    private List<Event> events;
    private String pendingText;

    public EventLoader(Callback<List<EventListItem>> callback) {
        this.callback = callback;
    }

    /** Loads the events in the background; a search made meanwhile runs when they arrive. */
    public void start() {
        events = null;
        AsyncRunner.runAsync(() -> EventQuery.queryRange(context(), new CalendarDate().addYears(-1).toDateValue(),
                new CalendarDate().addYears(1).toDateValue()), result -> {
            events = result;
            if (pendingText != null) search(pendingText);
        });
    }

    public void search(String text) {
        if (events == null) {
            pendingText = text == null ? "" : text;
            return;
        }
        callback.onResult(EventListAdapter.buildItems(context(), filter(events, text), 21, EventListConfig.ListType.LISTA_TODOS, null));
    }

    public static List<Event> filter(List<Event> events, String text) {
        String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        List<Event> found = new ArrayList<>();
        for (Event event : events) {
            String subject = event.getSubject() != null ? event.getSubject().getName() : "";
            String description = event.getDescription() != null ? event.getDescription() : "";
            String all = (event.getTitle() + " " + description + " " + subject).toLowerCase(Locale.getDefault());
            if (all.contains(query)) found.add(event);
        }
        return found;
    }

    private static Context context() {
        return ApplicationImpl.getInstance();
    }
}
