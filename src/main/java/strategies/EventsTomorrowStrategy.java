/*
 * Posts one daily summary of tomorrow's events that are not yet completed. The events come from
 * EventQuery.queryDay, so repeating occurrences count too. The daily alarm is re-enabled first,
 * before any early return, so the next run stays armed. A fixed ID means each post replaces the
 * previous summary, and tapping it opens MainActivity.
 */
package strategies;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import app.alarm.ReminderScheduler;
import app.util.AppActions;
import app.util.CalendarDate;
import model.Event;
import notification.TomorrowEventsChannelHelper;
import query.EventQuery;

import java.util.ArrayList;
import java.util.List;

/** Once a day: one notification listing tomorrow's pending events. */
public class EventsTomorrowStrategy implements ActionStrategy {

    /**
     * Used as both the notification ID and the PendingIntent request code.
     */
    public static final int NOTIFICATION_ID = -100;

    @Override
    public void execute(Context context, Intent intent) {
        ReminderScheduler.setEnabled(context, true);

        List<Event> pending = new ArrayList<>();
        for (Event event : EventQuery.queryDay(context, new CalendarDate().addDays(1).toDateValue())) {
            if (!event.isCompleted()) pending.add(event);
        }
        // With nothing pending, no notification is posted and any older summary is left in place.
        if (pending.isEmpty()) return;

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (Event event : pending) style.addLine(event.getType().getSymbol() + ": " + event.getTitle());
        // The count is passed twice: once to pick the plural form and once as the format argument.
        String title = context.getResources().getQuantityString(R.plurals.eventos_amanha, pending.size(), pending.size());

        TomorrowEventsChannelHelper.createChannel(context);
        // The content text shows the first pending title. queryDay puts untimed events first, then
        // sorts by start time.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, TomorrowEventsChannelHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notificacao_alarme)
                .setContentTitle(title)
                .setContentText(pending.get(0).getTitle())
                .setStyle(style)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, new Intent(context, MainActivity.class),
                        AppActions.getPendingIntentMutableFlags()))
                .build());
    }
}
