/*
 * Shows Android date and time dialogs and passes the chosen value to a Callback as a CalendarDate.
 * The date and time pickers each copy the initial date, change only the fields their dialog sets,
 * and report the copy; pickDateAndTime chains them, so the date result becomes the starting value
 * of the time dialog.
 */
package app.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class DateTimePicker {

    public static void pickDate(final Context context, final CalendarDate initialDate, final Callback<CalendarDate> callback) {
        showDatePicker(context, initialDate, callback);
    }

    /**
     * Works on a copy built from the initial millis, so the caller's CalendarDate is never
     * changed; the time of day of the copy is kept and only year, month and day are replaced.
     */
    private static void showDatePicker(final Context context, final CalendarDate initialDate, final Callback<CalendarDate> callback) {
        final CalendarDate selectedDate = new CalendarDate(initialDate.getTimeInMillis());
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            // Only the first callback is handled
            private boolean expectingCall = true;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The flag makes the listener forward at most one result per dialog, even if
                // onDateSet fires again.
                if(!expectingCall) {
                    return;
                }
                expectingCall = false;
                selectedDate.setDate(year, monthOfYear, dayOfMonth);
                callback.onResult(selectedDate);
            }
        }, selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDayOfMonth()).show();
    }

    /**
     * The outer callback fires only after both dialogs have produced a value; the time dialog
     * opens on the chosen date with the initial hour and minute.
     */
    public static void pickDateAndTime(final Context context, final CalendarDate initialDate, final Callback<CalendarDate> callback) {
        pickDate(context, initialDate, new Callback<CalendarDate>() {
            @Override
            public void onResult(CalendarDate result) {
                pickTime(context, result, new Callback<CalendarDate>() {
                    @Override
                    public void onResult(CalendarDate result) {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    public static void pickTime(final Context context, final CalendarDate initialDate, final Callback<CalendarDate> callback) {
        showTimePicker(context, initialDate, callback);
    }

    /**
     * Keeps the date of the initial value and replaces only hour and minute; the dialog shows 12-
     * or 24-hour mode per TimeFormatter.is24HourFormat.
     */
    private static void showTimePicker(final Context context, final CalendarDate initialDate, final Callback<CalendarDate> callback) {
        final CalendarDate selectedDate = new CalendarDate(initialDate.getTimeInMillis());
        final boolean is24HourMode = TimeFormatter.is24HourFormat(context);
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            // Only the first callback is handled
            private boolean expectingCall = true;
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Same one-shot guard as the date dialog.
                if(!expectingCall) {
                    return;
                }
                expectingCall = false;
                selectedDate.setHour(hourOfDay);
                selectedDate.setMinute(minute);
                callback.onResult(selectedDate);
            }
        }, selectedDate.getHour(), selectedDate.getMinute(), is24HourMode).show();
    }
}
