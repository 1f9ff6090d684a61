/*
 * Builds a plain alert dialog titled with the app name, whose message fills the installed
 * package's version name into a string resource, with one OK button that only closes it.
 */
package ui.settings.alarm;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratavio.agendadoestudanteplus.R;

/**
 * About dialog: the app's name and version.
 */
public class SobreDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Stays empty if the package lookup fails, so the message is still built, just without a
        // version.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) { }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.versao, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
