/*
 * Turns a week's events and class slots into ordered, overlap-grouped items for the week grid, and
 * builds tinted event cards placed with the inherited CardLayouter helpers. layoutItems runs first
 * to produce the wrappers. createEventView then expects one of those wrappers whose source is an
 * Event.
 */
package app.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.R;

import app.schedule2.CardLayouter;
import app.util.CalendarDate;
import app.util.UiUtils;

import model.ClassSlot;
import model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CardLayouter for the week grid: lays out the week's events together with the class slots.
 */
public class ColumnLayout extends CardLayouter {

    /**
     * Public static route to the inherited toDp, so code outside the layouter can turn a minute
     * count into the same dp height the cards use.
     */
    public static float dp(int minutes) {
        return toDp(minutes);
    }

    /**
     * Events without a start time have no place in the grid and are left out; WeekFragment marks
     * their day in its header.
     */
    public List<ItemWrapper> layoutItems(List<Event> events, List<ClassSlot> classes) {
        List<ItemWrapper> items = new ArrayList<>();
        for (Event event : events) {
            if (event.getStartTime() == null) continue;
            ItemWrapper item = new ItemWrapper(event);
            // order holds the weekday, the same field the class slots fill below, so both kinds
            // sort and group by day together.
            item.order = new CalendarDate(event.getDate()).getDayOfWeek();
            items.add(item);
        }
        for (ClassSlot slot : classes) {
            ItemWrapper item = new ItemWrapper(slot);
            item.order = slot.getWeekDay();
            items.add(item);
        }
        // Sorting must come first, because groupOverlaps receives the list in comparator order.
        Collections.sort(items, new ItemComparator());
        return groupOverlaps(items);
    }

    public View createEventView(Context context, ItemWrapper item, ViewGroup column, int startHour) {
        // The cast assumes an event wrapper; a class-slot wrapper here throws ClassCastException.
        Event event = (Event) item.getSourceItem();
        TextView card = (TextView) LayoutInflater.from(context).inflate(R.layout.item_evento_semana, null);
        card.setText(event.getTitle());
        Drawable background = context.getResources().getDrawable(R.drawable.item_semana_background);
        UiUtils.tintDrawable(background, event.getType().getColor());
        card.setBackground(background);
        card.setLayoutParams(layoutParamsForCard(item, column, startHour));
        return card;
    }
}
