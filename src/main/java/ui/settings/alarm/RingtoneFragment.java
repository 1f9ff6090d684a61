/*
 * Lets the user pick an alarm sound from a list of three kinds of rows. Row 0 is the default sound
 * from the arguments, row 1 opens the document picker for an audio file, and the remaining rows
 * are the device's alarm sounds. titles and uris are parallel lists, so a list position indexes
 * both. The choice is returned through the host activity's result, which is then finished.
 */
package ui.settings.alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an alarm sound: the default, one of the device's alarm sounds, or an audio file.
 * The result carries the sound in getData and "RINGTONE_FROM_SYSTEM" (false for a file).
 */
public class RingtoneFragment extends Fragment {

    /**
     * Request code that tells the file picker's result apart in onActivityResult.
     */
    private static final int REQUEST_FILE = 10;

    private final List<String> titles = new ArrayList<>();
    /** null marks the "from a file" row. */
    private final List<Uri> uris = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ringtone, container, false);
        Bundle args = getArguments();

        titles.add(getString(R.string.som_padrao));
        // The arguments must carry the default URI.
        uris.add(Uri.parse(args.getString(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI)));
        titles.add(getString(R.string.buscar_som));
        uris.add(null);

        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_ALARM);
        // The loop stops at once when no cursor is returned, leaving only the first two rows.
        Cursor cursor = manager.getCursor();
        while (cursor != null && cursor.moveToNext()) {
            titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            uris.add(manager.getRingtoneUri(cursor.getPosition()));
        }

        ListView list = rootView.findViewById(R.id.lvSons);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, titles));
        // When no existing URI is given, the empty string is parsed. If the existing sound is not
        // among the rows, nothing is checked.
        int current = uris.indexOf(Uri.parse(args.getString(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, "")));
        if (current >= 0) list.setItemChecked(current, true);

        list.setOnItemClickListener((parent, view, position, id) -> {
            // The null URI marks the file row, which opens the picker instead of finishing.
            if (uris.get(position) == null) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*");
                startActivityForResult(intent, REQUEST_FILE);
            } else {
                // Both the default row and the system rows report fromSystem as true.
                finishWith(uris.get(position), true);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data leaves the list open, so the user can pick
        // again.
        if (requestCode == REQUEST_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            finishWith(data.getData(), false);
        }
    }

    /**
     * The result holds the URI in getData and the RINGTONE_FROM_SYSTEM flag. Finishing closes the
     * host activity, not just the fragment.
     */
    private void finishWith(Uri uri, boolean fromSystem) {
        getActivity().setResult(Activity.RESULT_OK, new Intent().setData(uri).putExtra("RINGTONE_FROM_SYSTEM", fromSystem));
        getActivity().finish();
    }
}
