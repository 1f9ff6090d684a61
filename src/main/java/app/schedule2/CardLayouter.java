/*
 * Lays out class slots as positioned cards on a vertical time grid. assignColumns wraps each slot
 * with its weekday and passes the list to groupOverlaps. groupOverlaps groups the slots that
 * overlap on the same day and writes two fields on each wrapper: rank, the size of its group, and
 * groupIndex, its position in that group. createCard reads those fields through
 * layoutParamsForCard to size and place a tinted TextView inside a day column. The vertical scale
 * is 0.7 dp per minute, so one hour is 42 dp.
 */
package app.schedule2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.R;

import app.schedule.ItemWrapper;
import app.util.UiUtils;

import model.ClassSlot;
import model.TimeOfDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardLayouter {

    /**
     * The card's top margin is measured from startHour, so the caller must pass the same startHour
     * it uses for the hour labels. The column's width is read when this is called and sets the
     * card's width.
     */
    public View createCard(Context context, final ItemWrapper item, ViewGroup column, int startHour) {
        final ClassSlot schedule = ((ClassSlot) item.getSourceItem());
        TextView card = (TextView) LayoutInflater.from(context).inflate(R.layout.item_horario2, null);
        card.setText(schedule.getSubject().getName());

        Drawable background = context.getResources().getDrawable(R.drawable.item_semana_background);

        // The shared card background is tinted with the subject's color before it is attached, so
        // each subject's cards carry their own color.
        UiUtils.tintDrawable(background, schedule.getSubject().getColor());

        card.setBackground(background);
        card.setLayoutParams(layoutParamsForCard(item, column, startHour));
        return card;
    }

    protected RelativeLayout.LayoutParams layoutParamsForCard(ItemWrapper item, ViewGroup column, int startHour) {
        TimeOfDay start = item.getStart();
        TimeOfDay end = item.getEnd();

        // Minutes since midnight.
        int startMinutes = start.toMinutes();

        // Duration in minutes becomes the card height, for example 8:30 to 9:20 gives 50 minutes,
        // which is 35 dp.
        int height = end.toMinutes() - startMinutes;

        // A slot shorter than 20 minutes, or whose end is not after its start, is drawn as 20
        // minutes (14 dp), so it still has a visible height.
        if (height <= 20)
            height = 20;

        int columnWidth = column.getWidth();

        // Each group member gets an equal share of the column: a 300 px column with rank 3 gives
        // 100 px cards, and groupIndex 2 starts at 200 px.
        int cardWidth = columnWidth / item.rank;

        // A lone card keeps 4 dp on each side and side-by-side cards keep 1 dp; the offset comes
        // off both sides of the width and is added to the left edge.
        float margin = (item.rank == 1 ? 4 : 1);
        int offset = UiUtils.dpToPx(margin);
        int left = (int) (cardWidth * item.groupIndex);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                cardWidth - (offset * 2),
                UiUtils.dpToPx(CardLayouter.toDp(height))
        );
        // The top margin is the minutes past startHour on the same scale: 8:30 with startHour 7 is
        // 90 minutes, which is 63 dp.
        params.setMargins(left + offset, UiUtils.dpToPx(CardLayouter.toDp(startMinutes - (startHour * 60))), offset, 0);
        return params;
    }

    /**
     * Fixed scale of 0.7 dp per minute. The fragment's minutesToDp uses the same factor for the
     * hour labels, so the two must change together.
     */
    public static float toDp(int minutes) {
        return minutes * 0.7f;
    }

    /**
     * Stores each slot's weekday in order so groupOverlaps can keep separate groups per day. The
     * returned wrappers are in the same order as the input slots.
     */
    public List<ItemWrapper> assignColumns(List<ClassSlot> schedules) {
        ArrayList<ItemWrapper> items = new ArrayList<ItemWrapper>();
        for (ClassSlot schedule : schedules) {
            ItemWrapper current = new ItemWrapper(schedule);
            current.order = schedule.getWeekDay();
            items.add(current);
        }
        return groupOverlaps(items);
    }

    /**
     * Items must come sorted by start (or by end) within each weekday held in order.
     */
    protected List<ItemWrapper> groupOverlaps(List<ItemWrapper> items) {
        ColumnMap columnMap = new ColumnMap();
        // Example: on one day, 8:00–9:00 is followed by 8:30–9:30. The second starts before the
        // first ends, so both form a group with rank 2 and indices 0 and 1. A 10:00 slot then
        // starts a new group.
        for (ItemWrapper current : items) {
            int dayOfWeek = current.order;
            boolean fitsIntoCurrent = false;
            List<ItemWrapper> dayOfWeekColumn = columnMap.getColumn(dayOfWeek);
            for (ItemWrapper other : dayOfWeekColumn) {
                // A slot joins the day's current group if it overlaps a member; otherwise it starts
                // a new group.
                if (current.getStart().isBefore(other.getEnd())) {
                    fitsIntoCurrent = true;
                    break;
                }
            }
            if (fitsIntoCurrent) {
                dayOfWeekColumn.add(current);
                // Every member's rank and groupIndex are rewritten on each join, so earlier cards
                // narrow to share the column with the newcomer.
                if (dayOfWeekColumn.size() > 1) {
                    int size = dayOfWeekColumn.size();
                    for (int i = 0; i < size; i++) {
                        ItemWrapper entry = dayOfWeekColumn.get(i);
                        entry.rank = size;
                        entry.groupIndex = i;
                    }
                }
            } else
                columnMap.createColumn(dayOfWeek).add(current);
        }
        return items;
    }

    /**
     * Maps each weekday to its current open group of wrappers. getColumn creates an empty group on
     * first use.
     */
    private class ColumnMap {

        Map<Integer, List<ItemWrapper>> columns = new HashMap<>();

        private List<ItemWrapper> getColumn(int dayOfWeek) {
            List<ItemWrapper> column = columns.get(dayOfWeek);
            if (column == null)
                column = createColumn(dayOfWeek);
            return column;
        }

        private List<ItemWrapper> createColumn(int dayOfWeek) {
            List<ItemWrapper> column = new ArrayList<>();
            columns.put(dayOfWeek, column);
            return column;
        }
    }

}
