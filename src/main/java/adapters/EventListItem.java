package adapters;

import model.Event;

/**
 * A row of an event list: a header (text) or an event (text = its date when rows are not grouped by day).
 */
public class EventListItem {

    public boolean header;
    public Event event;
    public String text;

    public EventListItem(boolean header, Event event, String text) {
        this.header = header;
        this.event = event;
        this.text = text;
    }
}
