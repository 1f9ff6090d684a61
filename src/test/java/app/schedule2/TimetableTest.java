/*
 * Robolectric tests of the timetable screens: the list with one or two alternating weeks, the slot
 * editor, the slot detail and its delete, the week settings dialog, the week A/B arithmetic and
 * the column layout of overlapping slots. Screens are opened in ContainerFragmentsActivity and
 * found by their class name as fragment tag. Stored data is set up through WeekScreensTest's
 * helpers, the DAOs and the repository. Saving goes through onOptionsItemSelected with a
 * RoboMenuItem rather than a real menu tap.
 */
package app.schedule2;

import static app.schedule.WeekScreensTest.addSlot;
import static app.schedule.WeekScreensTest.settle;
import static app.schedule.WeekScreensTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.Calendar;
import java.util.List;

import agenda.HourNotificationScheduler;
import agenda.ScheduleActions;
import app.database.AlarmDao;
import app.database.ScheduleDao;
import app.schedule.ItemWrapper;
import app.util.AlternatingWeeks;
import app.util.CalendarDate;
import model.Alarm;
import model.ClassSlot;
import model.Subject;
import model.TimeOfDay;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class, qualifiers = "w411dp-h731dp")
public class TimetableTest {

    /**
     * Read when the test instance is built; it is the context for every DAO and action call.
     */
    private final ApplicationImpl app = ApplicationImpl.getInstance();

    private ContainerFragmentsActivity open(Class<? extends Fragment> screen, Bundle args) {
        return Robolectric.buildActivity(ContainerFragmentsActivity.class,
                ContainerFragmentsActivity.createFragmentIntent(app, screen.getName(), args)).setup().get();
    }

    private static <T extends Fragment> T screen(ContainerFragmentsActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private void setTwoWeeks(boolean on) {
        // Turns alternating-week mode on or off in the stored preferences.
        app.getRepository().setTwoWeeks(app, on);
    }

    @Test
    public void scheduleScreenShowsOneWeekOrWeeksAAndBWithTheirSlots() throws Exception {
        // Física is placed in week type 1 and Artes in type 2.
        addSlot("Física", Calendar.MONDAY, 1);
        addSlot("Artes", Calendar.TUESDAY, 2);
        ContainerFragmentsActivity activity = open(ScheduleListFragment.class, null);
        ViewPager pager = activity.findViewById(R.id.pagerHorarios);
        assertEquals(1, pager.getAdapter().getCount());
        // With alternating weeks off, the pager has one page and the week tabs are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tabsHorarios).getVisibility());

        setTwoWeeks(true);
        // Marks the current week as type 2, so the list opens on page 1.
        AlternatingWeeks.setWeekType(app, new CalendarDate(), 2);
        activity = open(ScheduleListFragment.class, null);
        settle();
        pager = activity.findViewById(R.id.pagerHorarios);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<Fragment> pages = screen(activity, ScheduleListFragment.class).getChildFragmentManager().getFragments();
        for (Fragment page : pages) {
            List<String> shown = texts(page.getView(), new ArrayList<>());
            // HorTipoSemana 1 marks the week-A page, which must show only Física; the other page
            // must show only Artes.
            boolean weekA = page.getArguments().getInt("HorTipoSemana") == 1;
            assertEquals(weekA, shown.contains("Física"));
            assertEquals(!weekA, shown.contains("Artes"));
        }
    }

    @Test
    public void slotIsRefusedWithoutSubjectThenAddedEditedAndDuplicated() {
        Bundle args = new Bundle();
        args.putInt("HorTipoSemana", 0);
        ContainerFragmentsActivity activity = open(EditScheduleFragment.class, args);
        screen(activity, EditScheduleFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_salvar_horario));
        assertTrue(new ScheduleDao(app).getByWeek(0).isEmpty());
        // A slot without a subject is not saved, and the screen stays open.
        assertFalse(activity.isFinishing());

        ClassSlot slot = new ClassSlot("", Calendar.WEDNESDAY, new Subject("", "x", ""), new TimeOfDay(14, 0), null, "", 0);
        slot.setSubject(addSlot("História", Calendar.MONDAY, 0).getSubject());
        // Removes the História slot itself, so the Wednesday slot saved next is the only one in
        // week 0.
        new ScheduleDao(app).deleteAll();
        args.putSerializable("Horario", slot);
        activity = open(EditScheduleFragment.class, args);
        screen(activity, EditScheduleFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_salvar_horario));
        // A valid slot is saved and the editor closes; the slot keeps the Wednesday of the one
        // passed in.
        assertTrue(activity.isFinishing());
        List<ClassSlot> saved = new ScheduleDao(app).getByWeek(0);
        assertEquals(1, saved.size());
        assertEquals(Calendar.WEDNESDAY, saved.get(0).getWeekDay());

        args.putSerializable("Horario", saved.get(0));
        activity = open(EditScheduleFragment.class, args);
        ((EditText) activity.findViewById(R.id.etSala)).setText("Lab 2");
        screen(activity, EditScheduleFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_salvar_horario));
        // Editing the room of an existing slot updates that row.
        assertEquals("Lab 2", ScheduleActions.findSchedule(app, saved.get(0).getCode()).getRoom());
        ClassSlot ended = ScheduleActions.findSchedule(app, saved.get(0).getCode());
        ended.setEndTime(new TimeOfDay(15, 0));
        ScheduleActions.saveSchedule(app, ended);
        ended.setEndTime(null);
        ScheduleActions.saveSchedule(app, ended);
        assertNull(ScheduleActions.findSchedule(app, ended.getCode()).getEndTime());   // the end time can be removed

        ClassSlot copy = ScheduleActions.findSchedule(app, saved.get(0).getCode());
        // An empty code makes the save insert a second slot instead of updating the first.
        copy.setCode("");
        args.putSerializable("Horario", copy);
        activity = open(EditScheduleFragment.class, args);
        screen(activity, EditScheduleFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_salvar_horario));
        assertEquals(2, new ScheduleDao(app).getByWeek(0).size());
    }

    @Test
    public void detailShowsSlotAndEditOrDeleteCancelsItsAlarms() {
        // a zone in which it is now 12:00, so the 23:59 reminder is still ahead whatever the clock
        TimeZone zone = TimeZone.getDefault();
        // Minutes to add to UTC to reach local noon; currentTimeMillis counts from midnight UTC.
        // For example, at 15:30 UTC it is 720 − 930 = −210, which gives GMT-03:30. The result
        // always lies between −719 and 720.
        long minutes = 12 * 60 - System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        try {
            slotAlarmsFollowEditAndDelete();
        } finally {
            // Restores the default zone even when an assertion fails, so later tests see the usual
            // one.
            TimeZone.setDefault(zone);
        }
    }

    private void slotAlarmsFollowEditAndDelete() {
        ClassSlot slot = addSlot("Geografia", new CalendarDate().getDayOfWeek(), 0);
        // The slot is at 23:59 today and the reminder 10 minutes before, at 23:49; both come after
        // the local noon set above.
        slot.setStartTime(new TimeOfDay(23, 59));
        ScheduleActions.saveSchedule(app, slot);
        Alarm alarm = new Alarm();
        alarm.setType("TIPO_MINUTOS_ANTES");
        alarm.setMinutesBefore(10);
        HourNotificationScheduler.updateAndReschedule(app, new ArrayList<>(Arrays.asList(alarm)), slot.getCode());
        assertEquals(1, HourNotificationScheduler.findHourNotifications(app, slot.getCode()).size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Baseline of alarms pending in AlarmManager, checked after the re-save and after the
        // delete.
        int scheduled = alarms.getScheduledAlarms().size();

        Bundle args = new Bundle();
        args.putSerializable("Horario", slot);
        screen(open(EditScheduleFragment.class, args), EditScheduleFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_salvar_horario));
        // Saving the unchanged slot again keeps the same number of scheduled alarms and stored
        // reminders.
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
        assertEquals(1, HourNotificationScheduler.findHourNotifications(app, slot.getCode()).size());

        args = new Bundle();
        args.putString("_id", slot.getCode());
        ContainerFragmentsActivity activity = open(ScheduleDetailFragment.class, args);
        // The detail screen loads the slot from the _id argument.
        assertEquals("Geografia", ((TextView) activity.findViewById(R.id.tvDisciplina)).getText().toString());

        screen(activity, ScheduleDetailFragment.class).showDeleteDialog();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ScheduleActions.findSchedule(app, slot.getCode()));
        assertTrue(HourNotificationScheduler.findHourNotifications(app, slot.getCode()).isEmpty());
        // Deleting the slot removes its stored reminder, cancels exactly one scheduled alarm and
        // then closes the screen.
        assertEquals(scheduled - 1, alarms.getScheduledAlarms().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weekSettingsDialogTurnsOnTwoWeeksAndSwapsTheCurrentWeek() {
        ContainerFragmentsActivity activity = open(ScheduleListFragment.class, null);
        ScheduleListFragment host = screen(activity, ScheduleListFragment.class);
        host.onOptionsItemSelected(new RoboMenuItem(R.id.item_configurar_semanas));
        // Tapping numeroSemanas turns two-week mode on, and the open list shows two pages straight
        // away.
        clickInDialog(activity, R.id.numeroSemanas);
        assertTrue(app.getRepository().isTwoWeeks(app));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pagerHorarios)).getAdapter().getCount());

        int before = AlternatingWeeks.getWeekType(app, new CalendarDate());
        host.onOptionsItemSelected(new RoboMenuItem(R.id.item_configurar_semanas));
        clickInDialog(activity, R.id.semanaAtual);
        // 3 − before swaps the types: 1 becomes 2 and 2 becomes 1.
        assertEquals(3 - before, AlternatingWeeks.getWeekType(app, new CalendarDate()));
    }

    private static void clickInDialog(ContainerFragmentsActivity activity, int id) {
        // Runs the pending transaction that shows the dialog, so the dialog can be found by its
        // tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        WeekConfigDialog dialog = (WeekConfigDialog) activity.getSupportFragmentManager().findFragmentByTag(WeekConfigDialog.class.getName());
        dialog.getDialog().findViewById(id).performClick();
    }

    @Test
    public void weekStateAlternatesFromTheStoredWeekA() {
        CalendarDate today = new CalendarDate();
        // With alternating weeks off, the week type is 0.
        assertEquals(0, AlternatingWeeks.getWeekType(app, today));
        setTwoWeeks(true);
        AlternatingWeeks.setWeekType(app, today, 1);
        CalendarDate next = new CalendarDate(today.getTimeInMillis()).addDays(7);
        CalendarDate before = new CalendarDate(today.getTimeInMillis()).addDays(-14);
        assertEquals(1, AlternatingWeeks.getWeekType(app, today));
        assertEquals(2, AlternatingWeeks.getWeekType(app, next));
        // The week type alternates every seven days from the stored anchor: today 1, next week 2,
        // two weeks back 1 again.
        assertEquals(1, AlternatingWeeks.getWeekType(app, before));
        AlternatingWeeks.setWeekType(app, today, 2);
        // Setting today to 2 moves the anchor, so next week becomes 1.
        assertEquals(1, AlternatingWeeks.getWeekType(app, next));
    }

    @Test
    public void overlappingSlotsSplitTheColumn() {
        Subject s = new Subject("1", "a", "");
        // Slots 1 (8–10) and 2 (9–11) overlap; slot 3 starts at 11, as slot 2 ends.
        List<ItemWrapper> items = new CardLayouter().assignColumns(Arrays.asList(
                new ClassSlot("1", 2, s, new TimeOfDay(8, 0), new TimeOfDay(10, 0), "", 0),
                new ClassSlot("2", 2, s, new TimeOfDay(9, 0), new TimeOfDay(11, 0), "", 0),
                new ClassSlot("3", 2, s, new TimeOfDay(11, 0), new TimeOfDay(12, 0), "", 0)));
        // Both overlapping slots get rank 2, and the second one has group index 1; slot 3, which
        // touches slot 2 only at 11:00, gets rank 1.
        assertEquals(2, items.get(0).rank);
        assertEquals(2, items.get(1).rank);
        assertEquals(1, items.get(1).groupIndex);
        assertEquals(1, items.get(2).rank);
    }
}
