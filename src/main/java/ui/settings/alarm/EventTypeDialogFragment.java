/*
 * Shows a title-less dialog holding an EditEventTypeFragment in R.id.container, giving it the
 * event type to edit and the result callback. The event type starts as a new EventType, so without
 * setEventType the child edits a fresh one. The finish action runs before the base dismissal, and
 * the dialog closes whenever its view is destroyed.
 */
package ui.settings.alarm;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.R;

import app.util.Callback;
import app.util.UiUtils;
import app.theme.DarkModeChecker;
import model.EventType;

public class EventTypeDialogFragment extends DialogFragment implements DialogFragmentActivity.FinishCallback {

    private View rootView;

    private EventType eventType = new EventType();
    private Callback<EventType> resultCallback;
    private Runnable dismissListener;

    private void showChildFragment(Fragment f) {
        getChildFragmentManager().beginTransaction().replace(R.id.container, f, f.getClass().getName()).commit();
    }

    public void setResultCallback(Callback<EventType> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Takes effect only if called before onCreateView, where the value is passed to the child.
     */
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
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
        // In dark mode, the activity's navigation bar is turned black while the view is built.
        if (DarkModeChecker.isDarkMode(getActivity()))
            UiUtils.setNavigationBarColor(getActivity(), Color.BLACK);
        rootView = inflater.inflate(R.layout.dialog_cad_edit_tipo_evento, null);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        EditEventTypeFragment editEventFragment = new EditEventTypeFragment();
        editEventFragment.setEventType(eventType);
        editEventFragment.setCallback(resultCallback);
        showChildFragment(editEventFragment);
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
        // Dismisses the dialog whenever its view is torn down, allowing state loss so this works
        // after state is saved.
        dismissAllowingStateLoss();
        super.onDestroyView();
    }
}
