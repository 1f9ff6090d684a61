/*
 * Click handler for a reminder row's text that reopens the reminder chooser, starting from the
 * reminder's own date and mode, and hands the result to an EditResultListener.
 */
package app.util;

import android.view.View;

import listeners.ClickListener;

class EditClickListener extends ClickListener {
    final ReminderListController controller;
    final ReminderListController.Reminder reminder;

    EditClickListener(ReminderListController controller, final ReminderListController.Reminder reminder) {
        this.controller = controller;
        this.reminder = reminder;
    }

    @Override
    public void onViewClick(View v) {
        // Date-time reminders start from their own time; minute-offset ones fall back through
        // resolveDate.
        CalendarDate date = controller.resolveDate(reminder.toDate());
        controller.chooseAlertMode(date, new EditResultListener(this), reminder.mode);
    }
}
