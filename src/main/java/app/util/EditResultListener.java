/*
 * Applies an edit: it drops the reminder that was clicked and adds every reminder the chooser
 * returned in its place.
 */
package app.util;

import java.util.List;

class EditResultListener implements ReminderListController.ReminderListener {
    final EditClickListener clickListener;

    EditResultListener(EditClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSelected(List<ReminderListController.Reminder> reminders) {
        // Removal runs first, so a replacement with the same value is not dropped by the sorted
        // set.
        clickListener.controller.removeNotification(clickListener.reminder);
        for(ReminderListController.Reminder reminder : reminders) {
            clickListener.controller.addNotification(reminder);
        }
    }
}
