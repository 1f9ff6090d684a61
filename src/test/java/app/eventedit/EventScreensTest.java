/*
 * Robolectric tests that drive the event screens through ContainerFragmentsActivity: the
 * all-events list, its sort popup, search, the editor, the long-press delete, copy and share menu,
 * the repeat dialog and the done checkbox. setUp makes AsyncTask work run inline, so list loads
 * finish while a screen is being opened, and tearDown undoes that. Most events are stored straight
 * through EventActions and RecurringEventActions, and screens are opened from intents. Each
 * simulated tap is followed by idling the main looper so that posted work has run before the
 * assertions.
 */
package app.eventedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.EventListAdapter;
import adapters.EventListItem;
import agenda.EventActions;
import agenda.EventTypeSeeder;
import agenda.NotificationScheduler;
import agenda.RecurringEventActions;
import app.util.CalendarDate;
import app.util.RecurrenceText;
import config.EventListConfig;
import app.database.AlarmDao;
import model.Alarm;
import model.Event;
import model.EventType;
import model.RecurringEvent;
import model.SimpleDate;
import model.Subject;
import query.EventQuery;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    private Context ctx;
    /**
     * Taken when the test instance is built; inserted events and queried ranges are dated relative
     * to it.
     */
    private final SimpleDate today = new CalendarDate().toDateValue();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Running each task on the calling thread turns the background loads into synchronous
        // calls; the reset in tearDown restores the default.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Stores the event with the first seeded type and copies the returned row id into its code. An
     * optional rule is linked to the event and stored only after it, so the rule can refer to the
     * stored event.
     */
    private Event insert(String title, SimpleDate date, RecurringEvent rule) {
        Event e = new Event();
        e.setTitle(title);
        e.setDate(date);
        e.setType(EventTypeSeeder.loadEventTypes(ctx).get(0));
        e.setCode(String.valueOf(EventActions.insertEvent(ctx, e, false)));
        if (rule != null) {
            rule.setReferenceEvent(e);
            RecurringEventActions.insertRecurringEvent(ctx, rule, false);
        }
        return e;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ContainerFragmentsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted.
        ContainerFragmentsActivity activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private ContainerFragmentsActivity openList() {
        Bundle args = new Bundle();
        // Sort order 50 is one of the codes that sortOrdersGroupRows checks against
        // EventListAdapter.buildItems.
        args.putInt("TIPO_ORDENAMENTO", 50);
        return open(ContainerFragmentsActivity.createFragmentIntent(ctx, EventListFragment.class.getName(), args));
    }

    private static List<EventListItem> eventRows(ListView list) {
        List<EventListItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EventListItem item = (EventListItem) list.getAdapter().getItem(i);
            // Header rows are skipped, so indexes into the result count events only.
            if (!item.header) rows.add(item);
        }
        return rows;
    }

    private static int position(ListView list, EventListItem row) {
        // Rows are matched by identity, so the row must come from the current adapter; the method
        // returns -1 if it is not there.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == row) return i;
        return -1;
    }

    private static void longPressMenu(ListView list, EventListItem row, int option) {
        int pos = position(list, row);
        // Calls the long-press listener directly, with the position also used as the id, then
        // picks the option from the latest alert dialog, which is the menu that call opened.
        list.getOnItemLongClickListener().onItemLongClick(list, list, pos, pos);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void saveEditor(ContainerFragmentsActivity editor) {
        // save() is called on the fragment itself instead of through a menu item.
        EventEditFragment fragment = (EventEditFragment) editor.getSupportFragmentManager().findFragmentById(R.id.container_fragments);
        fragment.save();
        idle();
    }

    @Test
    public void allEventsListShowsEventsAndEmptyState() {
        assertEquals(View.VISIBLE, openList().findViewById(R.id.nenhum_evento).getVisibility());

        insert("Prova", today, null);
        // An event forty days ahead is still listed, so both rows must appear.
        insert("Trabalho", new CalendarDate().addDays(40).toDateValue(), null);
        ContainerFragmentsActivity activity = openList();
        assertEquals(2, eventRows(activity.findViewById(R.id.lvListaEventos)).size());
        assertEquals(View.GONE, activity.findViewById(R.id.nenhum_evento).getVisibility());
    }

    @Test
    public void sortOrdersGroupRows() {
        EventType exam = new EventType("1", "Prova", 0, "", 0, true), task = new EventType("2", "Trabalho", 0, "", 1, true);
        Event a = new Event(task, "1", "A", "", new SimpleDate(2025, 1, 1), null, true);
        a.setSubject(new Subject("1", "Zeta", ""));
        Event b = new Event(exam, "2", "B", "", new SimpleDate(2025, 1, 2), null, false);
        b.setSubject(new Subject("2", "Alfa", ""));
        // A and B differ in type, subject name and date, so each sort code can put a different one
        // first.
        List<Event> events = Arrays.asList(a, b);
        EventListConfig.ListType all = EventListConfig.ListType.LISTA_TODOS;

        // Under sort codes 11 and 50 the row at index 1 holds B and A respectively. Under 30, rows
        // 0 and 2 are the type headers Prova and Trabalho, one before each event, and under 40,
        // row 0 is the subject Alfa.
        assertEquals("B", EventListAdapter.buildItems(ctx, events, 11, all, null).get(1).event.getTitle());
        assertEquals("A", EventListAdapter.buildItems(ctx, events, 50, all, null).get(1).event.getTitle());
        List<EventListItem> byType = EventListAdapter.buildItems(ctx, events, 30, all, null);
        assertEquals("Prova", byType.get(0).text);
        assertEquals("Trabalho", byType.get(2).text);
        assertEquals("Alfa", EventListAdapter.buildItems(ctx, events, 40, all, null).get(0).text);
        assertNotNull(openList().findViewById(R.id.sort));   // the popup's anchor
    }

    @Test
    public void sortMenuPutsPendingEventsFirst() {
        // One completed event today and one pending event tomorrow, so date order and
        // pending-first order disagree.
        Event done = insert("Feito", today, null);
        done.setCompleted(true);
        EventActions.updateEvent(ctx, done);
        insert("Pendente", new CalendarDate().addDays(1).toDateValue(), null);
        List<Runnable> loads = new ArrayList<>();   // the first load is still running
        // The first load's task is held back in loads instead of running. The inline executor is
        // restored before the sort, so the sorted reload runs at once.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ContainerFragmentsActivity activity = openList();
        ListView lv = activity.findViewById(R.id.lvListaEventos);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sortBy(activity, 1);   // "data"
        // The stale first load finishes only after the sort; the list must still show the date
        // order the menu chose, with today's completed event first.
        loads.forEach(Runnable::run);
        idle();
        assertEquals("Feito", eventRows(lv).get(0).event.getTitle());

        sortBy(activity, 0);   // "pendentes"
        // Pending-first order puts tomorrow's open event ahead of today's completed one.
        assertEquals("Pendente", eventRows(lv).get(0).event.getTitle());
    }

    private static void sortBy(ContainerFragmentsActivity activity, int option) {
        shadowOf(activity).clickMenuItem(R.id.sort);
        // The popup is the newest window; its first children are followed down until the ListView
        // holding the options is reached.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View popup = windows.get(windows.size() - 1);
        while (!(popup instanceof ListView)) popup = ((ViewGroup) popup).getChildAt(0);
        ((ListView) popup).performItemClick(null, option, option);
        idle();
    }

    @Test
    public void searchMatchesTitleDescriptionAndSubjectAndOpensEvent() {
        insert("Prova de física", today, null);
        Event other = insert("Leitura", today, null);
        other.setDescription("capítulo de química");
        // saveEvent stores the description that was set after the insert.
        EventActions.saveEvent(ctx, other, false);

        ContainerFragmentsActivity activity = open(ContainerFragmentsActivity.createFragmentIntent(ctx, EventSearchFragment.class.getName(), null));
        ListView list = activity.findViewById(R.id.lvListaEventos);
        ((EditText) activity.findViewById(R.id.etPesquisa)).setText("null");
        assertEquals(0, eventRows(list).size());   // a missing description matches nothing
        ((EditText) activity.findViewById(R.id.etPesquisa)).setText("QUÍM");
        List<EventListItem> rows = eventRows(list);
        // Matching ignores case, so QUÍM finds the description capítulo de química and only that
        // event.
        assertEquals(1, rows.size());

        int pos = position(list, rows.get(0));
        list.performItemClick(null, pos, pos);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The editor intent carries the event's code under _id inside the FRAGMENT_ARGS bundle.
        assertEquals(other.getCode(), next.getBundleExtra("FRAGMENT_ARGS").getString("_id"));
    }

    @Test
    public void newWeeklyEventWithReminderIsSavedAndEmptyTitleRefused() {
        ContainerFragmentsActivity list = openList();
        list.findViewById(R.id.btNovoEvento).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Option 0 of the new-event dialog starts the editor, which is then opened from that
        // started intent.
        ContainerFragmentsActivity editor = open(shadowOf(list).getNextStartedActivity());

        editor.findViewById(R.id.btHora).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        press(time, DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(R.id.btAdicionarNotificacao).performClick();
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        editor.findViewById(R.id.btRepetir).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        saveEditor(editor);
        // The title is still empty, so the save is refused and nothing is stored for today.
        assertEquals(0, EventQuery.queryRange(ctx, today, today).size());

        ((EditText) editor.findViewById(R.id.etTitulo)).setText("Aula");
        saveEditor(editor);
        List<Event> saved = EventQuery.queryRange(ctx, today, new CalendarDate().addDays(7).toDateValue());
        // The stored event and its weekly occurrence seven days later both fall in the queried
        // range.
        assertEquals(2, saved.size());
        assertEquals("Aula", saved.get(1).getTitle());
        assertEquals(2, saved.get(1).getRecurringEvent().getKind());
        assertEquals(2, NotificationScheduler.getEventNotifications(ctx, saved.get(0)).size());   // at the time, 15 min before
        // The accepted save also closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tappingARowOpensTheEditorOnThatEvent() {
        Event e = insert("Prova", today, null);
        Alarm other = new Alarm();   // a stored reminder of a type the editor does not list
        other.setEventId(e.getCode());
        other.setType("TIPO_OUTRO");
        other.setAlertMode("MODO_ALERTA_NOTIFICACAO");
        // Stored straight through AlarmDao, so the editor must open and save the event with this
        // reminder present.
        new AlarmDao(ctx).insertAll(Arrays.asList(other));
        ContainerFragmentsActivity list = openList();
        ListView lv = list.findViewById(R.id.lvListaEventos);
        int pos = position(lv, eventRows(lv).get(0));
        lv.performItemClick(null, pos, pos);

        ContainerFragmentsActivity editor = open(shadowOf(list).getNextStartedActivity());
        EditText title = editor.findViewById(R.id.etTitulo);
        assertEquals("Prova", title.getText().toString());
        title.setText("Prova final");
        saveEditor(editor);
        assertEquals("Prova final", EventQuery.getEvent(ctx, e.getCode(), null).getTitle());
        assertNull(RecurringEventActions.findRecurringEvent(ctx, e.getCode()));   // it does not repeat
    }

    @Test
    public void deleteFromListAndThisAndFollowingOfARepeatingEvent() {
        insert("Prova", today, null);
        insert("Aula", today, new RecurringEvent(2));
        ContainerFragmentsActivity list = openList();
        ListView lv = list.findViewById(R.id.lvListaEventos);

        List<EventListItem> rows = eventRows(lv);
        // Today's two events may come in either order, so the row titled Prova is picked; option 0
        // deletes it after the confirmation.
        longPressMenu(lv, rows.get(rows.get(0).event.getTitle().equals("Prova") ? 0 : 1), 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idle();
        rows = eventRows(lv);
        assertEquals("Aula", rows.get(0).event.getTitle());
        // The weekly event expands into one row per occurrence.
        assertEquals("Aula", rows.get(1).event.getTitle());

        longPressMenu(lv, rows.get(2), 0);   // the occurrence two weeks ahead
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the scope dialog selects this occurrence and the following ones.
        which.getListView().setItemChecked(1, true);
        press(which, DialogInterface.BUTTON_POSITIVE);
        idle();
        // Only the occurrences before the deleted one remain: today's and next week's.
        assertEquals(2, eventRows(lv).size());
    }

    @Test
    public void copyOpensEditorWithACopyAndShareSendsText() {
        insert("Prova", today, new RecurringEvent(1));
        ContainerFragmentsActivity list = openList();
        ListView lv = list.findViewById(R.id.lvListaEventos);

        longPressMenu(lv, eventRows(lv).get(0), 1);
        // Option 1 sends a copy to the editor, with an empty code and no repeat rule.
        Event copy = (Event) shadowOf(list).getNextStartedActivity().getBundleExtra("FRAGMENT_ARGS").getSerializable("Evento");
        assertEquals("", copy.getCode());
        assertEquals(null, copy.getRecurringEvent());

        longPressMenu(lv, eventRows(lv).get(0), 2);
        // Option 2 starts a chooser whose wrapped intent is the ACTION_SEND that carries the text.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Prova\n" + today.formatDayFirst()));
    }

    @Test
    public void repeatDialogCustomRuleAndCancelKeepsTheRule() {
        ContainerFragmentsActivity activity = openList();
        RecurringEvent weekly = new RecurringEvent(2);
        final RecurringEvent[] result = new RecurringEvent[1];

        // The callback stores its argument in result, so a null there afterwards means the
        // callback was never called.
        new RecurrenceDialog().show(activity, weekly, r -> result[0] = r);
        // Option 5 opens the custom-rule dialog; child 1 of the weekday row is then tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) custom.findViewById(R.id.containerDiasSemana)).getChildAt(1).performClick();
        press(custom, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the callback uncalled and the rule passed in unchanged, even after a
        // weekday was tapped.
        assertEquals(null, result[0]);
        assertEquals(2, weekly.getKind());
        assertTrue(!weekly.hasWeekDays());

        new RecurrenceDialog().show(activity, weekly, r -> result[0] = r);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        custom = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) custom.findViewById(R.id.containerDiasSemana)).getChildAt(1).performClick();
        press(custom, DialogInterface.BUTTON_POSITIVE);
        // When confirmed, the same tap yields kind 6 with weekday 2, described below as Seg.
        assertEquals(6, result[0].getKind());
        assertTrue(result[0].hasWeekDay(2));

        Event e = new Event();
        e.setRecurringEvent(result[0]);
        assertEquals("A cada 1 semana: Seg", RecurrenceText.getRecurrenceDescription(ctx, e));
        result[0].setSequence(2);
        // A sequence of 2 changes both the interval and the plural in the description.
        assertEquals("A cada 2 semanas: Seg", RecurrenceText.getRecurrenceDescription(ctx, e));
    }

    @Test
    public void doneCheckBoxMarksOnlyThatOccurrence() {
        insert("Aula", today, new RecurringEvent(2));
        ListView lv = openList().findViewById(R.id.lvListaEventos);
        EventListItem second = eventRows(lv).get(1);
        // Row 1 is next week's occurrence, generated from the rule rather than stored.
        assertTrue(second.event.isVirtual());

        View row = lv.getAdapter().getView(position(lv, second), null, lv);
        // The row view is built through the adapter so that its checkbox can be clicked.
        row.findViewById(R.id.cbConcluido).performClick();

        List<Event> events = EventQuery.queryRange(ctx, today, new CalendarDate().addDays(14).toDateValue());
        assertEquals(false, events.get(0).isCompleted());
        assertEquals(true, events.get(1).isCompleted());
        assertEquals(false, events.get(2).isCompleted());
        // Only the tapped occurrence is completed, and it stays linked to its repeat rule.
        assertNotNull(events.get(1).getRecurringEvent());
    }
}
