/*
 * Builds and shows the rows of an event list. buildItems copies and sorts the events by a sort
 * code, then flattens them into header rows and event rows; setItems installs that list, dropping
 * headers when sections are off; getView binds one of two row layouts. The `items` list and
 * `sectionsEnabled` flag are shared between these steps, and `sectionsEnabled` is read only inside
 * setItems, so it must be set before the items. The done check box writes completion back through
 * EventActions and then fires the callback.
 */
package adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import agenda.EventActions;
import agenda.EventTypeCache;
import app.util.CalendarDate;
import app.util.Callback;
import app.util.WeekDayUtils;
import config.EventListConfig;
import model.Event;
import model.SimpleDate;
import model.Subject;

/**
 * Event list rows: headers (day, type or subject) and events with type icon, subject and a done
 * check box. Sort codes: 11 pending first, 21 date, 30 type, 40 subject; others (e.g. 50) by date.
 */
public class EventListAdapter extends BaseAdapter {

    private final Context context;
    private final EventTypeCache eventCache;
    private List<EventListItem> items = new ArrayList<>();
    private Callback<Boolean> deleteCallback;
    private boolean sectionsEnabled = true;

    public EventListAdapter(Context context, EventTypeCache eventCache) {
        this.context = context;
        this.eventCache = eventCache;
    }

    public static List<EventListItem> buildItems(Context context, List<Event> events, int sortOrder,
                                                 EventListConfig.ListType listType, SimpleDate date) {
        List<Event> sorted = new ArrayList<>(events);
        // Dates compare by their integer sort key, so earlier dates come first.
        Comparator<Event> byDate = (a, b) -> Integer.compare(a.getDate().toSortKey(), b.getDate().toSortKey());
        // Collections.sort is stable and false orders before true, so pending events come first
        // and each group keeps the incoming order rather than being re-sorted by date.
        if (sortOrder == 11) {
            Collections.sort(sorted, (a, b) -> Boolean.compare(a.isCompleted(), b.isCompleted()));
        } else if (sortOrder == 30) {
            Collections.sort(sorted, (a, b) -> a.getType().compareTo(b.getType()));
        } else if (sortOrder == 40) {
            // Events without a subject sort under the "sem_disciplina" text, among the real names,
            // ignoring case.
            Collections.sort(sorted, (a, b) -> subjectName(context, a).compareToIgnoreCase(subjectName(context, b)));
        } else {
            Collections.sort(sorted, byDate);
        }

        // True for every code except 30 and 40. Grouped rows get no date text, because the day
        // header (or a single-day list) already shows it.
        boolean groupByDay = sortOrder != 30 && sortOrder != 40;
        List<EventListItem> items = new ArrayList<>();
        String lastHeader = null;
        for (Event event : sorted) {
            // The header is the type symbol for 30 and the subject name for 40. A LISTA_DIA list
            // gets no headers, and any other case gets the day title.
            String header = sortOrder == 30 ? event.getType().getSymbol()
                    : sortOrder == 40 ? subjectName(context, event)
                    : listType == EventListConfig.ListType.LISTA_DIA ? null
                    : dayTitle(context, event.getDate());
            // A header is emitted only when it differs from the previous event's, so runs of equal
            // keys share one. Dates A, A, B give: header A, event, event, header B, event. Under
            // code 11 the rows are ordered by completion, so a day's header appears again whenever
            // that day returns after another day.
            if (header != null && !header.equals(lastHeader)) {
                items.add(new EventListItem(true, null, header));
            }
            lastHeader = header;
            // Ungrouped rows (codes 30 and 40) carry their own day title as text; grouped rows
            // carry null.
            items.add(new EventListItem(false, event, groupByDay ? null : dayTitle(context, event.getDate())));
        }
        return items;
    }

    private static String subjectName(Context context, Event event) {
        Subject subject = event.getSubject();
        // Null subjects fall back to a string resource, so headers and sorting never see a null
        // name.
        return subject != null ? subject.getName() : context.getString(R.string.sem_disciplina);
    }

    private static String dayTitle(Context context, SimpleDate date) {
        // getDayOfWeek() is shifted by one to get the zero-based index that getDayAbbreviation
        // receives.
        String weekDay = WeekDayUtils.getDayAbbreviation(context, new CalendarDate(date).getDayOfWeek() - 1);
        // SimpleDate's month is shifted by one to index the abbreviated month names array.
        String month = context.getResources().getStringArray(R.array.abrev_meses)[date.getMonth() - 1];
        return String.format("%s, %d %s %d", weekDay, date.getDay(), month, date.getYear());
    }

    /**
     * The list is rebuilt rather than reused, so the caller's list is not kept. With sections off,
     * every header row is dropped.
     */
    public void setItems(List<EventListItem> items) {
        this.items = new ArrayList<>();
        for (EventListItem item : items) {
            if (sectionsEnabled || !item.header) this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public void setSectionsEnabled(boolean sectionsEnabled) {
        // Takes effect only on the next setItems call.
        this.sectionsEnabled = sectionsEnabled;
    }

    /** Called after a row changed an event (done check box). */
    public void setDeleteCallback(Callback<Boolean> deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EventListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep ListView from handing a header view to an event row, or an event
        // view to a header row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 0 and event rows are type 1; this must match getViewTypeCount.
        return items.get(position).header ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked, so click handlers can read `.event` without meeting a
        // header's null.
        return !items.get(position).header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventListItem item = getItem(position);
        if (item.header) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lista_evento_cabecalho, parent, false);
            ((TextView) convertView).setText(item.text);
            return convertView;
        }

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lista_evento, parent, false);
        final Event event = item.event;

        final TextView title = convertView.findViewById(R.id.tvTitulo);
        title.setText(event.getTitle());
        // The strike flag is set both on and off, because a recycled row may still carry the
        // previous event's flag.
        strike(title, event.isCompleted());

        // Ungrouped rows start with their date, and the time is appended after " · ". A date plus
        // 08:00–10:00 gives "date · 08:00 - 10:00"; a grouped row gives just "08:00 - 10:00".
        String detail = item.text != null ? item.text : "";
        if (event.getStartTime() != null) {
            detail += (detail.isEmpty() ? "" : " · ") + event.getStartTime().toClockString()
                    + (event.getEndTime() != null ? " - " + event.getEndTime().toClockString() : "");
        }
        TextView tvDetail = convertView.findViewById(R.id.tvDetalhe);
        tvDetail.setText(detail);
        tvDetail.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);

        Subject subject = event.getSubject();
        TextView tvSubject = convertView.findViewById(R.id.tvDisciplina);
        // Visibility is reset on every bind because rows are recycled.
        tvSubject.setVisibility(subject == null ? View.GONE : View.VISIBLE);
        if (subject != null) {
            tvSubject.setText(subject.getName());
            tvSubject.setTextColor(subject.getColor());
        }

        ImageView icon = convertView.findViewById(R.id.ivTipo);
        // Drawables come from the cache, so rows of the same type share one drawable instance.
        icon.setBackground(eventCache.getBackgroundDrawable(context, event.getType()));
        icon.setImageDrawable(eventCache.getIconDrawable(context, event.getType()));

        final CheckBox done = convertView.findViewById(R.id.cbConcluido);
        // setChecked runs before the listener is set and does not fire onClick, so binding never
        // writes back to the event.
        done.setChecked(event.isCompleted());
        // The listener is replaced on each bind, so a recycled row acts on its current event and
        // not on an earlier one.
        done.setOnClickListener(v -> {
            // By the time onClick runs, the box has already toggled, so isChecked() is the new
            // state.
            event.setCompleted(done.isChecked());
            strike(title, event.isCompleted());
            EventActions.updateEvent(context, event);
            if (deleteCallback != null) deleteCallback.onResult(true);
        });
        return convertView;
    }

    private static void strike(TextView textView, boolean on) {
        int flags = textView.getPaintFlags();
        // Sets or clears only the strike-through bit and keeps the other paint flags. OR adds the
        // bit; AND with its complement removes it.
        textView.setPaintFlags(on ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
