/*
 * Robolectric tests of the week grid and the month calendar, run with the app's own
 * ApplicationImpl on a fixed phone-sized screen. The public static helpers show, settle, texts,
 * addEvent and addSlot are shared with TimetableTest. show hosts a fragment in a bare
 * FragmentActivity, settle waits out background loads and delayed posts, and texts collects every
 * TextView string under a view so contents can be checked without layout ids. Data is stored
 * directly through the DAOs and action classes before each screen is opened.
 */
package app.schedule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.TextViewCalendar;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import agenda.EventActions;
import agenda.RecurringEventActions;
import agenda.ScheduleActions;
import app.database.DisciplinaDao;
import app.database.EventTypeDao;
import app.util.CalendarDate;
import model.ClassSlot;
import model.Event;
import model.RecurringEvent;
import model.Subject;
import model.TimeOfDay;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class, qualifiers = "w411dp-h731dp")
public class WeekScreensTest {

    public static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // commitNow adds the fragment synchronously, so its view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Lets the AsyncTask loads and the delayed card posts finish. */
    public static void settle() throws InterruptedException {
        // Thirty rounds of a real 20 ms sleep, which lets loads on real background threads finish.
        // Each sleep is followed by running one second of main-looper time, so their results and
        // delayed posts are delivered.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    public static List<String> texts(View view, List<String> out) {
        // Collects depth-first, in child order, into out, which is also returned.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    public static Event addEvent(String title, CalendarDate day) {
        ApplicationImpl app = ApplicationImpl.getInstance();
        // Uses the first active event type and a 10:00 time; the returned row id becomes the code.
        Event event = new Event(new EventTypeDao(app).getActive().get(0), "", title, "", day.toDateValue(), new TimeOfDay(10, 0), false);
        event.setCode(String.valueOf(EventActions.insertEvent(app, event, false)));
        return event;
    }

    public static ClassSlot addSlot(String subjectName, int weekDay, int weekType) {
        ApplicationImpl app = ApplicationImpl.getInstance();
        Subject subject = new Subject("", subjectName, "Prof");
        // The subject is stored first so that the 8:00–9:00 slot can refer to its code.
        subject.setCode(String.valueOf(new DisciplinaDao(app).insert(subject)));
        ClassSlot slot = new ClassSlot("", weekDay, subject, new TimeOfDay(8, 0), new TimeOfDay(9, 0), "Sala 3", weekType);
        slot.setCode(String.valueOf(ScheduleActions.insertSchedule(app, slot)));
        return slot;
    }

    private static int headerLineColour(ViewGroup headers, int column) {
        // The cast assumes the line's background is a plain ColorDrawable.
        return ((ColorDrawable) headers.getChildAt(column).findViewById(R.id.linhaContemEventoSemHora).getBackground()).getColor();
    }

    @Test
    public void weekGridShowsEventsAndClassesAndMovesBetweenWeeks() throws Exception {
        CalendarDate today = new CalendarDate();
        addEvent("Prova de física", today);
        RecurringEvent weekly = new RecurringEvent(2);
        // Anchored one week back, so this week shows a generated weekly occurrence rather than the
        // stored event.
        weekly.setReferenceEvent(addEvent("Monitoria", new CalendarDate(today.getTimeInMillis()).addDays(-7)));
        RecurringEventActions.insertRecurringEvent(ApplicationImpl.getInstance(), weekly, false);
        addSlot("Química", today.getDayOfWeek(), 0);
        // an event without a time on the day after today's column (in the same week), none on the one after that
        CalendarDate weekStart = new CalendarDate(today.getTimeInMillis());
        weekStart.moveToStartOfWeek();
        // Counts columns from the week's first day until today is reached.
        int todayColumn = 0;
        while (new CalendarDate(weekStart.getTimeInMillis()).addDays(todayColumn).compareTo(today) != 0) todayColumn++;
        // Wrapping modulo 7 keeps both columns inside the same week: with today in column 6, the
        // timeless event goes to column 0 and the plain column is 1.
        int timelessColumn = (todayColumn + 1) % 7, plainColumn = (todayColumn + 2) % 7;
        Event timeless = new Event(new EventTypeDao(ApplicationImpl.getInstance()).getActive().get(0), "", "Trabalho", "",
                new CalendarDate(weekStart.getTimeInMillis()).addDays(timelessColumn).toDateValue(), null, false);
        EventActions.insertEvent(ApplicationImpl.getInstance(), timeless, false);
        WeekFragment fragment = new WeekFragment();
        show(fragment);
        settle();
        ViewGroup headers = fragment.getView().findViewById(R.id.containerDias);
        int primary = MainActivity.getThemeColors(ApplicationImpl.getInstance()).getPrimaryColor();
        // The timeless event's column gets the primary-coloured line; the column two days after
        // today does not.
        assertEquals(primary, headerLineColour(headers, timelessColumn));
        assertNotEquals(primary, headerLineColour(headers, plainColumn));
        View grid = fragment.getView().findViewById(R.id.containerColunasHorarios);
        assertTrue(texts(grid, new ArrayList<>()).containsAll(Arrays.asList("Prova de física", "Monitoria", "Química")));
        TextView pending = fragment.getView().findViewById(R.id.btEventosSemana);
        // Three events fall in this week: today's, the Monitoria occurrence and the timeless
        // Trabalho; the class slot is not counted.
        assertTrue(pending.getText().toString().startsWith("3 "));
        CalendarDate day = new CalendarDate(today.getTimeInMillis());
        day.moveToStartOfWeek();
        long start = day.getTimeInMillis();
        // The expected range ends at noon on the seventh day, so the label spans the week's first
        // to last day.
        day.addDays(6).setHour(12);
        String range = DateUtils.formatDateRange(ApplicationImpl.getInstance(), start, day.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        assertEquals(range, ((TextView) fragment.getView().findViewById(R.id.tvVisor)).getText().toString());

        fragment.getView().findViewById(R.id.ibtAvancar).performClick();
        settle();
        // A week later the one-off event is gone, while the weekly event and the class slot still
        // show.
        assertFalse(texts(grid, new ArrayList<>()).contains("Prova de física"));
        assertTrue(texts(grid, new ArrayList<>()).containsAll(Arrays.asList("Monitoria", "Química")));
    }

    @Test
    public void monthCalendarMarksEventDaysAndOpensTheDayList() throws Exception {
        CalendarDate today = new CalendarDate();
        addEvent("Trabalho", today);
        CalendarFragment fragment = new CalendarFragment();
        FragmentActivity activity = show(fragment);
        settle();
        TextViewCalendar todayCell = null;
        ViewGroup grid = fragment.getView().findViewById(R.id.gridCalendario);
        // Rows from index 1 on are read as seven day cells each.
        for (int r = 1; r < grid.getChildCount(); r++)
            for (int c = 0; c < 7; c++) {
                TextViewCalendar cell = (TextViewCalendar) ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
                // Only a fully opaque cell with today's day number is taken, so a cell showing the
                // same number at a lower alpha is skipped.
                if (cell.getAlpha() == 1f && cell.getText().toString().equals(String.valueOf(today.getDayOfMonth())))
                    todayCell = cell;
            }
        // Reads the private tiposEventos field by reflection; a non-null value shows that the cell
        // was given event types.
        java.lang.reflect.Field types = TextViewCalendar.class.getDeclaredField("tiposEventos");
        types.setAccessible(true);
        assertNotNull(types.get(todayCell));

        todayCell.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Tapping the day starts an activity.
        assertNotNull(started);
    }
}
