/*
 * Builds today's alarms for the events listed between today and tomorrow, and picks which stored
 * alarms apply to an event. For each event it clears that event's notifications, reloads its
 * alarms by event code, and clones the minutes-before ones with the virtual-event action. It then
 * computes when each clone fires and keeps it only if it passes both comparisons against today.
 * The kept alarms from all events are inserted and scheduled in one call.
 */
package agenda;

import android.content.Context;
import android.text.TextUtils;

import model.Alarm;
import model.Event;
import model.SimpleDate;
import model.TimeOfDay;
import query.EventQuery;
import app.util.CalendarDate;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class RecurringAlarmSync {

    public static void scheduleVirtualAlarms(Context context) {
        CalendarDate today = new CalendarDate();

        List<Event> events = EventQuery.listBetween(context, new CalendarDate().toDateValue(),
                new CalendarDate().addDays(1).toDateValue());

        if (UiUtils.isCollectionEmpty(events)) return;

        List<Alarm> alarmList = new ArrayList<>();


        for (Event evento : events) {
            NotificationScheduler.removeEventNotifications(context, evento.getCode());

            List<Alarm> alarms = NotificationScheduler.findNotificationsByKey(context, evento.getCode());
            if (UiUtils.isCollectionEmpty(alarms)) continue;

            List<Alarm> filtradas = new ArrayList<>();
            for (Alarm alarm : alarms) {
                if ("TIPO_MINUTOS_ANTES".equals(alarm.getType())) {
                    Alarm clone = new Alarm(alarm);
                    clone.setEventId(evento.getCode());
                    clone.setAction("ACAO_ALARME_RECORRENTE_EVENTO_VIRTUAL");
                    filtradas.add(clone);
                }

            }

            if (UiUtils.isCollectionEmpty(filtradas)) continue;

            for (Alarm alarm : filtradas) {
                TimeOfDay time = evento.getStartTime();

                CalendarDate data = new CalendarDate();
                data.setDateFromValue(evento.getDate());
                data.setHour(time.getHour());
                data.setMinute(time.getMinute());
                // Example: an event at 14:00 with 30 minutes before gets 13:30. It is kept only if
                // compareTo against today returns 0 and compareDateTime is not negative.
                data.addMinutes(-alarm.getMinutesBefore());

                if (data.compareTo(today) == 0 &&
                        data.compareDateTime(today) >= 0) {
                    alarm.setTimeMillis(data.getTimeInMillis());
                    // The reference holds the event's ISO date, which filterAlarmsForEvent later
                    // matches against a virtual event's date.
                    alarm.setReference(evento.getDate().formatIso());

                    alarmList.add(alarm);
                }
            }

            if (UiUtils.isCollectionEmpty(alarmList)) continue;

        }

        // Schedules the rows returned by insertAlarms, once every event has been handled.
        NotificationScheduler.scheduleNotifications(context, AlarmScheduler.insertAlarms(context, alarmList));

    }


    /**
     * && binds tighter than ||, so a virtual event accepts any minutes-before alarm, or a
     * millisecond-time alarm whose non-empty reference parses to the event's date. A stored event
     * accepts only alarms with no reference. A null list gives an empty list.
     */
    public static List<Alarm> filterAlarmsForEvent(Event evento, List<Alarm> sourceList) {
        List<Alarm> resultList = new ArrayList<>();
        if (sourceList == null) return resultList;

        for (Alarm alarm : sourceList) {
            boolean canAccept;

            if (evento.isVirtual()) {
                // Se for um evento virtual, verifica se é um alarme de tipo TIPO_MINUTOS_ANTES ou
                // um com referência, tipo TIPO_TIME_EM_MILLISSEG e data de referência igual à do evento.
                canAccept = "TIPO_MINUTOS_ANTES".equals(alarm.getType())
                        || !TextUtils.isEmpty(alarm.getReference())
                        && "TIPO_TIME_EM_MILLISSEG".equals(alarm.getType())
                        && new SimpleDate(alarm.getReference()).equals(evento.getDate());
            } else {
                // Se for um evento normal, verifica se o alarme não tem referência.
                canAccept = TextUtils.isEmpty(alarm.getReference());
            }

            if (canAccept) {
                resultList.add(alarm);
            }
        }

        return resultList;
    }
}
