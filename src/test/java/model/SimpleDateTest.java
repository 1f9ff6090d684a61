/*
 * Unit tests for SimpleDate: parsing of unpadded ISO text, the ISO and day-first output formats,
 * the numeric sort key, and day-level ordering and equality.
 */
package model;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class SimpleDateTest {
    @Test
    public void parsesIsoAndFormats() {
        SimpleDate d = new SimpleDate("2014-2-5");
        assertEquals("2014-02-05", d.formatIso());
        assertEquals("05/02/2014", d.formatDayFirst());
        // The sort key packs year, month and day as 2014 * 10000 + 2 * 100 + 5 = 20140205.
        assertEquals(20140205, d.toSortKey());
    }

    @Test
    public void comparesByDay() {
        SimpleDate feb = new SimpleDate(2014, 2, 15);
        SimpleDate oct = new SimpleDate("2014-10-01");
        assertTrue(feb.isBefore(oct));
        assertTrue(oct.isAfter(feb));
        assertTrue(feb.isOnOrBefore(new SimpleDate(feb)));
        assertEquals(feb, new SimpleDate("2014-02-15"));
        // Equal dates must share a hash code, or the set would keep both copies.
        assertEquals(1, new HashSet<>(Arrays.asList(feb, new SimpleDate("2014-02-15"))).size());
    }
}
