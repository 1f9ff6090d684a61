/*
 * Listens for the end of a row's shrink animation and then removes that reminder and its row from
 * the controller.
 */
package app.util;

import android.view.animation.Animation;

class RemoveAnimationListener extends HeightAnimation.EmptyAnimationListener {
    final RemoveClickListener removeClickListener;

    RemoveAnimationListener(RemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        removeClickListener.controller.removeNotification(removeClickListener.reminder);
    }
}
