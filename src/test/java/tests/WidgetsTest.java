/*
 * Robolectric tests of the single-event and notes home-screen widgets. Widgets are created through
 * the shadow AppWidgetManager and configured by starting their select and dialog activities with
 * the widget id as an extra. Each check reads the view the shadow currently holds for that id.
 * Events and notes are stored through EventActions and BDNote, so the tests also check that later
 * changes to them reach a drawn widget. Further tests cover the days-to-go label, text contrast
 * against the chosen colour, opening a note from a widget, and opening a version 3 database that
 * has no notes table.
 */
package tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.NoteWidgetDialogActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.NotesWidgetSelectNoteActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.SingleEventWidgetDialogActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.SingleEventWidgetSelectEventActivity;
import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.ChecklistItem;
import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.NoteDetailFragment;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesFactory;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import adapters.EventListItem;
import agenda.EventActions;
import app.database.EventTypeDao;
import app.eventedit.EventEditFragment;
import app.util.CalendarDate;
import model.ColorOptions;
import model.Event;
import model.Note;
import model.TimeOfDay;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class)
public class WidgetsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * This is the colour pickFirstColour should end up applying, since it taps the first swatch of
     * the picker.
     */
    private final int firstColour = Color.parseColor(ColorOptions.COLORS[0]);

    private Event event(String title, int daysAhead, boolean done) {
        // Uses the first active event type, a date daysAhead days from today and a time of 10:00;
        // the code is set from the id the insert returns.
        Event e = new Event(new EventTypeDao(ctx).getActive().get(0), "", title, "Cap. 3",
                new CalendarDate().addDays(daysAhead).toDateValue(), new TimeOfDay(10, 0), done);
        e.setCode(String.valueOf(EventActions.insertEvent(ctx, e, true)));
        return e;
    }

    private int addWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        // The shadow creates and draws a widget with the given layout and returns its new id.
        return shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(provider, layout);
    }

    private View widget(int id) {
        // The tests call this again after each change, so they read the view the shadow holds at
        // that moment.
        return shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(id);
    }

    private static TextView text(View v, int id) {
        return v.findViewById(id);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent, int widgetId) {
        // The widget id is added to the given intent itself before the activity is built and set
        // up.
        return Robolectric.buildActivity(type, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /** Taps "choose colour" in a widget dialog, then the first colour of the picker. */
    private static void pickFirstColour(AppCompatActivity dialog) {
        dialog.findViewById(R.id.choose_color_button).performClick();
        // Lets the picker dialog fragment commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = dialog.getSupportFragmentManager().findFragmentByTag("SeletorCoresDialogFragment");
        ViewGroup rows = picker.getView().findViewById(R.id.container_cores);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
    }

    private Intent openedScreen() {
        // Activities started from the application context, as by the provider and the widget taps
        // here, are recorded on the application shadow; each call returns the next one, or null if
        // none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void singleEventWidgetPicksEventAndColourOpensAndRefreshes() {
        event("Outro evento", 2, false);
        Event exam = event("Prova de física", 5, false);
        Bundle colours = new Bundle();
        // Red is saved as the theme colour for event widgets, which is the header colour expected
        // once an event is shown.
        colours.putInt("COR_WIDGET_EVENTOS", Color.RED);
        MainActivity.getThemeColors(ctx).save(colours);
        int id = addWidget(WidgetSingleEventProvider.class, R.layout.appwidget_single_event);
        // A fresh widget with no event shows the prompt to select one.
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.txt_select_event_to_view_details).getVisibility());

        SingleEventWidgetSelectEventActivity select = start(SingleEventWidgetSelectEventActivity.class,
                SingleEventWidgetSelectEventActivity.createIntent(ctx), id);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = select.findViewById(R.id.event_list);
        for (int i = 0; i < list.getCount(); i++) {
            EventListItem item = (EventListItem) list.getItemAtPosition(i);
            // The list mixes header rows with event rows, so headers are skipped and rows are
            // matched on the event code.
            if (!item.header && item.event.getCode().equals(exam.getCode()))
                list.performItemClick(null, i, i);
        }
        assertTrue(select.isFinishing());
        assertEquals("Prova de física", text(widget(id), R.id.txt_event_title).getText().toString());
        assertEquals("Em 5 dias", text(widget(id), R.id.label_reference_day).getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) widget(id).findViewById(R.id.container_header_widget).getBackground()).getColor());

        pickFirstColour(start(SingleEventWidgetDialogActivity.class, SingleEventWidgetDialogActivity.createIntent(ctx), id));
        // A colour picked for this widget replaces the theme red in the header.
        assertEquals(firstColour, ((ColorDrawable) widget(id).findViewById(R.id.container_header_widget).getBackground()).getColor());

        widget(id).findViewById(R.id.container_header_widget).performClick();
        assertEquals(EventEditFragment.class.getName(), openedScreen().getStringExtra("FRAGMENT_CLASS_NAME"));

        exam.setTitle("Prova adiada");
        EventActions.updateEvent(ctx, exam);
        // No explicit refresh is called; updating the event through EventActions is enough to
        // change the drawn title.
        assertEquals("Prova adiada", text(widget(id), R.id.txt_event_title).getText().toString());
    }

    @Test
    public void notesWidgetPicksNoteAndColourShowsChecklistAndOpensIt() {
        BDNote notes = new BDNote(ctx);
        // The description holds HTML, and the widget is expected to show it with the tags gone.
        Note shopping = new Note("Compras", false, "<b>leite</b> e pão", null, false, 0);
        shopping.setId(String.valueOf(notes.insert(shopping)));
        Note tasks = new Note("Tarefas", true, null,
                Arrays.asList(new ChecklistItem("ler", true), new ChecklistItem("escrever", false)), false, 1);
        tasks.setId(String.valueOf(notes.insert(tasks)));
        int id = addWidget(WidgetNotesProvider.class, R.layout.widget_notes);

        // No note chosen yet: the colour button only closes the dialog.
        NoteWidgetDialogActivity dialog = start(NoteWidgetDialogActivity.class, NoteWidgetDialogActivity.createIntent(ctx), id);
        pickFirstColour(dialog);
        assertTrue(dialog.isFinishing());

        NotesWidgetSelectNoteActivity select = start(NotesWidgetSelectNoteActivity.class, NotesWidgetSelectNoteActivity.createIntent(ctx), id);
        ((ListView) select.findViewById(R.id.lvNotes)).performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        assertEquals("Compras", text(widget(id), R.id.noteWidgetTitle).getText().toString());
        assertEquals("leite e pão", text(widget(id), R.id.noteWidgetDescription).getText().toString().trim());

        pickFirstColour(start(NoteWidgetDialogActivity.class, NoteWidgetDialogActivity.createIntent(ctx), id));
        // The picked colour is checked on the stored note, read back through BDNote.
        assertEquals(firstColour, notes.findById(shopping.getId()).getColor());

        // This is the intent a remote-views service would receive: the id of the note to list and
        // the text colour for its rows.
        Intent service = new Intent().putExtra("_id", tasks.getId()).putExtra("TEXT_COLOR", Color.BLACK);
        WidgetNotesFactory rows = new WidgetNotesFactory(ctx, service);
        // onDataSetChanged is called by hand, as a widget host would call it, before the rows are
        // read.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        Spanned first = (Spanned) text(rows.getViewAt(0).apply(ctx, null), R.id.noteItemText).getText();
        // The first item, "ler", is checked, so its row text carries exactly one strike-through
        // span.
        assertEquals(1, first.getSpans(0, first.length(), StrikethroughSpan.class).length);

        // The open-note broadcast is delivered straight to a new provider instance.
        new WidgetNotesProvider().onReceive(ctx, WidgetNotesProvider.createOpenNoteIntent(ctx, tasks, id));
        Intent opened = openedScreen();
        assertEquals(NoteDetailFragment.class.getName(), opened.getStringExtra("FRAGMENT_CLASS_NAME"));
        Activity screen = Robolectric.buildActivity(ContainerFragmentsActivity.class, opened).setup().get();
        ((ViewGroup) screen.findViewById(R.id.llNoteItems)).getChildAt(2).performClick();
        assertTrue(notes.findById(tasks.getId()).getItems().get(1).isChecked());

        notes.deleteById(tasks.getId());   // a tap on a widget drawn before the note was deleted
        new WidgetNotesProvider().onReceive(ctx, WidgetNotesProvider.createOpenNoteIntent(ctx, tasks, id));
        // The intent from the earlier open was already taken, so null means this tap started
        // nothing.
        assertNull(openedScreen());
    }

    @Test
    public void notesTableIsAddedWhenAVersion3DatabaseIsOpened() {
        // The helper's open connection is closed before its file is deleted and rebuilt below.
        ApplicationImpl.getInstance().getDatabaseHelper().close();
        ctx.deleteDatabase("TaskEstudent.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("TaskEstudent.db"), null);
        old.execSQL("CREATE TABLE Evento(_id INTEGER PRIMARY KEY)");
        // The hand-made file holds only an Evento table and is marked as version 3, so reading
        // notes afterwards depends on opening the file creating the notes table.
        old.setVersion(3);
        old.close();
        // The rebuilt file holds no notes, so the expected result is an empty list rather than an
        // error.
        assertTrue(new BDNote(ctx).getAll().isEmpty());
    }

    @Test
    public void daysToGoLabel() {
        // Each case is {days ahead, done, expected label}. A past event shows "Passou", today
        // "Hoje", tomorrow "Amanhã" and later days "Em N dias". A done event shows "Concluído"
        // even though it is four days ahead.
        Object[][] cases = {{-1, false, "Passou"}, {0, false, "Hoje"}, {1, false, "Amanhã"},
                {3, false, "Em 3 dias"}, {4, true, "Concluído"}};
        for (Object[] c : cases) {
            int id = addWidget(WidgetSingleEventProvider.class, R.layout.appwidget_single_event);
            Event e = event("E", (int) c[0], (boolean) c[1]);
            // The event is bound to the widget directly as a bundle, without going through the
            // select activity.
            WidgetSingleEventProvider.saveEventToWidget(ctx, id, Event.toBundle(e, new Bundle()));
            assertEquals(c[2], text(widget(id), R.id.label_reference_day).getText().toString());
        }
    }

    @Test
    public void textIsWhiteOnDarkAndBlackOnLightInBothWidgets() {
        int eventWidget = addWidget(WidgetSingleEventProvider.class, R.layout.appwidget_single_event);
        Note note = new Note("N", false, "x", null, false, 0);
        note.setId(String.valueOf(new BDNote(ctx).insert(note)));
        int noteWidget = addWidget(WidgetNotesProvider.class, R.layout.widget_notes);
        WidgetNotesProvider.saveNoteFromBundle(ctx, noteWidget, note.getExtras());
        // Each pair is {background colour, expected text colour}: black gets white text and yellow
        // gets black text.
        for (int[] c : new int[][]{{Color.BLACK, Color.WHITE}, {Color.YELLOW, Color.BLACK}}) {
            WidgetSingleEventProvider.WidgetConfig config = WidgetSingleEventProvider.WidgetConfig.load(ctx, eventWidget);
            config.widgetColor = c[0];
            WidgetSingleEventProvider.WidgetConfig.save(ctx, eventWidget, config);
            WidgetSingleEventProvider.updateAllWidgets(ctx);
            assertEquals(c[1], text(widget(eventWidget), R.id.txt_select_event_to_view_details).getCurrentTextColor());

            note.setColor(c[0]);
            // The note's colour is changed through its database row, and then every notes widget
            // is redrawn.
            new BDNote(ctx).update(note);
            WidgetNotesProvider.refreshWidgets(ctx);
            assertEquals(c[1], text(widget(noteWidget), R.id.noteWidgetTitle).getCurrentTextColor());
        }
    }
}
