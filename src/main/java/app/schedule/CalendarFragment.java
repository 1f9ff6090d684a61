/*
 * Shows one month as a six-week grid of days, each ringed with its events' type colours. `month`
 * holds the first day of the shown month and is shared by the buttons, refresh and showDays.
 * refresh computes a 42-day window from the start of the week containing that first day, queries
 * its events on a background task, groups the event types by day and hands them to showDays, which
 * rebuilds the grid. The arrow buttons step the month, a title tap returns to the current month,
 * onResume refreshes, and onSlide moves the title bar with the pager.
 */
package app.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.CustomViews.TextViewCalendar;
import com.bratavio.agendadoestudanteplus.R;

import agenda.EventActions;
import app.core.WeekPageItem;
import app.util.CalendarDate;
import model.Event;
import model.EventType;
import model.SimpleDate;
import query.EventQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Calendar tab: a month of days, each ringed with the colours of its events' types.
 */
public class CalendarFragment extends Fragment implements WeekPageItem {

    /**
     * Indexed by getDayOfWeek() - 1, so Sunday is index 0.
     */
    private static final int[] DAY_NAMES = {R.string.dom, R.string.seg, R.string.ter, R.string.qua, R.string.qui, R.string.sex, R.string.sab};

    private Context context;
    private CalendarDate month;
    private View titleBar;
    private TextView titleView;
    private LinearLayout grid;
    private AsyncTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.tab_calendario_layout, container, false);
        titleBar = rootView.findViewById(R.id.barraTituloCalendario);
        titleView = rootView.findViewById(R.id.tvVisorCalendario);
        grid = rootView.findViewById(R.id.gridCalendario);
        month = new CalendarDate();
        // Day 1 keeps month stepping and the dimming check anchored to one month.
        month.setDay(1);

        rootView.findViewById(R.id.ibtMesAnterior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One day before the 1st is always in the previous month; resetting to day 1 then
                // selects its start.
                month.addDays(-1);
                month.setDay(1);
                refresh();
            }
        });
        rootView.findViewById(R.id.ibtProximoMes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding 31 days to the 1st always lands on day 1 to 4 of the next month, never
                // two months ahead. For example, the 1st of a 28-day month plus 31 is the 4th of
                // the next month, which setDay(1) turns back to the 1st.
                month.addDays(31);
                month.setDay(1);
                refresh();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month = new CalendarDate();
                month.setDay(1);
                refresh();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        // grid is null until onCreateView has run, and the pager may call refresh before that.
        if (grid == null) return;
        String[] months = context.getResources().getStringArray(R.array.meses);
        // The month names array is indexed with getMonth() as it is, with no shift.
        titleView.setText(String.format(context.getString(R.string.visor_calendario), months[month.getMonth()], month.getYear()));
        // A copy is made so moving to the start of the week does not change month.
        final CalendarDate first = new CalendarDate(month.getTimeInMillis());
        first.moveToStartOfWeek();
        final CalendarDate last = new CalendarDate(first.getTimeInMillis());
        // The first day plus 41 days gives 42 days, which fills the six rows of seven cells.
        last.addDays(41);
        // Cancelling the previous task keeps a slower query for an earlier month from drawing over
        // the new one.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new AsyncTask<Void, Void, List<Event>>() {
            @Override
            protected List<Event> doInBackground(Void... voids) {
                return EventQuery.queryRange(context, first.toDateValue(), last.toDateValue());
            }

            @Override
            protected void onPostExecute(List<Event> events) {
                Activity activity = getActivity();
                // Returns early if the fragment was detached or the task cancelled, since the grid
                // must not be touched then.
                if (activity == null || isCancelled() || events == null) return;
                // Types are grouped by day sort key. The TreeSet removes duplicate types and
                // orders them by EventType's natural order, so a day with two exams and a test
                // holds two entries.
                Map<Integer, SortedSet<EventType>> types = new HashMap<>();
                for (Event event : events) {
                    SortedSet<EventType> dayTypes = types.get(event.getDate().toSortKey());
                    if (dayTypes == null) types.put(event.getDate().toSortKey(), dayTypes = new TreeSet<>());
                    dayTypes.add(event.getType());
                }
                showDays(first, types);
            }
        }.execute();
    }

    private void showDays(CalendarDate first, Map<Integer, SortedSet<EventType>> types) {
        // The grid is rebuilt from scratch each time, header row included.
        grid.removeAllViews();
        SimpleDate today = new CalendarDate().toDateValue();
        CalendarDate day = new CalendarDate(first.getTimeInMillis());
        LinearLayout header = newRow();
        // Header names come from the first week's actual days, so they follow whatever week start
        // moveToStartOfWeek chose.
        for (int i = 0; i < 7; i++, day.addDays(1)) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(DAY_NAMES[day.getDayOfWeek() - 1]);
            header.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The header loop advanced day by seven, so it is reset to the first cell.
        day = new CalendarDate(first.getTimeInMillis());
        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow();
            for (int i = 0; i < 7; i++, day.addDays(1)) {
                // Each cell keeps its own copy of the date, because day is changed after every
                // cell and the click listener must see this cell's date.
                final SimpleDate date = day.toDateValue();
                TextViewCalendar cell = new TextViewCalendar(context, null);
                cell.setGravity(Gravity.CENTER);
                cell.setText(String.valueOf(date.getDay()));
                // Days from the neighbouring months are dimmed. Comparing only the month suffices
                // because the grid spans at most six weeks.
                cell.setAlpha(day.getMonth() == month.getMonth() ? 1f : 0.4f);
                if (date.equals(today)) cell.setTypeface(null, Typeface.BOLD);
                // Days without events get null.
                cell.setTiposEventos(types.get(date.toSortKey()));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventActions.openEventViewer(getActivity(), date);
                    }
                });
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        // Each row is added to the grid as it is created, so the weekday header stays on top.
        grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onSlide(float offset) {
        // An offset of 0 leaves the title bar in place and 1 moves it up by its full height.
        if (titleBar != null) titleBar.setTranslationY(-titleBar.getHeight() * offset);
    }
}
