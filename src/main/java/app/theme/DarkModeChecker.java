/*
 * Maps the stored dark-theme setting onto AppCompat's process-wide default night mode and reports
 * whether dark colors are in effect. applyTheme reads the repository value, using
 * TEMA_ESCURO_AUTOMATICO when none is stored. isDarkMode reads back the mode that applyTheme set,
 * so a forced choice is seen only after applyTheme has run.
 */
package app.theme;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

/**
 * Dark theme from the repository key TEMA_ESCURO_KEY (automatic, on or off).
 */
public final class DarkModeChecker {
    private DarkModeChecker() {
    }

    public static void applyTheme() {
        ApplicationImpl app = ApplicationImpl.getInstance();
        String mode = app.getRepository().getValue(app, "TEMA_ESCURO_KEY", "TEMA_ESCURO_AUTOMATICO", String.class);
        // Any value other than the two explicit ones ends in MODE_NIGHT_FOLLOW_SYSTEM, including
        // the automatic default and an unknown string.
        if ("TEMA_ESCURO_ATIVADO".equals(mode))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else if ("TEMA_ESCURO_DESATIVADO".equals(mode))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The application context does not follow a forced mode, so that is checked first. */
    public static boolean isDarkMode(Context context) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES || mode == AppCompatDelegate.MODE_NIGHT_NO)
            return mode == AppCompatDelegate.MODE_NIGHT_YES;
        // For the follow-system case the context's configuration decides; the mask keeps only the
        // night bits of uiMode.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
