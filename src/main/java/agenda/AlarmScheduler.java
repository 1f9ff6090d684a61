/*
 * Arms, cancels and stores alarms through AlarmManager and AlarmDao. Each system alarm is a
 * broadcast PendingIntent. Its request code is the alarm's numeric code, and its intent action
 * depends on whether the alarm has a schedule id, so a cancel must rebuild both exactly as they
 * were armed. Cancelling comes before deleting rows, so the rows still exist to rebuild the
 * intents from. The daily alarms all use code 0 and are told apart only by their action.
 */
package agenda;

import ringtone.AlarmRefresher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.database.AlarmDao;
import model.Alarm;
import app.util.AppActions;
import app.util.CalendarDate;

import java.util.ArrayList;
import java.util.List;

public class AlarmScheduler {


    public static void updateAlarm(Context context, Alarm alarm) {
        final AlarmDao alarmDao = new AlarmDao(context);
        alarmDao.update(alarm);
    }


    /**
     * Cancels system alarms for the highest codes, counting down from the row count, then
     * refreshes alarms. With 25 rows and limit 10 it cancels codes 25 down to 16. With 5 rows and
     * limit 10 the start clamps to 0, and it cancels 5 down to 1.
     */
    public static void cancelOldAlarms(Context context, int limit) {
        if (limit < 0) return;

        try {
            final AlarmDao alarmDao = new AlarmDao(context);

            Long alarmsCount = alarmDao.count();

            // A null count returns from inside the try, so the alarm refresh below is skipped.
            // A negative limit skips it too.
            if (alarmsCount == null) return;

            long startIndex = Math.max(alarmsCount - limit, 0);

            List<Alarm> oldAlarms = new ArrayList<>();
            for (long i = alarmsCount; i > startIndex; i--) {
                // Only the code is set, since the request code is taken from it.
                Alarm e = new Alarm();
                e.setAlarmCode(String.valueOf(i));
                oldAlarms.add(e);
            }

            cancelAlarms(context, oldAlarms);

        } catch (Exception ignored) {
        }

        // This still runs when cancelling threw, because the catch above swallows any exception.
        new AlarmRefresher().refresh(context);
    }


    public static void cancelAlarms(Context context, List<Alarm> alarms) {
        if (alarms == null || alarms.size() == 0) return;

        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (Alarm alarm : alarms) {
            // Each cancel is wrapped on its own, so one alarm whose code makes parseInt throw does
            // not stop the rest.
            try {
                PendingIntent alarmIntent = buildPendingIntent(context,
                        ActionReceiver.createIntent(context, actionFor(alarm)),
                        alarm);

                alarmMgr.cancel(alarmIntent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels with the system only the rows marked active, and leaves the rows in the database.
     * Unlike cancelAlarms, a non-numeric code here throws out of the loop.
     */
    public static void cancelEnabledAlarms(Context context) {
        final AlarmDao alarmDao = new AlarmDao(context);
        List<Alarm> alarmsList = alarmDao.findAll();
        if (alarmsList == null) return;

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Alarm alarm : alarmsList) {
            if (alarm.isActive()) {
                PendingIntent alarmIntent = buildPendingIntent(context,
                        ActionReceiver.createIntent(context, actionFor(alarm)),
                        alarm);

                am.cancel(alarmIntent);
            }
        }
    }

    public static void removeAlarms(Context context, List<Alarm> alarms) {
        if (alarms == null) return;

        // The system alarms are cancelled before their rows are deleted, so no armed alarm is left
        // without its row.
        cancelAlarms(context, alarms);

        final AlarmDao alarmDao = new AlarmDao(context);
        alarmDao.deleteList(alarms);
    }

    public static Alarm findAlarm(Context context, String alarmCode) {
        AlarmDao alarmDao = new AlarmDao(context);
        return alarmDao.findById(alarmCode);
    }

    /**
     * An alarm with no schedule id gets the EVENTO action, and one with an id gets the HORARIO
     * action. The action is part of intent matching, so a cancel only finds an alarm whose armed
     * intent carried the same action.
     */
    private static String actionFor(Alarm alarm) {
        return TextUtils.isEmpty(alarm.getScheduleId()) ? "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_EVENTO"
                : "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_HORARIO";
    }

    /**
     * The alarm code becomes the request code, so it must parse as an int. Two alarms with the
     * same code and action resolve to the same PendingIntent.
     */
    private static PendingIntent buildPendingIntent(Context context, Intent intent, Alarm alarm) {
        return PendingIntent.getBroadcast(context, Integer.parseInt(alarm.getAlarmCode()),
                intent, AppActions.getPendingIntentMutableFlags());
    }

    /**
     * The _id extra carries the code to the receiver. Extras take no part in PendingIntent
     * matching, so cancels built without this extra still find the alarm.
     */
    protected static void scheduleAlarm(Context context, Alarm alarm, Intent intent) {
        intent.putExtra("_id", alarm.getAlarmCode());
        PendingIntent alarmIntent = buildPendingIntent(context, intent, alarm);

        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // From API 23, the while-idle variant lets the exact RTC wakeup fire during Doze; older
        // versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.getTimeMillis(), alarmIntent);

        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarm.getTimeMillis(), alarmIntent);
        }
    }

    /**
     * Returns whatever the DAO returns for the list, or null for a null list.
     */
    public static List<Alarm> insertAlarms(Context context, List<Alarm> alarms) {
        if (alarms == null) return null;

        final AlarmDao alarmDao = new AlarmDao(context);
        return alarmDao.insertAll(alarms);
    }

    /** The day turn at midnight, which arms the day's reminders. */
    public static void setDayTurnAlarmEnabled(Context context, boolean enabled) {
        setDailyAlarm(context, "com.exampledev.agendadoestudanteplus_STRATEGY_VIRADA_DO_DIA", 0, enabled);
    }

    /** Arms the broadcast for the next time the clock reaches the hour; its strategy arms the day after. */
    public static void setDailyAlarm(Context context, String action, int hour, boolean enabled) {
        // Example: asked for hour 7 at 06:30, it arms today at 07:00; at 07:00 or later it moves
        // to tomorrow. Hour 0 today is always at or before now, so the day turn always lands on
        // the next midnight.
        CalendarDate next = new CalendarDate();
        next.setTime(hour, 0, 0, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.addDays(1);

        Alarm daily = new Alarm();
        // Every daily alarm uses code 0, so the action passed in is the only thing that tells them
        // apart when arming or cancelling.
        daily.setAlarmCode("0");
        daily.setTimeMillis(next.getTimeInMillis());
        Intent intent = ActionReceiver.createIntent(context, action);
        if (enabled) {
            scheduleAlarm(context, daily, intent);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(buildPendingIntent(context, intent, daily));
        }
    }
}
