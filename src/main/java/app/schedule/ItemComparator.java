/*
 * Orders schedule items by order, then by end time, with a missing end placed first. For example,
 * with equal order, ends of 540 and 630 minutes give -90, so the item ending at 540 sorts first.
 */
package app.schedule;

import model.TimeOfDay;

import java.util.Comparator;

public class ItemComparator implements Comparator<ItemWrapper> {
    @Override
    public int compare(ItemWrapper o1, ItemWrapper o2) {
        // O1 e O2 têm grupos diferentes:
        final int co1 = o1.order;
        final int co2 = o2.order;
        if(co1 != co2) {
            return co1 - co2;
        }
        // O1 e O2 têm o mesmo grupo:
        final TimeOfDay e1 = o1.getEnd();
        final TimeOfDay e2 = o2.getEnd();

        if(e1 != null && e2 == null) {
            return 1;
        } else if(e1 == null && e2 != null) {
            return -1;
        } else if(e1 != null && e2 != null) {
            return e1.toMinutes() - e2.toMinutes();
        } else {
            return 0;
        }
    }
}
