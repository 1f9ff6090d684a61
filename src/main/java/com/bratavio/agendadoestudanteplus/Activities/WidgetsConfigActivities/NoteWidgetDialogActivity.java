/*
 * Shows an untitled screen for a notes widget with two buttons: one opens the note selection
 * screen, the other opens a color picker through NoteWidgetSaveListener. The widget id is read
 * from the launching intent's extras and handed to both paths, as an extra for the selection
 * screen and as a constructor argument for the listener.
 */
package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.bratavio.agendadoestudanteplus.R;

import listeners.ClickListener;
import widgetutils.WidgetIds;

public class NoteWidgetDialogActivity
    extends AppCompatActivity
{

    /**
     * Package-private so NoteWidgetSaveListener can read it as the Context for its database and
     * widget calls; it is set to this in onCreate.
     */
    Context activity;
    private View anchorView;

    /**
     * NEW_TASK lets a non-activity context start this screen, EXCLUDE_FROM_RECENTS keeps it out of
     * the recents list, and NO_HISTORY finishes it once the user leaves it.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, NoteWidgetDialogActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Must run before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.widget_note_dialog);

        activity = this;
        anchorView = findViewById(R.id.anchor_view);

        // Final so the anonymous click listener below can capture it.
        final int appWidgetId = WidgetIds.getWidgetId(getIntent().getExtras());

        // setup existing note / color button click listeners
        findViewById(R.id.use_existing_button).setOnClickListener(new ClickListener()
        {

            @Override
            public void onViewClick(View v)
            {
                // use existing note
                Intent intent = NotesWidgetSelectNoteActivity.createIntent(activity);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                startActivity(intent);
            }
        });

        findViewById(R.id.choose_color_button).setOnClickListener(new NoteWidgetSaveListener(this, appWidgetId));

    }
}
