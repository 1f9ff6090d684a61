/*
 * Builds the text for an event's repeat rule from its kind, sequence, weekdays and end date. Kinds
 * 1 to 4 each map to one fixed string. Any other kind is an interval in days, weeks or months.
 * Weekly intervals may add their chosen days, and any rule with an end date gets the repetir_ate
 * suffix.
 */
package app.util;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.R;

import model.Event;
import model.RecurringEvent;

/**
 * Label of an event's repeat rule, e.g. "Toda semana" or "A cada 2 semanas: S, Q - até 10/06/2025".
 */
public class RecurrenceText {

    public static String getRecurrenceDescription(Context context, Event event) {
        RecurringEvent rule = event.getRecurringEvent();
        // An event without a rule returns the nao_se_repete string, with no end-date suffix.
        if (rule == null) return context.getString(R.string.nao_se_repete);

        String text;
        switch (rule.getKind()) {
            case 1: text = context.getString(R.string.todo_dia); break;
            case 2: text = context.getString(R.string.toda_semana); break;
            case 3: text = context.getString(R.string.todo_mes); break;
            case 4: text = context.getString(R.string.todo_ano); break;
            default:
                // Kind 5 is days and kind 6 is weeks; every other kind above 4 falls back to
                // months.
                int unit = rule.getKind() == 5 ? R.plurals.unidade_dias : rule.getKind() == 6 ? R.plurals.unidade_semanas : R.plurals.unidade_meses;
                // The count is used twice: as the number in repetir_a_cada and to pick the plural
                // form, so sequence 2 with weeks gives the plural weeks word.
                text = String.format(context.getString(R.string.repetir_a_cada), rule.getSequence(), context.getResources().getQuantityString(unit, rule.getSequence()));
                if (rule.getKind() == 6 && rule.hasWeekDays()) {
                    String days = "";
                    // Weekdays are tested as 1 to 7, and the abbreviation index is day - 1 (0 =
                    // Sunday). Days 2 and 4 give the abbreviations at indexes 1 and 3, joined by
                    // ", ".
                    for (int day = 1; day <= 7; day++) {
                        if (rule.hasWeekDay(day))
                            days += (days.isEmpty() ? "" : ", ") + WeekDayUtils.getDayAbbreviation(context, day - 1);
                    }
                    text += ": " + days;
                }
        }
        // Appended after any weekday list, with the date formatted day first.
        if (rule.getEndDate() != null)
            text += String.format(context.getString(R.string.repetir_ate), rule.getEndDate().formatDayFirst());
        return text;
    }
}
