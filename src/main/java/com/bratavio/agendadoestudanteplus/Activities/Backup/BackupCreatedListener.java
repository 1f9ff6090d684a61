/*
 * Reacts to the end of the status view's fade-in by posting, through the activity held by its
 * FadeInListener, a task that shows the backup-created string as a message.
 */
package com.bratavio.agendadoestudanteplus.Activities.Backup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bratavio.agendadoestudanteplus.R;

/**
     * Shows the "backup created" message when the fade-in animation ends.
     */
    class BackupCreatedListener extends AnimatorListenerAdapter {
        final FadeInListener fadeInListener;

        BackupCreatedListener(FadeInListener fadeInListener) {
            this.fadeInListener = fadeInListener;
        }

        private void showCreatedMessage() {
            fadeInListener.activity.showMessage(fadeInListener.activity.getString(R.string.backup_created));
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Routed through the activity's postAction rather than calling showMessage directly.
            fadeInListener.activity.postAction(this::showCreatedMessage);
        }
    }
