/*
 * Lists events for one period (overdue, a day, a week, a month, or a span from one year before to
 * one year after today) with a toolbar, a loading overlay, an empty-state image, a sort menu and
 * an add button. onCreateView reads the period, filter date, sort order and tablet flag from the
 * arguments and builds the toolbar. Each onResume calls loadEvents, which runs queryEvents on an
 * AsyncTask, builds grouped items and hands them to the adapter on the main thread. The sort menu
 * reruns loadEvents over the list already held in events. Long clicks go through
 * EventLongClickListener, which reads listView, context and tabletMode from this fragment.
 */
package app.eventedit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.Callback;
import app.util.CalendarDate;
import app.util.ColorUtils;
import app.util.UiUtils;
import util.DateFormatter;

import analytics.Analytics;
import analytics.AnalyticsParams;

import listeners.ClickListener;
import listeners.ItemClickListener;

import model.Event;
import model.SimpleDate;

import adapters.EventListAdapter;
import adapters.EventListItem;

import config.EventListConfig;

import callbacks.ActivityCallback;
import ui.BackgroundWork;

import agenda.EventActions;
import agenda.EventTypeCache;

import query.EventQuery;

import notification.EventNotifier;

import app.theme.DarkModeChecker;

import java.util.List;

public class EventListFragment extends Fragment {

    /**
     * Set to the host activity in onCreateView; package-visible, like listView, so the long-click
     * and delete listeners can reach it.
     */
    Context context;
    ListView listView;

    private View rootView;
    /**
     * Last list set by loadEvents, null until the first load finishes; the sort menu reuses it and
     * updateEmptyState reads its size.
     */
    private List<Event> events;
    private EventTypeCache eventStore;

    /* Tipo de ordenamento da visão atual na interface */
    private int sortOrder;
    /* Tipo de evento a ser exibido (dia, semana, mes, atrasados ou todos) */
    private int period;

    /**
     * The pending load; each loadEvents call cancels it before starting a new one.
     */
    private AsyncTask loadTask;
    private EventListAdapter adapter;
    /**
     * Read from EVENTOS_TABLET only when a TIPO_EVENTO argument is present; when true,
     * onCreateView builds the tablet toolbar and registers observeDeletions.
     */
    boolean tabletMode = false;

    /* Variante de layout repassada ao EventNotifier */
    final int layoutVariant = 1;

    /**
     * Stays null without an EveData argument; the day, week and month queries use it as their
     * reference date.
     */
    private SimpleDate filterDate;

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
            EventListItem item = (EventListItem) listView.getAdapter().getItem(position);

            // Header rows are ignored; any other row opens EventEditFragment with its event packed
            // into a Bundle.
            if (item.header)
                return;

            final Event event = item.event;
            Bundle args = Event.toBundle(event, new Bundle());
            
            ContainerFragmentsActivity.openFragmentActivity(getActivity(), EventEditFragment.class.getName(), args);
        }
    };

    private void openSearch() {
	Intent searchIntent = ContainerFragmentsActivity.createFragmentIntent(getActivity(), 
	    EventSearchFragment.class.getName(), null);
	searchIntent.putExtra("SHOW_TRANSITIONS", false);
	ContainerFragmentsActivity.startWithTransition(getActivity(), searchIntent);
    }

    /**
     * Holds this fragment and reads listView and context only when a long click happens, so it can
     * be built before onCreateView runs.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new EventLongClickListener(this);

    /**
     * Runs work.doInBackground() off the main thread, builds list items from the result, then swaps them
     * into the adapter on the main thread.
     */
    private void loadEvents(BackgroundWork<List<Event>> work) {
	// Sort order, list type and date are captured on the main thread before the task starts, so
	// later changes to these fields do not affect this run.
	final int order = sortOrder;
	final EventListConfig.ListType type = currentListType();
	final SimpleDate date = filterDate;

	// Cancela qualquer ação não concluida
	if (loadTask != null)
	    loadTask.cancel(true);

	// doInBackground returns an Object[] holding the event list at index 0 and the built items at
	// index 1, and onPostExecute unpacks them by position.
	loadTask = new AsyncTask<Object, Object, Object[]>() {
	    @Override
	    protected void onPreExecute() {
		showLoading(true);
	    }

	    @Override
	    protected Object[] doInBackground(Object... params) {
		final FragmentActivity activity = getActivity();

		// A missing activity means the fragment is detached, so no query or item building runs.
		if (activity == null)
		    return null;

		// For a re-sort after the first load this returns the loaded list, and no query runs.
		List<Event> events = work.doInBackground();

		List<EventListItem> items = EventListAdapter.buildItems(activity, events, order, type, date);
		return new Object[] {events, items};
	    }

	    @Override
	    protected void onPostExecute(Object[] result) {
		// Stops before touching any view when the fragment is no longer attached.
		if (getActivity() == null)
		    return;

		showLoading(false);

		events = (List<Event>) result[0];
		final List<EventListItem> items = (List<EventListItem>) result[1];
		// The new list is stored in events before updateEmptyState runs, because that method reads
		// its size.
		updateAdapter(items);
		updateEmptyState();
		
		FragmentActivity activity = getActivity();
		if (activity != null) {
		    // EventNotifier gets the freshly loaded list after every load, including re-sorts.
		    EventNotifier notifier = new EventNotifier(activity, EventListFragment.this, layoutVariant);
		    notifier.notifyEvents(events);
		}
	    }
	}.execute();
    }

    /**
     * Goes through listView's adapter, which is the same EventListAdapter kept in adapter.
     */
    private void updateAdapter(List<EventListItem> items) {
	((EventListAdapter) listView.getAdapter()).setItems(items);
    }

    /**
     * Mapping of period: -1 overdue, 1 day, 2 week, 3 month. Any other value, including the
     * default 0, covers one year before to one year after today. This must stay in step with
     * currentListType.
     */
    private List<Event> queryEvents() {
	List<Event> newEvents;
	    
	if (period == -1) {
	    newEvents = EventQuery.queryOverdue(context);
	} else  if (period == 1) {
	    newEvents =  EventQuery.queryDay(context, filterDate);
	} else  if (period == 2) {
	    newEvents =  EventQuery.queryWeek(context, filterDate);
	} else  if (period == 3) {
	    newEvents =  EventQuery.queryMonth(context, filterDate);
	} else  {
	    // Both bounds are computed from today's date on every call, so this range moves forward as
	    // days pass.
	    SimpleDate startDate = new CalendarDate().addYears(-1).toDateValue();
	    SimpleDate endDate   = new CalendarDate().addYears(1).toDateValue();
	    newEvents = EventQuery.queryRange(context, startDate, endDate);
	}

	return newEvents;
    }

    /**
     * Registered only in tablet mode, which requires the host to be a MainActivity. The Boolean
     * result is not checked; every callback refreshes fragments.
     */
    private void observeDeletions() {
	    adapter.setDeleteCallback(new Callback<Boolean>() {
		    @Override
		    public void onResult(Boolean result) {
			if (tabletMode) {
			    MainActivity activity = (MainActivity) getActivity();
			    activity.refreshFragments();
			}
		    }
	    });
    }

    private void setupToolbar(String title, int color) {
	// Enables onCreateOptionsMenu, which adds the sort and search items; the tablet toolbar never
	// calls this.
	setHasOptionsMenu(true);
	Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
	((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
	// Phone layout: the layout's Toolbar becomes the action bar, with the events string as title
	// and the period title as subtitle, so the host must be an AppCompatActivity.
	ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
	if (actionBar != null) {
	    actionBar.setTitle(getString(R.string.eventos));
	    actionBar.setSubtitle(title);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}

	AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
	appBarLayout.setBackgroundColor(color);

	// The status bar takes a darker shade of the app bar colour.
	getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * Tablet layout: empties the app bar and inflates a compact toolbar whose own sort and search
     * views take the place of the options menu.
     */
    private void setupTabletToolbar(String title, int color) {    
	final LinearLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
	appBarLayout.removeAllViews();
	appBarLayout.setBackgroundColor(color);
	View toolbar = LayoutInflater.from(context).inflate(R.layout.toolbar_tablet_tela_dividida, appBarLayout, true);

	toolbar.findViewById(R.id.optionSort).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
        	showSortMenu(v);
            }	    
	});
	toolbar.findViewById(R.id.optionSearch).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
        	openSearch();
            }
	});

	TextView tvToolbarTitulo = toolbar.findViewById(R.id.tvTitulo);
	TextView tvToolbarTime = toolbar.findViewById(R.id.tvSubtitulo);

	tvToolbarTitulo.setText(getString(R.string.eventos));
	tvToolbarTime.setText(title);
    }

    /**
     * Same period mapping as queryEvents. Unknown values fall back to LISTA_TODOS.
     */
    private EventListConfig.ListType currentListType() {
	switch (period) {
	    case -1:
		return EventListConfig.ListType.LISTA_ATRASADOS;
	    case 1:
		return EventListConfig.ListType.LISTA_DIA;
	    case 2:
		return EventListConfig.ListType.LISTA_SEMANA;
	    case 3:
		return EventListConfig.ListType.LISTA_MES;

	}
	return EventListConfig.ListType.LISTA_TODOS;
    }

    /**
     * Fades the empty-state view in whenever events is empty and out when events becomes
     * non-empty; if the view is already hidden and events exist, it returns without animating.
     */
    private void updateEmptyState() {
	View emptyView = rootView.findViewById(R.id.nenhum_evento);

	/* Avisa ao usuário que não possui eventos, caso a listagem esteja vazia */
	Animation anim;
	if (events.size() == 0) {
	    emptyView.setVisibility(View.VISIBLE);

	    // In dark mode a colour overlay is applied to the empty-state image each time the list
	    // loads empty.
	    if (DarkModeChecker.isDarkMode(context)) {
		ImageView imageView = (ImageView) emptyView.findViewById(R.id.ivNoEventos);
		Drawable drawable = imageView.getDrawable();
		drawable.setColorFilter(context.getResources().getColor(R.color.overlay_imagem_dark_mode), PorterDuff.Mode.SRC_ATOP);
		imageView.setImageDrawable(drawable);
	    }

	    anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
	    anim.setStartOffset(200);
	    anim.setDuration(1000);
	} else {
    	    if (emptyView.getVisibility() == View.VISIBLE) {
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			// GONE is set only when the fade-out ends, so the view stays in place while it fades.
			emptyView.setVisibility(View.GONE);
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }
		});
	    } else
		return;
	}
	emptyView.clearAnimation();
	emptyView.startAnimation(anim);
    }
	    
    /**
     * Titles within a day of today get a prefix (the yesterday, today or tomorrow string plus " -
     * ") and the short weekday name, while other days get no prefix and the full name; visor_dia
     * then formats the weekday, day of month and month name.
     */
    private String buildDayTitle(CalendarDate calendarDate) {
	    CalendarDate yesterday = new CalendarDate().addDays(-1);
	    CalendarDate today = new CalendarDate();
	    CalendarDate tomorrow = new CalendarDate().addDays(1);

    	    // Days are compared as ISO date strings, so the time of day does not matter.
    	    boolean isYesterday = yesterday.toDateValue().formatIso().equals(calendarDate.toDateValue().formatIso());
    	    boolean isToday = today.toDateValue().formatIso().equals(calendarDate.toDateValue().formatIso());
    	    boolean isTomorrow = tomorrow.toDateValue().formatIso().equals(calendarDate.toDateValue().formatIso());

    	    String diaExibicao, diaSemana;
    	    if (isYesterday || isToday || isTomorrow) {
    		diaExibicao = (isYesterday ? context.getString(R.string.ontem) + " - " : 
    			isToday ? context.getString(R.string.hoje) + " - " : 
    			context.getString(R.string.amanha) + " - ");
    		// getDayOfWeek is shifted down by one to index the weekday arrays, while getMonth
    		// indexes meses directly, so CalendarDate is used here with 1-based weekdays and
    		// 0-based months.
    		diaSemana = context.getResources().getStringArray(com.bratavio.agendadoestudanteplus.R.array.abrev_dias_semana)
				[calendarDate.getDayOfWeek() - 1];
    	    } else {
		diaExibicao = "";
		diaSemana = context.getResources().getStringArray(com.bratavio.agendadoestudanteplus.R.array.diasSemana)
    	    		    [calendarDate.getDayOfWeek() - 1];
    	    }
		
    	    String[] meses = context.getResources().getStringArray(com.bratavio.agendadoestudanteplus.R.array.meses);
    	    
    	    return diaExibicao
	    		+ String.format(context.getString(com.bratavio.agendadoestudanteplus.R.string.visor_dia), 
	    			diaSemana, calendarDate.getDayOfMonth(), meses[calendarDate.getMonth()]);
    }

    /**
     * Shows the overlay by fading it in over 1000 ms and hides it by fading it out over 200 ms,
     * setting GONE at the end. A show call while the overlay is visible does nothing, but a hide
     * call always animates.
     */
    private void showLoading(boolean show) {
	final View container = rootView.findViewById(R.id.containerLoading);

	ObjectAnimator animation;
	if (show) {
	    if (container.getVisibility() == View.VISIBLE)
		return;

	    container.setVisibility(View.VISIBLE);
	    // Alpha starts explicitly at 0 because a previous hide leaves the overlay transparent.
	    animation = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f).setDuration(1000);
	    animation.setInterpolator(new AccelerateInterpolator());
	} else  {
	    // With a single value the animator starts from the current alpha, so an interrupted
	    // fade-in still fades out smoothly.
	    animation = ObjectAnimator.ofFloat(container, "alpha", 0f).setDuration(200);

	    animation.addListener(new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
		    container.setVisibility(View.GONE);
		}
	    });
	}
	animation.start();
    }

    /**
     * Sort codes are pendentes 11, data 21, disciplina 40 and tipo 30. An id not matched by the
     * switch leaves sortOrder unchanged but still reloads.
     */
    private void showSortMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this.context, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(com.bratavio.agendadoestudanteplus.R.menu.ordenacao_listagem_eventos, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case com.bratavio.agendadoestudanteplus.R.id.pendentes:
                	 sortOrder = 11;
                	 break;
                    case com.bratavio.agendadoestudanteplus.R.id.data:
                	 sortOrder = 21;
                	 break;
                    case com.bratavio.agendadoestudanteplus.R.id.disciplina:
			 sortOrder = 40;
                	 break;
                    case com.bratavio.agendadoestudanteplus.R.id.tipo:
        		 sortOrder = 30;
        		 break;
                }
                // Reordena os eventos já carregados; antes da primeira carga, consulta-os
                loadEvents(new BackgroundWork<List<Event>>() {
                    @Override
                    public List<Event> doInBackground() {
                	return events != null ? events : queryEvents();
                    }
                });
                // Returns false, so the menu click is reported as not handled here.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	// Permission results go to a new EventNotifier built with the same layout variant as in
	// loadEvents.
	EventNotifier notifier = new EventNotifier(getActivity(), this, layoutVariant);
	notifier.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /* Salva o ultimo estado da view */
    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// Only the sort order is saved; onCreateView reads it after the arguments, so the saved value
	// takes precedence.
	outState.putInt("TIPO_ORDENAMENTO", sortOrder);
    }

    /**
     * Every resume runs a full query. On a phone, DeleteResultCallback calls this method to reload
     * after a delete.
     */
    @Override
    public void onResume() {
	// Carrega os eventos no ListView
	loadEvents(new BackgroundWork<List<Event>>() {
	    @Override
	    public List<Event> doInBackground() {
		return queryEvents();
	    }
	});
	super.onResume();
    }

    /**
     * Picks the new event's date. With no filter date it uses today. A day list uses the filter
     * date. A month list uses today when today's month equals the filter's month, otherwise the
     * filter date. Any other period uses today when both dates fall in the same week of the year.
     * For example, a list filtered to March, opened in March, gets today's date.
     */
    public void onAddEventClick(View v) {
	CalendarDate cd = new CalendarDate();
	SimpleDate date = filterDate;

	// Usa a data de hoje quando ela pertence ao período exibido
	if (period != 1 && filterDate != null
		&& (period == 3 ? cd.getMonth() + 1 == filterDate.getMonth()
		: new CalendarDate(filterDate).getWeekOfYear() == cd.getWeekOfYear())) {
	    date = cd.toDateValue();
	}

	Event event = new Event();
	event.setDate(filterDate == null ? cd.toDateValue() : date);
	EventActions.showEventTypePicker(getActivity(), event, eventStore);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	inflater.inflate(R.menu.menu_listagem_eventos, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The adapter, listeners, period, filter date and sort order are all set here, before onResume
	// starts the first load.
	rootView = inflater.inflate(R.layout.fragment_listagem_eventos, container, false);
	context = getActivity();

	// Cor primária do tema
	int primaryColor = MainActivity.getThemeColors(context).getPrimaryColor();
	// In dark mode the app bar and status bar use a lighter primary colour, while the add button
	// keeps the plain primary.
	int headerColor = DarkModeChecker.isDarkMode(context) 
	        	? ColorUtils.lighten(primaryColor) 
	        	: primaryColor;

	ProgressBar progressConcluidos = (ProgressBar) rootView.findViewById(R.id.progressBar);
	UiUtils.tintProgressBar(context, progressConcluidos);

	listView = (ListView) rootView.findViewById(R.id.lvListaEventos);	
	eventStore = new EventTypeCache(context);
	adapter = new EventListAdapter(context, eventStore);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(itemClickListener);
	listView.setOnItemLongClickListener(itemLongClickListener);

	FloatingActionButton btNovo = (FloatingActionButton) rootView.findViewById(R.id.btNovoEvento);
	btNovo.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
	btNovo.setRippleColor(primaryColor);
	btNovo.setOnClickListener(new ClickListener() {
    	    @Override
    	    public void onViewClick(View v) {
    		onAddEventClick(v);
    	    }
	});

	/* Argumentos da view */
	final Bundle args = UiUtils.getFragmentArgs(this);

	// Defaults to 11, the pendentes order in showSortMenu.
	sortOrder = args.getInt("TIPO_ORDENAMENTO", 11);

	String title = getString(R.string.todos_eventos);

	/* Redefine o tipo de evento e a data a partir dos argumentos */
	if (args.containsKey("TIPO_EVENTO")) {
	    // Without TIPO_EVENTO, period stays 0 and the title stays the all-events string, so
	    // queryEvents uses the two-year range.
	    period = args.getInt("TIPO_EVENTO");
	    CalendarDate date = null;

	    if (args.containsKey("EveData")) {
		filterDate = new SimpleDate(args.getString("EveData"));
		CalendarDate calendarDate = new CalendarDate(filterDate);
		// Converting through milliseconds gives a second CalendarDate for the same instant, which
		// the titles below read.
		date = new CalendarDate(calendarDate.getTimeInMillis());
	    }
	    
	    Resources resources = context.getResources();
	    tabletMode = args.getBoolean("EVENTOS_TABLET", false);

	    // The default case covers period 3 and any other value. The day, week and month titles all
	    // read date, so they need the EveData argument; the overdue case logs no screen event.
	    switch (period) {
		case -1:
		    title = getString(R.string.eventos_atrasados);
		    break;
		case 1:
		    title = buildDayTitle(date);
		    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", savedInstanceState, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DO_DIA"));
		    break;
		case 2:
		    title = DateFormatter.formatDateRange(context, date);
		    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", savedInstanceState, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DA_SEMANA"));
		    break;
		default:
		    String[] meses = resources.getStringArray(R.array.meses);
		    title = String.format(getString(R.string.visor_calendario), meses[date.getMonth()], date.getYear());
		    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", savedInstanceState, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_DO_MES"));
    		    break;
	    }
    	} else {
    	    Analytics.getInstance().logScreen("TELA_LISTA_EVENTOS", savedInstanceState, new AnalyticsParams().put("TIPO_DE_LISTAGEM", "EVENTOS_TODOS"));
	}

	// Restaura o valor atual da ordenação
	if (savedInstanceState != null) {
	    // On recreation, the saved order overrides the argument value.
	    sortOrder = savedInstanceState.getInt("TIPO_ORDENAMENTO");
	}

	// Cria a toolbar de acordo com o layout
	if (!tabletMode)
	    setupToolbar(title, headerColor);
	else {
	    // Tablet mode uses the compact toolbar and registers observeDeletions, whose cast requires
	    // a MainActivity host.
	    setupTabletToolbar(title, headerColor);
	    observeDeletions();
	}

	return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
	switch (menuItem.getItemId()) {
	    // Home requires the host activity to implement ActivityCallback.
	    case android.R.id.home:
	    	((ActivityCallback) getActivity()).handleBack();
	    	return true;
    	    case com.bratavio.agendadoestudanteplus.R.id.sort:
    		showSortMenu(rootView.findViewById(com.bratavio.agendadoestudanteplus.R.id.sort));
    		return true;
    	    case com.bratavio.agendadoestudanteplus.R.id.search:
		openSearch();
    		return true;
    	}

	return super.onOptionsItemSelected(menuItem);
    }
}
