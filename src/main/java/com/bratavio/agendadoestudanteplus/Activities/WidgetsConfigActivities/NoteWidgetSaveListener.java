package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.view.View;

import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.NoteStore;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;

import colorpicker.ColorPickerDialog;

import listeners.BaseClickListener;

import models.Note;

/**
 * Opens a color picker and saves the picked color on the note that this widget's settings point
 * to, then refreshes the note widgets.
 */
class NoteWidgetSaveListener
    extends BaseClickListener
{

    final NoteWidgetDialogActivity activity;
    final int appWidgetId;


    NoteWidgetSaveListener(NoteWidgetDialogActivity activity, int appWidgetId)
    {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    private void saveNoteSelection(int appWidgetId, Integer color)
    {
        // let the saving be canceled
        if (color == null)
        {
            return;
        }

        WidgetNotesProvider.WidgetNoteSettings widgetNoteSettings = WidgetNotesProvider.WidgetNoteSettings.load(activity.activity, appWidgetId);

        // The color is written to the note record itself, not to the widget settings.
        Note note = NoteStore.getById(activity.activity, widgetNoteSettings.noteId);
        note.setColor(color);
        NoteStore.save(activity.activity, note);

        WidgetNotesProvider.update(activity.activity);

        // close this activity
        activity.finish();
    }

    @Override
    public void handleClick(View v)
    {
        ColorPickerDialog picker = new ColorPickerDialog();
        // The picker starts at opaque black. A null result passes through the Integer cast and is
        // dropped by the early return.
        picker.show(activity, 0xFF000000, color -> saveNoteSelection(appWidgetId, (Integer) color));
    }
}
