/*
 * Loads the note whose id is in the arguments and shows its checklist items as checkboxes under
 * the title. Each checkbox toggles its item in the loaded Note in place, then writes the whole
 * note back through BDNote and refreshes the notes widgets, so every tap is saved at once.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;

import app.util.AppActions;
import model.Note;

/**
 * Mostra uma nota em lista; marcar um item salva a nota e atualiza os widgets.
 */
public class NoteDetailFragment extends Fragment {

    /**
     * The arguments are just the note's id under "_id", read back in onCreateView.
     */
    public static Bundle createArguments(Note note) {
        return note.getExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        final Note note = new BDNote(getContext()).findById(getArguments().getString("_id"));
        ((TextView) view.findViewById(R.id.tvNoteTitle)).setText(note.getTitle());
        LinearLayout items = view.findViewById(R.id.llNoteItems);
        // A note without items shows only its title.
        if (note.getItems() == null) {
            return view;
        }
        for (final ChecklistItem item : note.getItems()) {
            CheckBox checkBox = new CheckBox(getContext());
            // Item text is stored as HTML, so it is converted to plain text for the checkbox
            // label.
            checkBox.setText(AppActions.htmlToText(item.getText()));
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // This changes the item inside the shared note's list, so the update saves every
                // item's current state, not only this one.
                item.setChecked(checked);
                new BDNote(getContext()).update(note);
                WidgetNotesProvider.refreshWidgets(getContext());
            });
            items.addView(checkBox);
        }
        return view;
    }
}
