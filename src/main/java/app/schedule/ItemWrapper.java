/*
 * Puts two model types behind one private interface, so callers can read start and end times
 * without knowing which type is wrapped. Each adapter forwards to its model and uses the effective
 * end time, not a raw one. getSourceItem hands back the wrapped object. The public fields are
 * mutable state for callers, and order is the first key ItemComparator sorts on.
 */
package app.schedule;

import model.ClassSlot;
import model.Event;
import model.TimeOfDay;

/**
 * Gives an Event or a ClassSlot one start/end view. An Event goes through EventSource, a ClassSlot
 * through SlotSource.
 */
public class ItemWrapper {
    private ItemSource source;
    public int groupIndex = 0;
    /**
     * Defaults to 0 until a caller sets it; ItemComparator compares it before anything else.
     */
    public int order;
    public int rank = 1;

    public ItemWrapper(Event source) {
        this.source = new EventSource(source);
    }

    public ItemWrapper(ClassSlot source) {
        this.source = new SlotSource(source);
    }

    public TimeOfDay getStart() {
        return source.getStart();
    }

    public TimeOfDay getEnd() {
        return source.getEnd();
    }

    public Object getSourceItem() {
        return source.getItem();
    }

    private interface ItemSource {
        TimeOfDay getStart();
        TimeOfDay getEnd();
        Object getItem();
    }

    private class SlotSource implements ItemSource {
        private ClassSlot source;

        public SlotSource(ClassSlot source) {
            this.source = source;
        }

        @Override
        public TimeOfDay getStart() {
            return source.getStartTime();
        }

        @Override
        public TimeOfDay getEnd() {
            // A null returned here sorts before any real end time in ItemComparator.
            return source.getEffectiveEndTime();
        }

        @Override
        public Object getItem() {
            return source;
        }
    }

    private class EventSource implements ItemSource {
        private Event source;

        public EventSource(Event source) {
            this.source = source;
        }

        @Override
        public TimeOfDay getStart() {
            return source.getStartTime();
        }

        @Override
        public TimeOfDay getEnd() {
            return source.getEffectiveEndTime();
        }

        @Override
        public Object getItem() {
            return source;
        }
    }
}
