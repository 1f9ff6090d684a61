package agenda;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;

import app.database.AlarmDao;
import app.util.CalendarDate;
import model.Alarm;
import model.ClassSlot;
import model.TimeOfDay;

import java.util.List;

/**
 * Classe responsável por gerenciar o agendamento de notificações de horários.
 */

public class HourNotificationScheduler {

    /**
     * Agenda as notificações dos horários do dia atual.
     *
     * @param flag 1 = reagenda os alarmes já ativos.
     *             2 = ativa e agenda os alarmes ainda futuros.
     *             3 = os dois procedimentos acima.
     */
    public static void triggerHourNotifications(Context context, int flag) {
        CalendarDate calendar = new CalendarDate();
        // Only today's slots are processed.
        List<ClassSlot> classSlots = ScheduleActions.listSchedules(context, calendar.getDayOfWeek(), calendar);
        if (classSlots == null) {
            return;
        }
        Intent intent = ActionReceiver.createIntent(context, "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_HORARIO");
        // now is read once, so every alarm is compared against the same instant.
        long now = calendar.getTimeInMillis();

        for (ClassSlot classSlot : classSlots) {
            List<Alarm> alarmNotifications = findHourNotifications(context, classSlot.getCode());
            if (alarmNotifications == null) {
                continue;
            }
            for (Alarm alarm : alarmNotifications) {
                // Each alarm starts from today's date, takes the slot's start hour and minute, and
                // subtracts minutesBefore. For example, a slot at 08:00 with 10 minutes before
                // gives 07:50 today.
                CalendarDate alarmTime = new CalendarDate(calendar.getTimeInMillis());
                TimeOfDay time = classSlot.getStartTime();
                alarmTime.setHour(time.getHour());
                alarmTime.setMinute(time.getMinute());
                alarmTime.addMinutes(-alarm.getMinutesBefore());
                alarm.setTimeMillis(alarmTime.getTimeInMillis());
                // Flag 1 reschedules active alarms only. Flag 2 schedules every alarm still ahead
                // of now and activates it. Flag 3 reschedules active alarms even if past, and
                // activates future inactive ones. Any other flag schedules nothing.
                if ((1 != flag && 3 != flag) || !alarm.isActive()) {
                    if ((2 != flag && 3 != flag) || alarm.getTimeMillis() <= now) {
                        continue;
                    }
                    alarm.setActive(true);
                }
                // salva e agenda o alarme.
                AlarmScheduler.updateAlarm(context, alarm);
                AlarmScheduler.scheduleAlarm(context, alarm, intent);
            }
        }
    }

    /**
     * Retorna todas as notificações de um horário.
     * @param horarioId Identificador do horário
     * @return Lista de notificações do horário, null se o identificador for vazio.
     */
    public static List<Alarm> findHourNotifications(Context context, String horarioId) {
        if (TextUtils.isEmpty(horarioId)) return null;
        return new AlarmDao(context).findByHorarioId(horarioId);
    }

    /**
     * Define o identificador do horário de cada notificação desta lista, salva a lista e reagenda.
     * @param hourCode identificador do horário
     */
    public static void updateAndReschedule(Context context, List<Alarm> list, String hourCode) {
        if (list == null) {
            return;
        }

        for (Alarm notification : list) {
            // The slot id is set before insertAlarms so the stored alarms link to this slot.
            notification.setScheduleId(hourCode);
        }

        AlarmScheduler.insertAlarms(context, list);
        // With flag 2, only today's alarms still ahead of now are scheduled after saving.
        triggerHourNotifications(context, 2);
    }

}
