/*
 * Turns a color pick into a new color for the note that a notes widget shows. A click opens the
 * picker, and the chosen color is written to the note found through the widget's stored settings.
 * The note is then updated in the database, the notes widgets are refreshed and the dialog screen
 * closes. A missing note closes the screen without saving.
 */
package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.graphics.Color;
import android.view.View;

import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;

import app.settings.colors.ColorPickerDialogFragment;

import listeners.ClickListener;

import model.Note;

class NoteWidgetSaveListener
    extends ClickListener
{

    final NoteWidgetDialogActivity activity;
    final int appWidgetId;


    NoteWidgetSaveListener(NoteWidgetDialogActivity activity, int appWidgetId)
    {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    private void saveNoteColor(int appWidgetId, Integer color)
    {
        // let the saving be canceled
        if (color == null)
        {
            return;
        }

        // The stored settings supply the id of the shown note, so the color is kept on the note
        // itself rather than in the widget settings.
        WidgetNotesProvider.WidgetNoteStore widgetNoteSettings = WidgetNotesProvider.WidgetNoteStore.load(activity.activity, appWidgetId);

        Note note = new BDNote(activity.activity).findById(widgetNoteSettings.noteId);
        if (note == null)
        {
            activity.finish();
            return;
        }
        note.setColor(color);
        new BDNote(activity.activity).update(note);

        // Redraws the notes widgets so the new color shows on them.
        WidgetNotesProvider.refreshWidgets(activity.activity);

        // close this activity
        activity.finish();
    }

    @Override
    public void onViewClick(View v)
    {
        ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
        // The picker starts at opaque black. A null result is dropped by the early return.
        picker.show(activity, Color.BLACK, color -> saveNoteColor(appWidgetId, color));
    }
}
