/*
 * Shares an event as plain text through the system chooser. The text holds the title, the
 * day-first date, the start and end times when set, the type, the subject name and, after a blank
 * line, a non-empty description. The title is also sent as the subject extra.
 */
package share;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;

import java.util.List;

import model.Alarm;
import model.Event;

/**
 * Shares an event's text (title, date, time, type, subject, description) through ACTION_SEND.
 */
public class ShareHelper {

    public static void shareEvent(Fragment fragment, Event event, List<Alarm> alarms) {
        Context context = fragment.getActivity();
        StringBuilder text = new StringBuilder(event.getTitle()).append('\n')
                .append(event.getDate().formatDayFirst());
        if (event.getStartTime() != null) {
            text.append(' ').append(event.getStartTime().toClockString());
            // The end time is shown only when a start time is present.
            if (event.getEndTime() != null) text.append(" - ").append(event.getEndTime().toClockString());
        }
        text.append('\n').append(context.getString(R.string.tipo_evento)).append(": ").append(event.getType().getSymbol());
        if (event.getSubject() != null) text.append('\n').append(event.getSubject().getName());
        if (event.getDescription() != null && !event.getDescription().isEmpty())
            text.append("\n\n").append(event.getDescription());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The fragment's activity supplies both the strings and the context, so the fragment must
        // be attached.
        fragment.startActivity(Intent.createChooser(intent, context.getString(R.string.compartilhar_evento)));
    }
}
