/*
 * Shows an untitled screen for a single-event widget with two buttons: one opens the event
 * selection screen, the other opens a color picker through SingleEventSaveListener. The widget id
 * is read from the launching intent's extras and passed on both paths, as an extra for the
 * selection screen and as a constructor argument for the listener.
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

public class SingleEventWidgetDialogActivity
    extends AppCompatActivity
{

    /**
     * Package-private so SingleEventSaveListener can use it as the Context for loading and saving
     * the widget config; it is set to this in onCreate.
     */
    Context activity;
    private View anchorView;

    /**
     * NEW_TASK allows starting from a non-activity context; the other two flags hide the screen
     * from recents and finish it once the user leaves it.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, SingleEventWidgetDialogActivity.class);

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
        // Has to come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.widget_event_dialog);

        activity = this;
        anchorView = findViewById(R.id.anchor_view);

        // Final so the anonymous listener can capture it.
        final int appWidgetId = WidgetIds.getWidgetId(getIntent().getExtras());

        // setup existing event / color button click listeners
        findViewById(R.id.use_existing_event_button).setOnClickListener(new ClickListener()
        {

            @Override
            public void onViewClick(View v)
            {
                // use existing event
                Intent intent = SingleEventWidgetSelectEventActivity.createIntent(activity);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                startActivity(intent);
            }
        });

        findViewById(R.id.choose_color_button).setOnClickListener(new SingleEventSaveListener(this, appWidgetId));

    }
}
