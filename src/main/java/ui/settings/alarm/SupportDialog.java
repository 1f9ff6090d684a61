/*
 * Shows this fragment's layout inside a DialogContainerFragment: create builds both, links them
 * and shows the container right away, and the OK button dismisses the parent fragment.
 * setDismissListener goes through the container, so it needs an instance made by create.
 */
package ui.settings.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.R;

import app.util.Callback;

/** Thank-you message after the remove-ads purchase, shown in a DialogContainerFragment. */
public class SupportDialog extends Fragment {
    private DialogContainerFragment container;

    /** Shows the dialog at once. */
    public static SupportDialog create(Activity activity) {
        SupportDialog dialog = new SupportDialog();
        dialog.container = new DialogContainerFragment(dialog);
        // The cast needs a FragmentActivity; any other Activity throws ClassCastException here.
        dialog.container.showOnce((FragmentActivity) activity);
        return dialog;
    }

    /** Called with true when the dialog goes away. */
    public void setDismissListener(Callback<Boolean> listener) {
        container.setDismissCallback(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_support, parent, false);
        // The content lives inside the container, so its parent fragment is the DialogFragment to
        // close.
        view.findViewById(R.id.btOk).setOnClickListener(v -> ((DialogFragment) getParentFragment()).dismiss());
        return view;
    }
}
