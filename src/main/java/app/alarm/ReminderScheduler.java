package app.alarm;

import android.content.Context;

import agenda.AlarmScheduler;

/** The daily notification of tomorrow's events, at 19:00. */
public class ReminderScheduler {

    public static void setEnabled(Context context, boolean enabled) {
        AlarmScheduler.setDailyAlarm(context, "com.exampledev.agendadoestudanteplus_STRATEGY_EVENTOS_AMANHA", 19, enabled);
    }
}
