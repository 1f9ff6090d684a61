/*
 * Edit screen for a text note. It loads the note by the id in the arguments and shows the stored
 * HTML as styled text. On Save it converts the editor content back to HTML, writes the note,
 * refreshes the notes widgets and closes the activity.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;

import model.Note;

/**
 * Edita o título e o texto de uma nota de texto.
 */
public class NoteEditFragment extends Fragment {

    /**
     * Same argument shape as NoteDetailFragment: only "_id".
     */
    public static Bundle createArguments(Note note) {
        return note.getExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_edit, container, false);
        final Note note = new BDNote(getContext()).findById(getArguments().getString("_id"));
        final EditText title = view.findViewById(R.id.etNoteTitle);
        final EditText text = view.findViewById(R.id.etNoteText);
        title.setText(note.getTitle());
        // Null text becomes an empty editor instead of being passed to fromHtml.
        text.setText(HtmlCompat.fromHtml(note.getText() == null ? "" : note.getText(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        view.findViewById(R.id.btSaveNote).setOnClickListener(v -> {
            note.setTitle(title.getText().toString());
            // In this mode each line of the editor becomes its own paragraph in the stored HTML.
            note.setText(HtmlCompat.toHtml(text.getText(), HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
            new BDNote(getContext()).update(note);
            WidgetNotesProvider.refreshWidgets(getContext());
            // The activity closes only after the note is written and the widgets are refreshed.
            getActivity().finish();
        });
        return view;
    }
}
