/*
 * Unit tests for TimeOfDay parsing, clock formatting, minute conversion and comparison.
 */
package model;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeOfDayTest {
    @Test
    public void parsesAndFormats() {
        TimeOfDay t = new TimeOfDay("9:05");
        assertEquals("09:05", t.toClockString());
        assertEquals(545, t.toMinutes());
        assertTrue(t.isValid());
        assertFalse(new TimeOfDay().isValid());
        // This single int is read as seconds: 3725 = 3600 + 120 + 5, which gives 01:02 with the 5
        // seconds dropped.
        assertEquals("01:02", new TimeOfDay(3725).toClockString());
    }

    @Test
    public void comparesByMinute() {
        TimeOfDay a = new TimeOfDay(9, 5);
        assertTrue(new TimeOfDay(10, 0).isAfter(a));
        assertTrue(a.isBefore(new TimeOfDay(9, 6)));
        // 545 * 60 + 59 seconds is 09:05:59, which falls in the same minute as 09:05, so 09:05 is
        // not after it.
        assertFalse(a.isAfter(new TimeOfDay(545 * 60 + 59)));
    }
}
