/*
 * Robolectric tests of EventQuery. expand() lists the repeat dates of a rule from its stored first
 * date, limited to a window. queryRange() combines stored events with occurrences generated from
 * saved rules. The second test writes through EventActions and RecurringEventActions and reads
 * completion back per date.
 */
package query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import agenda.PreferencesRepository;
import agenda.EventActions;
import agenda.EventTypeSeeder;
import agenda.RecurringEventActions;
import model.Event;
import model.RecurringEvent;
import model.SimpleDate;

@RunWith(RobolectricTestRunner.class)
public class EventQueryTest {

    /**
     * Turns expand's result into ISO strings so the expected lists read as dates; start and last
     * bound the window.
     */
    private static List<String> dates(RecurringEvent rule, String first, String start, String last) {
        List<String> out = new ArrayList<>();
        for (SimpleDate d : EventQuery.expand(rule, new SimpleDate(first), new SimpleDate(start), new SimpleDate(last)))
            out.add(d.formatIso());
        return out;
    }

    @Test
    public void expandsKindsIntervalsAndWeekdays() {
        // 2025-01-06 is a Monday; the stored first date itself is never repeated
        assertEquals(Arrays.asList("2025-01-07", "2025-01-08"), dates(new RecurringEvent(1), "2025-01-06", "2025-01-01", "2025-01-08"));
        // Steps of seven days from the Monday. Even a window starting on the first date leaves
        // that date out.
        assertEquals(Arrays.asList("2025-01-13", "2025-01-20"), dates(new RecurringEvent(2), "2025-01-06", "2025-01-06", "2025-01-20"));
        // From January 31 the next month clamps to 2025-02-28, and March goes back to the 31st.
        // Each month is therefore derived from the first date, not from the previous clamped
        // result.
        assertEquals(Arrays.asList("2025-02-28", "2025-03-31"), dates(new RecurringEvent(3), "2025-01-31", "2025-01-01", "2025-03-31"));
        // A one-year step gives 2026-01-06, the only date inside the window.
        assertEquals(Arrays.asList("2026-01-06"), dates(new RecurringEvent(4), "2025-01-06", "2025-01-01", "2026-06-01"));
        // An interval of 3 from the 6th gives the 9th, 12th and 15th. The window starts on the
        // 10th, so the 9th is dropped.
        assertEquals(Arrays.asList("2025-01-12", "2025-01-15"), dates(new RecurringEvent(5, 3, null, null, null), "2025-01-06", "2025-01-10", "2025-01-15"));
        // 2025-01-08 is a Wednesday and 2025-01-20 a Monday. The first date's week keeps its
        // Wednesday, the next week is skipped for interval 2, and the week after yields both days.
        assertEquals(Arrays.asList("2025-01-08", "2025-01-20", "2025-01-22"),
                dates(new RecurringEvent(6, 2, new HashSet<>(Arrays.asList(2, 4)), null, null), "2025-01-06", "2025-01-01", "2025-01-31"));
        // weeks start on Monday: the Sunday 2025-01-05 closes the first week, so the next one is the 13th's
        ApplicationImpl.getInstance().getRepository().setValue(ApplicationImpl.getInstance(), PreferencesRepository.KEY_WEEK_STARTS_MONDAY, true, Boolean.class);
        assertEquals(Arrays.asList("2025-01-13", "2025-01-19", "2025-01-27"),
                dates(new RecurringEvent(6, 2, new HashSet<>(Arrays.asList(1, 2)), null, null), "2025-01-05", "2025-01-01", "2025-01-31"));
        // Two-month steps from January 6 give March 6 and then May 6. Only March falls inside the
        // February-to-April window.
        assertEquals(Arrays.asList("2025-03-06"), dates(new RecurringEvent(7, 2, null, null, null), "2025-01-06", "2025-02-01", "2025-04-30"));
    }

    @Test
    public void rangeHasStoredAndVirtualOccurrencesWithEndDateAndCompletedPerDate() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A stored event on 2025-01-06 with the first loaded event type. The inserted row id
        // becomes its code.
        Event e = new Event();
        e.setTitle("Aula");
        e.setDate(new SimpleDate(2025, 1, 6));
        e.setType(EventTypeSeeder.loadEventTypes(ctx).get(0));
        e.setCode(String.valueOf(EventActions.insertEvent(ctx, e, false)));
        // A weekly rule with interval 1 and end date 2025-01-20, attached to that event.
        RecurringEvent weekly = new RecurringEvent(2, 1, null, new SimpleDate(2025, 1, 20), e);
        RecurringEventActions.insertRecurringEvent(ctx, weekly, false);

        List<Event> all = EventQuery.queryRange(ctx, new SimpleDate(2025, 1, 1), new SimpleDate(2025, 2, 28));
        assertEquals(3, all.size());   // 6th stored, 13th and 20th (end date inclusive)
        assertFalse(all.get(0).isVirtual());
        assertEquals("2025-01-20", all.get(2).getDate().formatIso());
        // For the same window, listBetween yields two items where queryRange yields three.
        assertEquals(2, EventQuery.listBetween(ctx, new SimpleDate(2025, 1, 1), new SimpleDate(2025, 2, 28)).size());

        Event thirteenth = all.get(1);
        // Completing the generated occurrence of the 13th through updateEvent marks only that
        // date. The stored 6th and the 20th stay open, and getEvent with that date string reads
        // the same state back.
        thirteenth.setCompleted(true);
        EventActions.updateEvent(ctx, thirteenth);
        all = EventQuery.queryRange(ctx, new SimpleDate(2025, 1, 1), new SimpleDate(2025, 2, 28));
        assertFalse(all.get(0).isCompleted());
        assertTrue(all.get(1).isCompleted());
        assertFalse(all.get(2).isCompleted());
        assertTrue(EventQuery.getEvent(ctx, e.getCode(), "2025-01-13").isCompleted());
    }
}
