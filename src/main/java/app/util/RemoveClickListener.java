/*
 * Click handler for a row's remove button that shrinks the row to zero height and removes the
 * reminder once the animation ends.
 */
package app.util;

import android.view.View;
import android.widget.ImageView;

import listeners.ClickListener;

class RemoveClickListener extends ClickListener {
    final ReminderListController controller;
    final ImageView removeButton;
    final View itemView;
    final ReminderListController.Reminder reminder;

    RemoveClickListener(ReminderListController controller, final ImageView removeButton, final View itemView, final ReminderListController.Reminder reminder) {
        this.controller = controller;
        this.removeButton = removeButton;
        this.itemView = itemView;
        this.reminder = reminder;
    }

    @Override
    public void onViewClick(View v) {
        // Clearing the listener stops repeated taps from starting a second animation and removal
        // for the same row.
        removeButton.setOnClickListener(null);
        // The row is animated to a height of 0 over 150, and RemoveAnimationListener performs the
        // actual removal at the end.
        final HeightAnimation animation1 = new HeightAnimation(itemView, 0);
        animation1.setAnimationListener(new RemoveAnimationListener(RemoveClickListener.this));
        animation1.startAnimation(150);
    }
}
