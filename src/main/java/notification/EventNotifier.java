/*
 * Requests POST_NOTIFICATIONS on API 33 and later, only when it is not granted and at least one
 * alarm is stored. The request goes through the fragment when one was given, otherwise through the
 * activity. The owner must pass the result to handlePermissionResult, which explains a denial in a
 * dialog or a toast depending on layoutVariant.
 */
package notification;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;

import app.database.AlarmDao;
import app.util.NotificationUtils;
import model.Event;

import java.util.List;

/**
 * Asks for the notification permission (API 33+) once reminders exist, so they can show.
 */
public class EventNotifier {

    /**
     * Request code checked in handlePermissionResult; it only needs to differ from the owner's
     * other request codes.
     */
    public static final int REQUEST_POST_NOTIFICATIONS = 33;

    private final Activity activity;
    private final Fragment fragment;
    /** 1: a denied permission is explained in a dialog; otherwise in a toast. */
    private final int layoutVariant;

    public EventNotifier(Activity activity, int layoutVariant) {
        this(activity, null, layoutVariant);
    }

    public EventNotifier(Activity activity, Fragment fragment, int layoutVariant) {
        this.activity = activity;
        this.fragment = fragment;
        this.layoutVariant = layoutVariant;
    }

    public void start() {
        // Below API 33 this permission is not requested at runtime, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Long reminders = new AlarmDao(activity).count();
        // A null count is treated like zero: no reminders, no prompt.
        if (reminders == null || reminders == 0) return;

        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        if (fragment != null) fragment.requestPermissions(permissions, REQUEST_POST_NOTIFICATIONS);
        else ActivityCompat.requestPermissions(activity, permissions, REQUEST_POST_NOTIFICATIONS);
    }

    public void notifyEvents(List<Event> events) {
        // A null or empty list never prompts.
        if (events != null && !events.isEmpty()) start();
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores other request codes, an empty result (an interrupted request) and a grant.
        if (requestCode != REQUEST_POST_NOTIFICATIONS || grantResults.length == 0
                || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Explained only while the system still offers to ask again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) return;
        // Variant 1 adds a button that opens the app's notification settings.
        if (layoutVariant == 1) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.permissao_notificacoes_negada)
                    .setPositiveButton(R.string.abrir_ajustes, (dialog, which) -> NotificationUtils.openAppNotificationSettings(activity))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            Toast.makeText(activity, R.string.permissao_notificacoes_negada, Toast.LENGTH_LONG).show();
        }
    }
}
