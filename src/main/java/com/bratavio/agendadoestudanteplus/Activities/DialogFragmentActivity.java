/*
 * Shows a DialogFragment inside a bare activity. launchWithDialog stores the fragment in a static
 * field and starts the activity, and onCreate shows the fragment and gives it a way to finish the
 * activity. The fragment must implement FinishCallback, and the activity finishes itself with a
 * fade as soon as it is paused.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.R;

import ui.settings.alarm.DisciplineDialogFragment;

import callbacks.ActivityCallback;
import ui.BackgroundWork;

public class DialogFragmentActivity extends AppCompatActivity implements ActivityCallback {
    /**
     * Hand-off from launchWithDialog to onCreate; it must be set before the activity starts.
     */
    private static DialogFragment dialogFragment;
    public static void launchWithDialog(FragmentActivity activity, DialogFragment dialogFragment) {
        DialogFragmentActivity.dialogFragment = dialogFragment;
        activity.startActivity(new Intent(activity, DialogFragmentActivity.class));
    }

    @Override public void setBackPressHandler(BackgroundWork<Boolean> runnable) {
    }

    @Override public void handleBack() {
        onBackPressed();
    }

    @Override public void close() {
        finish();
    }

    @Override public void finish() {
        super.finish();
        // The returning screen shows at once while this one fades out.
        overridePendingTransition(0, R.anim.dialog_fragment_activity_fade_out);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_fragment);
        getWindow().setWindowAnimations(R.style.fade_animations);
        // A dialog that does not implement FinishCallback makes this cast throw.
        FinishCallback closeCallback = (FinishCallback) DialogFragmentActivity.dialogFragment;
        closeCallback.setFinishAction(() -> {
            finish();
        });
        // The tag is the DisciplineDialogFragment class name, whatever dialog is passed.
        dialogFragment.show(getSupportFragmentManager(), DisciplineDialogFragment.class.getName());
    }

    @Override protected void onPause() {
        super.onPause();
        // Leaving the screen ends it, so the dialog does not outlive a pause.
        finish();
    }

    public interface FinishCallback {
        void setFinishAction(Runnable finishCallback);
    }
}
