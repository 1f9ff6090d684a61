/*
 * Builds an event's subtitle: its date, day first, plus the start time when one is set.
 */
package format;

import android.content.Context;

import model.Event;

public class SubtitleFormatter {

    /** Ex.: 15/02/2014 17:00 */
    public static String formatSubtitle(Context context, Event event) {
        String subtitle = event.getDate().formatDayFirst();
        if (event.getStartTime() != null) subtitle += " " + event.getStartTime().toClockString();
        return subtitle;
    }
}
