package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

/**
 * The theme colours (keys COR_BACKGROUND, COR_WIDGET_EVENTOS, COR_WIDGET_HORARIOS, COR_PRIORIDADE_1..4)
 * kept in the app preferences, plus colour arithmetic. MainActivity caches one instance, so save
 * writes the preferences that every getter reads.
 */
public class ColorUtils {
    private static final int DEFAULT_PRIMARY = Color.parseColor("#3498db");

    private final SharedPreferences prefs;

    public ColorUtils(Context context) {
        prefs = MainActivity.getPreferences(context.getApplicationContext());
    }

    public int getColor(String key, int defaultColor) {
        return prefs.getInt(key, defaultColor);
    }

    public int getPrimaryColor() {
        return getColor("COR_BACKGROUND", DEFAULT_PRIMARY);
    }

    public int getAccentColor() {
        return getPrimaryColor();
    }

    /** Stores every int colour in the bundle under its key. */
    public void save(Bundle colors) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : colors.keySet()) {
            editor.putInt(key, colors.getInt(key));
        }
        editor.apply();
    }

    /** Darker shade, e.g. the status bar over a primary-coloured toolbar. */
    public static int darken(int color) {
        return scale(color, 0.8f);
    }

    /** Lighter shade, used for toolbars and headers in dark mode. */
    public static int lighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] *= 0.7f;
        hsv[2] = hsv[2] + (1f - hsv[2]) * 0.2f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static int scale(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** True when white text reads better than black on this colour. */
    public static boolean isDark(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }
}
