package app.util;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;

import java.util.Calendar;

public class WeekDayUtils {

    /**
     * Maps a column 0..6 to a Calendar weekday (Sunday = 1). With a Monday start, 0 is Monday and
     * 6 is Sunday.
     */
    public static int columnToWeekday(int column) {
        if (ApplicationImpl.getInstance().getRepository().startsWeekOnMonday(ApplicationImpl.getInstance())) {
            if (column == 6) return Calendar.SUNDAY;
            ++column;
        }
        return column + 1;
    }

    /** index0: 0 = Sunday. */
    public static String getDayAbbreviation(Context context, int index0) {
        return context.getResources().getStringArray(R.array.abrev_dias_semana)[index0];
    }
}
