/*
 * Lets the user pick the event a single-event widget shows. Text in the search field drives an
 * EventLoader, and its callback hides the loading indicator, updates the empty view and fills the
 * sectioned list. onCreate builds the views, opens the premium offer and finishes when no widget
 * may be created, and installs the text watcher. onStart starts the loader and runs the first
 * search before setting started, so only later searches show the delayed spinner. Tapping a
 * non-header row saves that event to the widget, returns RESULT_OK with the widget id, finishes
 * and sends a broadcast.
 */
package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import model.Event;

import agenda.EventTypeCache;

import adapters.EventListAdapter;
import adapters.EventListItem;
import eventlist.EventLoader;

import listeners.ItemClickListener;

import app.util.PremiumManager;

import app.theme.DarkModeChecker;

import app.util.Callback;
import app.util.UiUtils;

import widgetutils.WidgetIds;

public class SingleEventWidgetSelectEventActivity
    extends AppCompatActivity
{
    /**
     * Stays null until the first text change, so the search in onStart passes null.
     */
    private String searchText;
    private EventListAdapter eventAdapter;
    private View emptyView;
    private View loadingView;
    private View anchorView;
    private Context activity;
    private EventLoader loader;
    /**
     * False during the first search in onStart, so that search never schedules the spinner.
     */
    private boolean started = false;

    /**
     * Created during construction on the main thread, so its posted runnables run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * The wanted visibility of the loading view; it is applied at once when hiding and after a
     * delay when showing.
     */
    private int loadingVisibility = View.GONE;

    private final Callback loadCallback = new Callback()
    {
        // Runs in this order so the spinner is gone before the empty state and rows are updated.
        public void onEventsLoaded(List<EventListItem> events)
        {
            hideLoading();
            updateEmptyState(events);
            showEvents(events);
        }

        @Override
        public void onResult(Object result)
        {
            // Unchecked cast: the loader must deliver a List<EventListItem>.
            onEventsLoaded((List<EventListItem>) result);
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener()
    {
        @Override
        public void onItemClicked(AdapterView parent, View v, int position, long id)
        {
            // With sections enabled the list holds header rows, and a tap on one is ignored.
            EventListItem eventItem = (EventListItem) parent.getItemAtPosition(position);
            if (eventItem.header)
            {
                return;
            }
            Event event = eventItem.event;

            // Read again from the intent on each click rather than stored in a field.
            int appWidgetId = WidgetIds.getWidgetId(getIntent().getExtras());
            // With no valid id the screen still finishes, but no result and no save are made.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                Bundle saveBundle = Event.toBundle(event, new Bundle());
                WidgetSingleEventProvider.saveEventToWidget(activity, appWidgetId, saveBundle);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(Activity.RESULT_OK, resultValue);
            }

            // finish does not stop this method, so the broadcast below is still sent whether or
            // not an id was valid.
            finish();

            Intent intent = WidgetSingleEventProvider.createActionIntent(activity, "com.example.agendadoestudanteplus_ACTION_MINIMIZE_APP");
            sendBroadcast(intent);
        }
    };

    private void showEvents(List<EventListItem> events)
    {
        eventAdapter.setItems(events);
    }

    private void searchEvents()
    {
        if (started)
        {
            showLoadingDelayed();
        }
        // Runs for every call, even when the spinner is not scheduled.
        loader.search(searchText);
    }

    private void showSetupDialogIfNeeded()
    {
        // The setup container is hidden only when a widget may be created. Otherwise the premium
        // offer opens and this screen closes.
        if (WidgetSingleEventProvider.canCreateWidget(activity, true))
        {
            anchorView.findViewById(R.id.setup_calendar_container).setVisibility(View.GONE);
            return;
        }

        PremiumManager.showPremiumOffer(activity);
        // onCreate keeps running after this returns, so the rest of the setup still happens on a
        // finishing activity.
        finish();
    }

    private void setupToolbar(String title)
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(getString(R.string.widget_select_event_title));
            actionBar.setSubtitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Colors the status bar; outside dark mode, the light-status-bar flag gives dark icons
        // that stay readable on a light background.
        getWindow().setStatusBarColor(activity.getResources().getColor(R.color.widget_status_bar));
        if (!DarkModeChecker.isDarkMode(activity))
        {
            int flags = anchorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            anchorView.setSystemUiVisibility(flags);
        }
    }

    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, SingleEventWidgetSelectEventActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    /**
     * A pending delayed show still runs, but it reads loadingVisibility at run time, finds GONE
     * and leaves the view hidden.
     */
    private void hideLoading()
    {
        loadingVisibility = View.GONE;
        updateLoadingVisibility();
    }

    private void updateLoadingVisibility()
    {
        loadingView.setVisibility(loadingVisibility);
    }

    private void updateEmptyState(List<EventListItem> events)
    {
        // Shows the empty view for an empty result, or for a null result while the search text is
        // non-empty.
        if ((!TextUtils.isEmpty(searchText) && events == null) || events.isEmpty())
        {
            emptyView.setVisibility(View.VISIBLE);
        } else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    // the loading indicator only shows if loading takes longer than half a second
    private void showLoadingDelayed()
    {
        loadingVisibility = View.VISIBLE;
        // Clearing earlier posts restarts the 500 ms wait; for example, typing at 0 ms and again
        // at 300 ms shows the spinner at 800 ms unless results hide it first.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Applies the value the field holds when the runnable runs, not the value it held
                // when the runnable was posted.
                updateLoadingVisibility();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_event_select);

        activity = this;
        anchorView = findViewById(R.id.anchor_view);

        UiUtils.makeSnackbar(anchorView, activity.getString(R.string.widget_select_event_hint), Snackbar.LENGTH_LONG).show();

        setupToolbar(activity.getResources().getString(R.string.widget_select_event_subtitle));

        // The widget-creation check runs before the list is built.
        showSetupDialogIfNeeded();

        ListView eventList = (ListView) findViewById(R.id.event_list);
        eventAdapter = new EventListAdapter(activity, new EventTypeCache(activity));
        // Turns on header rows, which the item click listener skips.
        eventAdapter.setSectionsEnabled(true);
        eventList.setAdapter(eventAdapter);

        eventList.setOnItemClickListener(itemClickListener);

        emptyView = findViewById(R.id.empty_state);

        loadingView = findViewById(R.id.loading);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        UiUtils.tintProgressBar(activity, progressBar);

        // The loader is created here but only started in onStart, which also runs the first
        // search.
        loader = new EventLoader(loadCallback);

        EditText search = (EditText) findViewById(R.id.search);
        search.requestFocus();
        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit starts a new search with the full current text.
                searchText = s.toString();
                searchEvents();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Treats the toolbar's up arrow like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The loader must be started before searchEvents uses it.
        loader.start();
        searchEvents();
        // Set after the first search so that search skips the spinner; later calls, including ones
        // from a repeated onStart, show it.
        started = true;
    }
}
