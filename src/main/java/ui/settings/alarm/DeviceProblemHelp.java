/*
 * Helps users whose phones stop reminders. One method attaches a click handler to a settings item
 * that opens a dialog whose title includes the device manufacturer. The other shows that
 * manufacturer in capitals.
 */
package ui.settings.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.R;

/**
 * Help for phones whose battery savers stop reminders.
 */
public class DeviceProblemHelp {

    public static void setupHelpItem(final Context context, View item) {
        // The OK button has a null listener, so the dialog simply dismisses.
        item.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.problemas_notificacoes_titulo, Build.MANUFACTURER))
                .setMessage(R.string.problemas_notificacoes_ajuda)
                .setPositiveButton(R.string.ok_maiusculo, null)
                .show());
    }

    public static void showDeviceBrand(Context context, TextView textView) {
        textView.setText(Build.MANUFACTURER.toUpperCase());
    }
}
