/*
 * Collects helpers that start other apps or system screens through intents, plus text helpers and
 * PendingIntent flag sets. The methods keep no state and act only through their arguments.
 * showRateDialog returns nothing and reports the user's answer through the callback. shareFile
 * gets a content URI that other apps can read from AppFiles.getFileUri.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;

import java.io.File;

/** App-wide actions: sharing, rating, voice input, system settings and intent flags. */
public class AppActions {

    public static void shareAppInvite(Activity activity) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is placed into a formatted string resource, which gives the invite text.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.convite_compartilhar_app, link));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.compartilhar_app)));
    }

    /**
     * Asks for a rating. The callback gets how many more visits to wait before asking again:
     * 10 for "later" (or back), 1000 once the store was opened.
     */
    public static void showRateDialog(Activity activity, Callback<Integer> callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.avaliar_app_titulo)
                .setMessage(R.string.avaliar_app_mensagem)
                .setPositiveButton(R.string.avaliar_app, (dialog, which) -> {
                    // The callback runs only after the store page was started, and it runs on the
                    // dialog's button click.
                    openStorePage(activity);
                    callback.onResult(1000);
                })
                .setNegativeButton(R.string.mais_tarde, (dialog, which) -> callback.onResult(10))
                .setOnCancelListener(dialog -> callback.onResult(10))
                .show();
    }

    private static void openStorePage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, AppFiles.getFileUri(activity, file));
        // Without this grant, the app that receives the file could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static void startVoiceRecognition(Fragment fragment, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Without a speech recognizer the exception is dropped, so nothing starts and no result
        // ever comes for requestCode.
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only the first character is upper-cased, using the default locale, and the rest stays as
        // it is: "aula de hoje" becomes "Aula de hoje".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String htmlToText(String html) {
        // Null is read as empty text. trim removes whitespace at both ends, such as newlines left
        // by block tags.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Before Android M there is no battery-optimization exemption to check, so the answer is
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Sends the user to the home screen. */
    public static void minimizeApp(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because context may not be an Activity.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    public static int pendingFlags() {
        // Updates the extras of a matching PendingIntent and keeps it immutable, so the receiver
        // cannot fill in its intent.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int getPendingIntentMutableFlags() {
        // From Android S a PendingIntent must declare mutability, so FLAG_MUTABLE is added there.
        // Earlier versions get only FLAG_UPDATE_CURRENT, because PendingIntents there are mutable
        // by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
