/*
 * Hosts any given fragment inside a title-less dialog, placing it in R.id.container through the
 * child fragment manager when the view is created. showOnce removes any instance already shown
 * under the class-name tag before showing this one. Dismissal is reported through an optional
 * callback, and the window animation defaults to a fade.
 */
package ui.settings.alarm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;

import app.util.Callback;

public class DialogContainerFragment extends DialogFragment {
    /**
     * -1 selects fade_animations, 0 leaves the window's animations alone, and any other value is
     * used directly as the style.
     */
    private int animationStyle = -1;
    private Fragment content;
    /**
     * While this is false, destroying the view also dismisses the dialog.
     */
    private boolean skipDismiss = false;

    public DialogContainerFragment(Fragment content) {
        this.content = content;
    }

    /**
     * Used when the system recreates the dialog; the child fragment manager restores the content.
     */
    public DialogContainerFragment() {
    }

    private void showChildFragment(Fragment f) {
        getChildFragmentManager().beginTransaction().replace(R.id.container, f, f.getClass().getName()).commit();
    }

    // Removes an instance already shown under the same tag before showing this one
    public void showOnce(androidx.fragment.app.FragmentActivity activity) {
        final String name = this.getClass().getName();
        DialogContainerFragment f = (DialogContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(name);
        if (f != null)
            activity.getSupportFragmentManager().beginTransaction().remove(f).commit();
        try {
            // Exceptions from show are swallowed, so a failed show leaves nothing visible and
            // raises no error.
            show(activity.getSupportFragmentManager(), name);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_container_fragment, null);
        if (animationStyle != 0) {
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.windowAnimations = animationStyle == -1 ? R.style.fade_animations : animationStyle;
        }
        // content is null after the no-argument constructor, so in that case no new child is added
        // here.
        if (content != null)
            showChildFragment(content);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback always receives true, after the base dismissal has run.
        if (dismissCallback != null)
            dismissCallback.onResult(true);
    }

    private Callback<Boolean> dismissCallback;

    public void setDismissCallback(Callback<Boolean> dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDestroyView() {
        // Dismisses allowing state loss, so this also works after the activity's state has been
        // saved.
        if (!skipDismiss)
            dismissAllowingStateLoss();
        super.onDestroyView();
    }
}
