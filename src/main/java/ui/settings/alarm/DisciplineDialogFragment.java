/*
 * Shows a title-less dialog holding an EditDisciplineFragment in R.id.container, passing it the
 * result callback so the edited Subject reaches the caller. The finish action from setFinishAction
 * runs before the base dismissal, and the dialog closes whenever its view is destroyed.
 */
package ui.settings.alarm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.R;

import app.discipline.EditDisciplineFragment;
import app.util.Callback;
import model.Subject;

public class DisciplineDialogFragment extends DialogFragment implements DialogFragmentActivity.FinishCallback {

    private View rootView;

    private Callback<Subject> resultCallback;

    private Runnable dismissListener;

    private void showChildFragment(Fragment f) {
        getChildFragmentManager().beginTransaction().replace(R.id.container, f, f.getClass().getName()).commit();
    }

    /**
     * Must be called before the view is created, because onCreateView hands the callback to a new
     * EditDisciplineFragment each time.
     */
    public void setResultCallback(Callback<Subject> callback) {
        this.resultCallback = callback;
    }

    @Override
    public void setFinishAction(Runnable runnable) {
        dismissListener = runnable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_cadastrar_disciplina, null);
        EditDisciplineFragment editDisciplineFragment = new EditDisciplineFragment();
        editDisciplineFragment.setCallback(resultCallback);
        showChildFragment(editDisciplineFragment);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null)
            dismissListener.run();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog whenever its view is torn down, allowing state loss so this does
        // not fail after state is saved.
        dismissAllowingStateLoss();
        super.onDestroyView();
    }
}
