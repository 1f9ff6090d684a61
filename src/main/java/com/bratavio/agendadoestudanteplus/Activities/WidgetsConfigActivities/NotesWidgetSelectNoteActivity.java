/*
 * Hosts a NoteSelectionFragment so the user can pick the note a notes widget shows. The widget id
 * from the launching intent and a select-mode flag go into the fragment's arguments, and the
 * fragment is added to the content container in a single transaction.
 */
package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratavio.agendadoestudanteplus.R;

import notes.NoteSelectionFragment;

import widgetutils.WidgetIds;

public class NotesWidgetSelectNoteActivity
    extends AppCompatActivity
{
    private Context activity;
    private View anchorView;

    /**
     * Uses the same flags as the dialog screen: it can be started from a non-activity context, is
     * hidden from recents and is finished once left.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, NotesWidgetSelectNoteActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_note_select);

        activity = this;
        anchorView = findViewById(R.id.anchor_view);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new NoteSelectionFragment();

        int appWidgetId = WidgetIds.getWidgetId(getIntent().getExtras());

        Bundle args = new Bundle();
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        args.putBoolean(NoteSelectionFragment.SELECT_MODE_ARG, true);
        // The arguments are attached before the transaction adds the fragment.
        fragment.setArguments(args);

        transaction.add(R.id.content, fragment);
        transaction.commit();
    }
}
