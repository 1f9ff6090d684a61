package agenda;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.database.AlarmDao;
import app.util.CalendarDate;
import model.Alarm;
import model.Event;
import model.TimeOfDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe responsável por gerenciar o agendamento de notificações de eventos.
 */

public class NotificationScheduler {

    /**
     * Ativa e agenda as notificações de eventos da lista.
     */
    public static void scheduleNotifications(Context context, List<Alarm> notificationList) {
        // A null list is a no-op.
        if (notificationList == null)
            return;
        // A single intent is shared by every alarm in the list.
        Intent i = ActionReceiver.createIntent(context, "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_EVENTO");
        for (Alarm notification : notificationList) {
            // Each alarm is marked active and stored before scheduling, so repeating this call
            // re-registers the same alarms without depending on earlier state.
            notification.setActive(true);
            AlarmScheduler.updateAlarm(context, notification);
            AlarmScheduler.scheduleAlarm(context, notification, i);
        }
    }

    /**
     * Agenda as notificações próximas a partir do momento atual.
     */
    public static void scheduleNotificationsNow(Context context) {
        CalendarDate c = new CalendarDate();
        // Only upcoming alarms. scheduleNotificationsLater also includes alarms already active.
        List<Alarm> notificationList = new AlarmDao(context).findUpcoming(c);
        scheduleNotifications(context, notificationList);
    }

    /**
     * Agenda as notificações ativas ou próximas a partir do momento atual.
     */
    public static void scheduleNotificationsLater(Context context) {
        CalendarDate c = new CalendarDate();
        List<Alarm> notificationList = new AlarmDao(context).findActiveOrUpcoming(c);
        scheduleNotifications(context, notificationList);
    }

    /**
     * Remove os alarmes agendados de um evento.
     */
    public static void removeEventNotifications(Context context, String eventoId) {
        if (TextUtils.isEmpty(eventoId)) return;
        // Alarms are only removed here; none are scheduled again.
        List<Alarm> notificationList = new AlarmDao(context).findVirtualByEventoId(eventoId);
        AlarmScheduler.removeAlarms(context, notificationList);
    }

    /**
     * Recupera e retorna todas as notificações associadas ao evento.
     * @param event O evento
     */
    public static List<Alarm> getEventNotifications(Context context, Event event) {
        // An empty event code yields null, which is passed on unchanged to filterAlarmsForEvent.
        List<Alarm> notificationEventList = findNotificationsByKey(context, event.getCode());
        return RecurringAlarmSync.filterAlarmsForEvent(event, notificationEventList);
    }

    /**
     * Retorna as notificações associadas ao identificador do evento, ou null se ele for vazio.
     * @param eventoId Identificador do evento
     */
    protected static List<Alarm> findNotificationsByKey(Context context, String eventoId) {
        if (TextUtils.isEmpty(eventoId)) return null;
        return new AlarmDao(context).findByEventoWithoutAction(eventoId);
    }

    /**
     * Mantém apenas as notificações posteriores ao momento atual.
     * @param notifications notificações que podem ser filtradas
     */
    private static List<Alarm> filterFutureNotifications(List<Alarm> notifications) {
        CalendarDate c = new CalendarDate();
        List<Alarm> list = new ArrayList<>();
        for (Alarm notification : notifications) {
            // The comparison is strict, so an alarm at exactly the current millisecond is dropped.
            if (notification.getTimeMillis() > c.getTimeInMillis()) {
                list.add(notification);
            }
        }
        return list;
    }

    /**
     * Atualiza as notificações de um evento e as agenda.
     * @param notifications lista de objetos Alarm atual do evento.
     * @param includePast true: agenda toda a lista de notificações. false: agenda somente as notificações com data e hora futura.
     */
    public static void updateAndScheduleNotifications(Context context, List<Alarm> notifications, Event event, boolean includePast) {
        if (notifications == null)
            return;

        TimeOfDay timeOfDay = event.getStartTime();
        String eventoId = event.getCode();

        for (Alarm notification : notifications) {
            notification.setEventId(eventoId);
            // The alarm time is the event date at its start time minus minutesBefore. For example,
            // an event at 14:30 with 15 minutes before gives 14:15.
            if ("TIPO_MINUTOS_ANTES".equals(notification.getType())) {
                // recalcula o horário do alarme a partir da data e hora do evento.
                CalendarDate data = new CalendarDate();
                data.setDateFromValue(event.getDate());
                data.setHour(timeOfDay.getHour());
                data.setMinute(timeOfDay.getMinute());
                data.addMinutes(-notification.getMinutesBefore());
                notification.setTimeMillis(data.getTimeInMillis());
            } else if (event.isVirtual()) {
                // atualiza a referência de data das notificações em millissegundos
                if ("TIPO_TIME_EM_MILLISSEG".equals(notification.getType())) {
                    notification.setReference(event.getDate().formatIso());
                }
            }
        }

        // From here on, the list returned by insertAlarms is used, not the caller's list.
        notifications = AlarmScheduler.insertAlarms(context, notifications);
        if (!includePast) {
            // Filtering happens after insertAlarms, so past alarms are still saved and only
            // scheduling skips them.
            notifications = filterFutureNotifications(notifications);
        }

        scheduleNotifications(context, notifications);
    }

}
