/*
 * Shows a searchable list of events and opens the editor for the one tapped. onCreateView wires a
 * toolbar, a ListView backed by EventListAdapter, and an EventLoader whose callback pushes each
 * new item list into the adapter and toggles the empty view. Every text change in the search box
 * calls loader.search. onStart starts the loader and repeats the current query.
 */
package app.eventedit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import adapters.EventListAdapter;
import adapters.EventListItem;
import agenda.EventTypeCache;
import eventlist.EventLoader;
import model.Event;
import callbacks.ActivityCallback;

/**
 * Searches the events of a year back and a year ahead by title, description and subject.
 */
public class EventSearchFragment extends Fragment {

    private EventLoader loader;
    private EditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pesquisa_eventos, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar takes the theme's primary colour.
        toolbar.setBackgroundColor(MainActivity.getThemeColors(getActivity()).getPrimaryColor());
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The host activity must implement ActivityCallback, or this cast fails on back.
        toolbar.setNavigationOnClickListener(v -> ((ActivityCallback) getActivity()).handleBack());

        final ListView listView = rootView.findViewById(R.id.lvListaEventos);
        final View emptyView = rootView.findViewById(R.id.nenhum_evento);
        // Creating the EventTypeCache starts its background load of event types.
        final EventListAdapter adapter = new EventListAdapter(getActivity(), new EventTypeCache(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows are disabled in the adapter, so a click always lands on an event row.
            Event event = adapter.getItem(position).event;
            // The event is passed to the editor as a Bundle.
            ContainerFragmentsActivity.openFragmentActivity(getActivity(), EventEditFragment.class.getName(),
                    Event.toBundle(event, new Bundle()));
        });

        loader = new EventLoader(items -> {
            adapter.setItems(items);
            // The empty view shows only when the loader returns no rows.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        });

        searchBox = rootView.findViewById(R.id.etPesquisa);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Runs a new search on every edit, including when the box is cleared.
                loader.search(s.toString());
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads after returning from the editor
        loader.start();
        // Repeats the search for the text already typed, so the list matches the box.
        loader.search(searchBox.getText().toString());
    }
}
