/*
 * Handles the reminder's done action. It rebuilds the event from the broadcast extras, stores it
 * as completed, then cancels its notification.
 */
package strategies;

import android.content.Context;
import android.content.Intent;

import agenda.EventActions;
import model.Event;
import notification.EventNotificationUtils;

/** The reminder's "done" button: marks the event (or this occurrence) completed. */
public class ConcludeEventStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        Event event = Event.fromBundle(context, intent.getExtras());
        event.setCompleted(true);
        EventActions.updateEvent(context, event);
        // The code and tag pair is the one EventNotificationStrategy posts with, so the same
        // notification is removed.
        EventNotificationUtils.cancel(context, Integer.parseInt(event.getCode()), EventNotificationUtils.getTag(event));
    }
}
