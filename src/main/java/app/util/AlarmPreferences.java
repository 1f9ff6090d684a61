/*
 * Reads and writes the reminder settings, with separate keys for event and schedule alarms, in the
 * preferences that MainActivity.getPreferences returns. A ringtone key has three states: an absent
 * key means the system default, an empty string means silent (resolved to null), and any other
 * value is parsed as a URI. saveRingtoneUri writes null as the empty string, so resolveRingtoneUri
 * returns null again for it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

/**
 * Sounds, vibration and duration of the reminders. A sound stored as "" means silent.
 */
public class AlarmPreferences {

    private static SharedPreferences prefs(Context context) {
        return MainActivity.getPreferences(context);
    }

    public static Uri getDefaultRingtoneUri(String key) {
        // The default depends only on the key text. A key containing ALARME gets the alarm alert
        // sound, and any other key gets the notification sound.
        return key.contains("ALARME") ? Settings.System.DEFAULT_ALARM_ALERT_URI : Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public static Uri resolveRingtoneUri(Context context, String key) {
        String value = prefs(context).getString(key, null);
        if (value == null) return getDefaultRingtoneUri(key);
        // An absent key and an empty value differ here: the first gives the default sound and the
        // second gives null (silent).
        return value.isEmpty() ? null : Uri.parse(value);
    }

    public static void saveRingtoneUri(Context context, Uri uri, String key) {
        prefs(context).edit().putString(key, uri == null ? "" : uri.toString()).apply();
    }

    /** 0 silent, 1 default sound, 2 a chosen sound. */
    public static int getRingtoneState(Context context, Uri uri) {
        if (uri == null) return 0;
        // A system default URI counts as 1, including the one that resolveRingtoneUri falls back
        // to; any other URI counts as 2.
        return RingtoneManager.isDefault(uri) ? 1 : 2;
    }

    public static boolean isEventVibrationEnabled(Context context) {
        // Vibration stays on until a value is saved.
        return prefs(context).getBoolean("KEY_VIBRACAO_ALARME_EVENTO", true);
    }

    public static void setEventVibrationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("KEY_VIBRACAO_ALARME_EVENTO", enabled).apply();
    }

    public static boolean isScheduleVibrationEnabled(Context context) {
        return prefs(context).getBoolean("KEY_VIBRACAO_ALARME_HORARIO", true);
    }

    public static void setScheduleVibrationEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("KEY_VIBRACAO_ALARME_HORARIO", enabled).apply();
    }

    /** Seconds. */
    public static int getEventAlarmDuration(Context context) {
        // Both durations stay at 30 until a value is saved.
        return prefs(context).getInt("KEY_DURACAO_ALARME_EVENTO", 30);
    }

    public static void setEventAlarmDuration(Context context, int seconds) {
        prefs(context).edit().putInt("KEY_DURACAO_ALARME_EVENTO", seconds).apply();
    }

    public static int getScheduleAlarmDuration(Context context) {
        return prefs(context).getInt("KEY_DURACAO_ALARME_HORARIO", 30);
    }

    public static void setScheduleAlarmDuration(Context context, int seconds) {
        prefs(context).edit().putInt("KEY_DURACAO_ALARME_HORARIO", seconds).apply();
    }
}
