/*
 * End-to-end Robolectric tests of reminder alarms. Events and class slots are saved with
 * reminders, and the resulting AlarmManager entries are found by their intent action and fired
 * into ActionReceiver. The tests then check the notifications, foreground services and alarm
 * screens that follow. setUp moves the default time zone so that it is noon locally, which fixes
 * whether each reminder lies ahead or behind, and tearDown puts the zone back. ActionReceiver
 * works on its own thread, so await() polls for both the expected effect and the end of that
 * thread. Services and activities are driven by hand from the intents the shadows recorded.
 */
package tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.Activities.AlarmeEventoActivity;
import com.bratavio.agendadoestudanteplus.Activities.AlarmeHorarioActivity;
import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver.ActionReceiver;
import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeEventoFService;
import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeHorarioFService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import agenda.EventActions;
import agenda.HourNotificationScheduler;
import agenda.NotificationScheduler;
import agenda.ScheduleActions;
import app.alarm.ReminderScheduler;
import app.database.DisciplinaDao;
import app.database.EventoDao;
import app.database.ScheduleDao;
import app.util.AlarmPreferences;
import app.util.CalendarDate;
import model.Alarm;
import model.ClassSlot;
import model.Event;
import model.EventType;
import model.SimpleDate;
import model.Subject;
import model.TimeOfDay;
import notification.EventAlarmNotification;
import notification.ScheduleReminderChannelHelper;
import notification.EventReminderChannelHelper;
import query.EventQuery;
import strategies.EventsTomorrowStrategy;
import ui.settings.alarm.AlarmNotificationSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Action prefix of the PendingIntents the scheduler registers; the tests append their action
     * names to it when matching.
     */
    private static final String PREFIX = "com.exampledev.agendadoestudanteplus_STRATEGY_";
    private Application app;
    private AlarmManager alarmManager;
    private NotificationManager notifications;
    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // a zone in which it is now 12:00, so the results do not hang on the time of day
        long minutes = 12 * 60 - System.currentTimeMillis() / 60000 % (24 * 60);
        // currentTimeMillis / 60000 % 1440 is the UTC minute of the day, and subtracting it from
        // 720 gives the offset that makes local time 12:00. For example, at 15:30 UTC, 720 - 930 =
        // -210, so the zone becomes GMT-03:30. The offset always lies between -11:59 and +12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        app = RuntimeEnvironment.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        // Every sound the media player opens reports a 60-second duration with no preparation
        // delay, so no real audio file is needed.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private Event saveEvent(String title, int daysFromToday, TimeOfDay start) {
        // Calendar months start at 0 while SimpleDate takes 1 to 12, hence the +1. "Today" is
        // taken in the noon-adjusted zone.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        SimpleDate date = new SimpleDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // The database row id becomes the event's code, which posted() later parses as the
        // notification id.
        Event event = new Event(new EventType("1", "Prova", Color.RED, "00100.png", 0, true), "", title, "", date, start, false);
        event.setCode(String.valueOf(EventActions.insertEvent(app, event, false)));
        return event;
    }

    private static ArrayList<Alarm> reminder(String mode, int minutesBefore) {
        // Builds a single minutes-before reminder in the given alert mode and returns it in a
        // mutable list.
        Alarm alarm = new Alarm();
        alarm.setType("TIPO_MINUTOS_ANTES");
        alarm.setMinutesBefore(minutesBefore);
        alarm.setAlertMode(mode);
        return new ArrayList<>(Arrays.asList(alarm));
    }

    /** Saved as the event editor saves it: tomorrow 10:00, 10 minutes before. */
    private Event eventWithReminder(String title, String mode) {
        // A 10:00 start with a 10-minute reminder puts the trigger at 09:50 tomorrow, which a1
        // checks.
        Event event = saveEvent(title, 1, new TimeOfDay(10, 0));
        NotificationScheduler.updateAndScheduleNotifications(app, reminder(mode, 10), event, false);
        return event;
    }

    /** Today 23:59 in room "Sala 3", reminder one minute before. */
    private ClassSlot slotWithReminder(String mode) {
        Subject subject = new Subject("", "Química", "", Color.BLUE);
        subject.setCode(String.valueOf(new DisciplinaDao(app).insert(subject)));
        // 23:59 today is later than the noon set in setUp, so the reminder one minute before, at
        // 23:58, is still ahead.
        ClassSlot slot = new ClassSlot("", new CalendarDate().getDayOfWeek(), subject, new TimeOfDay(23, 59), null, "Sala 3", 0);
        slot.setCode(String.valueOf(ScheduleActions.insertScheduleWithOptions(app, slot, false)));
        HourNotificationScheduler.updateAndReschedule(app, reminder(mode, 1), slot.getCode());
        return slot;
    }

    private ScheduledAlarm scheduled(String action) {
        // Returns the first scheduled alarm whose saved intent has the matching action, or null.
        // Tests read null as "that alarm is not armed".
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if ((PREFIX + action).equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    private void cancelAllAlarms() {
        // Clears every alarm, so a later broadcast must arm them all again.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) alarmManager.cancel(alarm.operation);
    }

    /** Fires the system alarm into ActionReceiver and waits for its worker thread to end. */
    private void fire(String action, BooleanSupplier done) throws InterruptedException {
        shadowOf(alarmManager).fireAlarm(scheduled(action));
        await(done);
    }

    private static void await(BooleanSupplier started) throws InterruptedException {
        // Matches threads whose class name starts with ActionReceiver's class name, that is,
        // threads of ActionReceiver's own nested or anonymous classes.
        BooleanSupplier done = () -> started.getAsBoolean() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(ActionReceiver.class.getName()));
        // Runs at most 100 rounds of 50 ms, about five seconds. Each round drains the main looper
        // so main-thread posts from the receiver run as well.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean serviceStarted() {
        // peek leaves the intent queued, so a test can still take it later with
        // getNextStartedService.
        return shadowOf(app).peekNextStartedService() != null;
    }

    private Notification posted(String tag, String id) {
        // Looks up the notification by tag and numeric id; the codes are decimal row ids.
        return shadowOf(notifications).getNotification(tag, Integer.parseInt(id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void a1_notificationReminderIsPostedAtItsTime() throws Exception {
        Event event = eventWithReminder("Prova de física", "MODO_ALERTA_NOTIFICACAO");
        Calendar due = Calendar.getInstance();
        // Local time is noon, so the 09:50 trigger falls tomorrow. Hour and minute are read in
        // that same zone.
        due.setTimeInMillis(scheduled("NOTIFICACAO_EVENTO").triggerAtTime);
        assertEquals(9, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(50, due.get(Calendar.MINUTE));

        // In notification mode, firing posts one notification, tagged and numbered with the event
        // code, on the event reminder channel, and starts no service.
        fire("NOTIFICACAO_EVENTO", () -> shadowOf(notifications).size() == 1);
        Notification n = posted(event.getCode(), event.getCode());
        assertEquals("Prova de física", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(EventReminderChannelHelper.CHANNEL_ID, n.getChannelId());
        assertFalse(serviceStarted());
    }

    @Test
    public void a2_alarmReminderRingsShowsItsScreenAndStops() throws Exception {
        Event event = eventWithReminder("Trabalho de história", "MODO_ALERTA_ALARME");
        // In alarm mode, firing starts the ringing service instead. The test then creates it by
        // hand from that start intent.
        fire("NOTIFICACAO_EVENTO", this::serviceStarted);
        ServiceController<AlarmeEventoFService> service =
                Robolectric.buildService(AlarmeEventoFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The foreground notification has the alarm category and a full-screen intent that opens
        // the alarm screen.
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Notification.CATEGORY_ALARM, ringing.category);

        ActivityController<AlarmeEventoActivity> screen =
                Robolectric.buildActivity(AlarmeEventoActivity.class, shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
        assertEquals("Trabalho de história", text(screen.get(), R.id.tvTitulo));
        // The type field shows the symbol of the stored event's type, read back with a null date.
        assertEquals(EventQuery.getEvent(app, event.getCode(), null).getType().getSymbol(), text(screen.get(), R.id.tvTipoEventoDisciplina));
        screen.get().findViewById(R.id.btParar).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // Pressing stop sends ACTION_POP to the service. Delivering it ends the foreground state
        // and stops the service, yet a notification for the event stays posted.
        Intent pop = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_POP", pop.getAction());
        service.withIntent(pop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNotNull(posted(event.getCode(), event.getCode()));
    }

    @Test
    public void a3_classReminderRingsWithItsScreen() throws Exception {
        ClassSlot slot = slotWithReminder("MODO_ALERTA_ALARME");
        fire("NOTIFICACAO_HORARIO", this::serviceStarted);
        ServiceController<AlarmeHorarioFService> service =
                Robolectric.buildService(AlarmeHorarioFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground id is the slot code, so each class slot gets its own ringing
        // notification.
        assertEquals(Integer.parseInt(slot.getCode()), shadowOf(service.get()).getLastForegroundNotificationId());

        ActivityController<AlarmeHorarioActivity> screen =
                Robolectric.buildActivity(AlarmeHorarioActivity.class, shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
        assertEquals("Química", text(screen.get(), R.id.tvTitulo));
        // The subtitle joins the start time and the room with " - ".
        assertEquals("23:59 - Sala 3", text(screen.get(), R.id.tvSubtitulo));
        screen.get().findViewById(R.id.btParar).performClick();
        screen.pause().stop().destroy();
        assertEquals("ACTION_POP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void alarmsOfDeletedEventsAndSlotsAreDropped() throws Exception {
        Event event = eventWithReminder("Cancelada", "MODO_ALERTA_ALARME");
        fire("NOTIFICACAO_EVENTO", this::serviceStarted);
        // The event is deleted after its alarm fired but before the service runs. The service then
        // shows no foreground notification and stops itself, and the deleted slot below behaves
        // the same way.
        new EventoDao(app).delete(event.getCode());
        ServiceController<AlarmeEventoFService> eventService =
                Robolectric.buildService(AlarmeEventoFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNull(shadowOf(eventService.get()).getLastForegroundNotification());
        assertTrue(shadowOf(eventService.get()).isStoppedBySelf());

        ClassSlot slot = slotWithReminder("MODO_ALERTA_ALARME");
        fire("NOTIFICACAO_HORARIO", this::serviceStarted);
        new ScheduleDao(app).delete(slot.getCode());
        ServiceController<AlarmeHorarioFService> slotService =
                Robolectric.buildService(AlarmeHorarioFService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNull(shadowOf(slotService.get()).getLastForegroundNotification());
        assertTrue(shadowOf(slotService.get()).isStoppedBySelf());
    }

    @Test
    public void a4_tomorrowsEventsAreAnnouncedDaily() throws Exception {
        // Enabling the daily digest arms EVENTOS_AMANHA for 19:00, later than the noon set in
        // setUp.
        ReminderScheduler.setEnabled(app, true);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(scheduled("EVENTOS_AMANHA").triggerAtTime);
        assertEquals(19, due.get(Calendar.HOUR_OF_DAY));
        saveEvent("Devolver livro", 1, new TimeOfDay(8, 0));
        // Of the two saved events only tomorrow's counts, so the title reports one event. After
        // firing, the daily alarm is armed again.
        saveEvent("Hoje não", 0, new TimeOfDay(8, 0));

        fire("EVENTOS_AMANHA", () -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getNotification(null, EventsTomorrowStrategy.NOTIFICATION_ID);
        assertEquals("1 evento amanhã", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(scheduled("EVENTOS_AMANHA"));
    }

    @Test
    public void a5_rebootRearmsRemindersAndDailyAlarms() throws Exception {
        eventWithReminder("Seminário", "MODO_ALERTA_NOTIFICACAO");
        // With every alarm cleared, the boot broadcast must arm the digest, the event reminder and
        // the day-change alarm again. await also waits for the receiver's thread to end, so all
        // three are in place when checked.
        cancelAllAlarms();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> scheduled("EVENTOS_AMANHA") != null);
        assertNotNull(scheduled("NOTIFICACAO_EVENTO"));
        assertNotNull(scheduled("VIRADA_DO_DIA"));
    }

    @Test
    public void a6_notificationButtonsMarkDoneAndStopTheAlarm() throws Exception {
        Event event = eventWithReminder("Lista de exercícios", "MODO_ALERTA_NOTIFICACAO");
        fire("NOTIFICACAO_EVENTO", () -> shadowOf(notifications).size() == 1);
        // The first action of the posted reminder marks the event completed and removes the
        // notification.
        posted(event.getCode(), event.getCode()).actions[0].actionIntent.send();
        await(() -> shadowOf(notifications).size() == 0);
        assertTrue(EventQuery.getEvent(app, event.getCode(), null).isCompleted());

        // A notification built directly with EventAlarmNotification has a first action that sends
        // ACTION_POP to a service, the same stop path as the alarm screen's button.
        new EventAlarmNotification(app, new Alarm(), event).build().actions[0].actionIntent.send();
        await(() -> serviceStarted() && "ACTION_POP".equals(shadowOf(app).peekNextStartedService().getAction()));
    }

    @Test
    public void a7_settingsAreSavedWhereTheAlarmsReadThem() {
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(app, AlarmNotificationSettingsFragment.class.getName(), null);
        ActivityController<ContainerFragmentsActivity> settings = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup();
        Activity activity = settings.get();

        // Item 2 of the duration list stores 45 seconds, and the row shows that value.
        activity.findViewById(R.id.itemDuracaoAlarmeEvento).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(45, AlarmPreferences.getEventAlarmDuration(app));
        assertEquals("45 segundos", text(activity, R.id.tvValorDuracaoAlarmeEvento));

        // One click on the class-vibration switch makes the preference read false.
        activity.findViewById(R.id.swVibracaoAlarmeHorario).performClick();
        assertFalse(AlarmPreferences.isScheduleVibrationEnabled(app));

        // Item 1 of the default reminder type list stores MODO_ALERTA_ALARME in the app
        // repository.
        activity.findViewById(R.id.itemTipoPadraoLembrete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("MODO_ALERTA_ALARME", ApplicationImpl.getInstance().getRepository()
                .getValue(app, "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", "", String.class));

        // the sound picker: its first row is the default alarm sound
        activity.findViewById(R.id.itemSomAlarmeHorario).performClick();
        // The picker is started for a result. Robolectric does not pass results between separately
        // built activities, so the result is taken from the picker and delivered by hand with
        // receiveResult.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ContainerFragmentsActivity.class, pickerIntent).setup().get();
        ListView list = picker.findViewById(R.id.lvSons);
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Picking the first row stores the default sound, so resolving the key yields the default
        // URI and the row reads "Som padrão".
        assertEquals(AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_ALARME_HORARIO"),
                AlarmPreferences.resolveRingtoneUri(app, "KEY_SOM_ALARME_HORARIO"));
        assertEquals("Som padrão", text(activity, R.id.tvValorSomAlarmeHorario));
    }

    @Test
    public void notificationPermissionIsAskedOnceRemindersExist() {
        // A launch with no reminders requests no permission. Once a reminder exists, a new launch
        // requests POST_NOTIFICATIONS.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
        eventWithReminder("Prova", "MODO_ALERTA_NOTIFICACAO");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void reminderModeAndStateDecideWhatShows() throws Exception {
        // class reminder in notification mode: a notification on the class channel, no ringing
        ClassSlot slot = slotWithReminder("MODO_ALERTA_NOTIFICACAO");
        fire("NOTIFICACAO_HORARIO", () -> shadowOf(notifications).size() == 1);
        // The class notification uses the tag "HORARIO" with the slot code as its id.
        assertEquals(ScheduleReminderChannelHelper.CHANNEL_ID, posted("HORARIO", slot.getCode()).getChannelId());
        assertFalse(serviceStarted());

        // a reminder of an event already done neither rings nor notifies; it is spent
        Event done = eventWithReminder("Já entregue", "MODO_ALERTA_ALARME");
        // The event is completed after scheduling but before firing. The alarm's own code travels
        // in the intent's "_id" extra, and the test waits until the stored alarm is no longer
        // active. The notification count stays at 1, the class notification from above.
        done.setCompleted(true);
        EventActions.updateEvent(app, done);
        String code = shadowOf(scheduled("NOTIFICACAO_EVENTO").operation).getSavedIntent().getStringExtra("_id");
        fire("NOTIFICACAO_EVENTO", () -> !agenda.AlarmScheduler.findAlarm(app, code).isActive());
        assertFalse(serviceStarted());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void clockChangeRearmsOnlyUpcomingWhileBootAlsoRearmsMissed() throws Exception {
        ClassSlot slot = slotWithReminder("MODO_ALERTA_NOTIFICACAO");
        // Today at 00:00 with a 10-minute reminder lies behind the noon set in setUp, so this
        // reminder is already missed.
        Event missed = saveEvent("Perdido", 0, new TimeOfDay(0, 0));
        NotificationScheduler.updateAndScheduleNotifications(app, reminder("MODO_ALERTA_NOTIFICACAO", 10), missed, true);
        cancelAllAlarms();

        // A clock change rearms only alarms that are still ahead: the class reminder and the
        // day-change alarm come back, but the missed event reminder does not.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        await(() -> scheduled("NOTIFICACAO_HORARIO") != null);
        assertNotNull(scheduled("VIRADA_DO_DIA"));
        assertNull(scheduled("NOTIFICACAO_EVENTO"));

        // A boot broadcast rearms the missed event reminder as well.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> scheduled("NOTIFICACAO_EVENTO") != null);

        // deleting the class slot cancels its system alarm
        ScheduleActions.deleteSchedule(app, slot.getCode());
        assertNull(scheduled("NOTIFICACAO_HORARIO"));
    }
}
