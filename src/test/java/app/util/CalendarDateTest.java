package app.util;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import agenda.AlarmScheduler2;
import model.SimpleDate;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class)
public class CalendarDateTest {
    private static void setMondayStart(boolean monday) {
        ApplicationImpl app = ApplicationImpl.getInstance();
        app.getRepository().setValue(app, AlarmScheduler2.KEY_WEEK_STARTS_MONDAY, monday, Boolean.class);
    }

    @Test
    public void weekMovesFollowWeekStartSetting() {
        // 2025-03-05 is a Wednesday.
        CalendarDate d = new CalendarDate(new SimpleDate(2025, 3, 5));
        d.moveToStartOfWeek();
        assertEquals(new SimpleDate(2025, 3, 2), d.toDateValue());

        setMondayStart(true);
        d = new CalendarDate(new SimpleDate(2025, 3, 5));
        d.moveToStartOfWeek();
        assertEquals(new SimpleDate(2025, 3, 3), d.toDateValue());
        d.moveToWeekday(Calendar.SUNDAY);
        assertEquals(new SimpleDate(2025, 3, 9), d.toDateValue());
        d.moveToNextWeek();
        assertEquals(new SimpleDate(2025, 3, 16), d.toDateValue());
    }

    @Test
    public void compareToComparesDaysOnly() {
        CalendarDate morning = new CalendarDate(new SimpleDate(2025, 1, 31));
        CalendarDate evening = new CalendarDate(morning.getTimeInMillis()).addMinutes(20 * 60);
        assertEquals(0, morning.compareTo(evening));
        assertTrue(morning.compareDateTime(evening) < 0);
        evening.rollDayUp();
        assertEquals(new SimpleDate(2025, 2, 1), evening.toDateValue());
        assertTrue(morning.compareTo(evening) < 0);
    }
}
