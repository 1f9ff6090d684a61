/*
 * Widget setup list. It shows every note's title, and a tap stores the tapped note for the widget
 * whose id is in the arguments, then closes the activity. Titles and notes come from the same
 * getAll list, so one position indexes both.
 */
package notes;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.BancoDados.BDNote;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetNotes.WidgetNotesProvider;

import java.util.ArrayList;
import java.util.List;

import model.Note;

/**
 * Lista das notas; um toque escolhe a nota exibida pelo widget (SELECT_MODE_ARG) e fecha a tela.
 */
public class NoteSelectionFragment extends Fragment {

    public static final String SELECT_MODE_ARG = "SELECT_MODE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_selection, container, false);
        final List<Note> notes = new BDNote(getContext()).getAll();
        List<String> titles = new ArrayList<>();
        for (Note note : notes) {
            titles.add(note.getTitle());
        }
        ListView listView = view.findViewById(R.id.lvNotes);
        // The empty view takes the list's place when there are no notes.
        listView.setEmptyView(view.findViewById(R.id.tvNoNotes));
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The widget id arrives under AppWidgetManager.EXTRA_APPWIDGET_ID; the note's extras
            // hand over just its id.
            int appWidgetId = getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            WidgetNotesProvider.saveNoteFromBundle(getContext(), appWidgetId, notes.get(position).getExtras());
            getActivity().finish();
        });
        return view;
    }
}
