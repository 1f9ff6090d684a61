package com.bratavio.agendadoestudanteplus.Activities.Backup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
     * When the animation ends, shows the last backup time and fades the status view in.
     */
    class FadeInListener extends AnimatorListenerAdapter {
        final BackupCloudDriveActivity activity;

        FadeInListener(BackupCloudDriveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The last backup time is shown before the fade animator is built and started.
            this.activity.showLastBackupTime();

            // Fades the view in
            ObjectAnimator fadeIn =
                    ObjectAnimator.ofFloat(activity.statusView, "alpha", 1).setDuration(300);

            // Shows the created message at the end of the fade-in
            fadeIn.addListener(new BackupCreatedListener(this));
            // With the 300 ms delay and 300 ms duration, the status view is fully opaque 600 ms
            // after this callback.
            fadeIn.setStartDelay(300);
            fadeIn.start();
        }
    }
