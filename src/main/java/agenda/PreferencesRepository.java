/*
 * Reads and writes typed values in the app's SharedPreferences. getValue returns the caller's
 * default for a missing key and otherwise picks the getter that matches the requested class;
 * setValue picks the matching putter, removes the key when the value is null, and commits with
 * apply. A few named keys have boolean shortcuts built on these two methods.
 */
package agenda;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

import app.theme.DarkModeChecker;

/**
 * The app's preferences repository (ApplicationImpl.getRepository()): typed values in one
 * SharedPreferences file.
 */
public class PreferencesRepository {
    public static final String KEY_TWO_WEEKS = "HORARIO_DUAS_SEMANAS";
    public static final String KEY_WEEK_STARTS_MONDAY = "SEMANA_COMECA_SEGUNDA";

    private static SharedPreferences prefs(Context context) {
        return MainActivity.getPreferences(context);
    }

    public <T> T getValue(Context context, String key, T defaultValue, Class<T> type) {
        SharedPreferences p = prefs(context);
        // The contains check is needed because the typed getters' own fallbacks (false, 0, null)
        // are never meant to reach callers.
        if (!p.contains(key))
            return defaultValue;
        Object value;
        if (type == Boolean.class) value = p.getBoolean(key, false);
        else if (type == Integer.class) value = p.getInt(key, 0);
        else if (type == Long.class) value = p.getLong(key, 0L);
        else if (type == Float.class) value = p.getFloat(key, 0f);
        else value = p.getString(key, null);
        return type.cast(value);
    }

    public <T> void setValue(Context context, String key, T value, Class<T> type) {
        SharedPreferences.Editor e = prefs(context).edit();
        // Removing the key makes the next getValue return its default.
        if (value == null) e.remove(key);
        else if (type == Boolean.class) e.putBoolean(key, (Boolean) value);
        else if (type == Integer.class) e.putInt(key, (Integer) value);
        else if (type == Long.class) e.putLong(key, (Long) value);
        else if (type == Float.class) e.putFloat(key, (Float) value);
        else e.putString(key, value.toString());
        // apply updates the in-memory values at once and writes to disk in the background.
        e.apply();
    }

    public boolean isDarkTheme(Context context) {
        return DarkModeChecker.isDarkMode(context);
    }

    public boolean isTwoWeeks(Context context) {
        return getValue(context, KEY_TWO_WEEKS, false, Boolean.class);
    }

    public void setTwoWeeks(Context context, boolean twoWeeks) {
        setValue(context, KEY_TWO_WEEKS, twoWeeks, Boolean.class);
    }

    public boolean startsWeekOnMonday(Context context) {
        return getValue(context, KEY_WEEK_STARTS_MONDAY, false, Boolean.class);
    }
}
