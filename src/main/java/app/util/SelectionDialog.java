/*
 * Shows a subject list dialog and reports the picked subject through a Callback. Rows follow the
 * list order and may include null. With allowNew, one extra row opens DisciplineDialogFragment
 * inside DialogFragmentActivity. That fragment gets the same callback, so the caller gets a new
 * subject the same way as a picked one.
 */
package app.util;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.R;

import java.util.List;

import model.Subject;
import ui.settings.alarm.DisciplineDialogFragment;

/**
 * Subject picker. A null entry reads "none"; with allowNew a last entry opens the new-subject dialog,
 * whose saved subject goes to the callback.
 */
public class SelectionDialog {

    public static void show(FragmentActivity activity, final List<Subject> subjects, final boolean allowNew, final Callback<Subject> callback) {
        // One more slot than subjects when allowNew is set, so the new-subject entry is always
        // last.
        int count = subjects.size() + (allowNew ? 1 : 0);
        String[] names = new String[count];
        for (int i = 0; i < subjects.size(); i++) {
            // A null subject gets the nenhuma label, and picking it passes null to the callback.
            names[i] = subjects.get(i) == null ? activity.getString(R.string.nenhuma) : subjects.get(i).getName();
        }
        if (allowNew) names[count - 1] = activity.getString(R.string.nova_disciplina);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.disciplina)
                .setItems(names, (dialog, which) -> {
                    // Indexes past the subject list can only be the new-subject row.
                    if (which < subjects.size()) {
                        callback.onResult(subjects.get(which));
                    } else {
                        DisciplineDialogFragment newSubject = new DisciplineDialogFragment();
                        // The fragment reports to the caller's callback directly; this dialog is
                        // already gone by then.
                        newSubject.setResultCallback(callback);
                        DialogFragmentActivity.launchWithDialog(activity, newSubject);
                    }
                })
                .show();
    }
}
