/*
 * Edits three theme colours (background, events widget, schedules widget), the dark theme mode and
 * the ordered list of event types, and keeps colour and type edits in memory until the user saves.
 * onCreateView wires up the toolbar, a shared colour dialog, a back-press handler and the add
 * button. It then fills colours and types either from saved instance state or from stored settings
 * and the seeder. The menu listener classes in this package call reloadTypes, swapTypeOrder,
 * openTypeEditor and countActiveTypes. hasUnsavedChanges is set by each edit and decides whether
 * leaving asks to save; saveChanges stores everything, refreshes the widgets and closes the
 * screen.
 */
package app.settings.colors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.database.EventTypeDao;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.DialogFragmentActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import agenda.EventTypeSeeder;

import app.util.AsyncRunner;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.IconLoader;
import app.util.UiUtils;

import widget.WidgetUpdater;

import listeners.ClickListener;

import model.ColorOptions;
import model.EventType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ui.settings.alarm.EventTypeDialogFragment;

import callbacks.ActivityCallback;
import ui.BackgroundWork;

import app.theme.DarkModeChecker;

public class ColorSettingsFragment extends Fragment
{
    /**
     * Package-visible because the type menu listeners use context and rootView to build their
     * dialogs and snackbars.
     */
    Context context;
    View rootView;

    /**
     * Circle of the colour row last tapped; the colour dialog's listener writes the picked colour
     * into it.
     */
    private CirculoView selectedCircle;
    private CirculoView backgroundColorView;
    private CirculoView eventsColorView;
    private CirculoView schedulesColorView;
    private ViewGroup typesContainer;

    /**
     * Theme colour store: it gives the toolbar colour and the first circle values, and saveChanges
     * writes to it.
     */
    private ColorUtils settings;

    /**
     * Working copy of every event type, hidden ones included; hidden types stay in the list and
     * are saved with it.
     */
    private List<EventType> eventTypes;
    private ColorPickerDialogFragment colorDialog;
    /**
     * Decides whether the back-press handler asks to save; it is also kept across recreation in
     * the saved state.
     */
    private boolean hasUnsavedChanges;

    private void setItemMenu(final View item, @NonNull final EventType eventType)
    {
        item.setOnClickListener(new TypeItemClickListener(this, eventType));
    }

    /**
     * Marks the screen changed and rebuilds the whole type list from eventTypes, which re-sorts
     * and renumbers it; each type edit ends here.
     */
    final void reloadTypes()
    {
        setChanged(true);
        typesContainer.removeAllViews();
        rebuildTypeViews();
    }

    /**
     * Trades order values with the type whose order equals the target. If no type has that order,
     * as when moving the first type up, nothing changes. Example: moving order 2 by -1 swaps it
     * with the type at order 1.
     */
    final void swapTypeOrder(@NonNull EventType eventType, int offset)
    {
        int position = eventType.getOrder();
        int targetPosition = position + offset;
        for (EventType item : eventTypes)
        {
            if (item.getOrder() == targetPosition)
            {
                eventType.setOrder(targetPosition);
                item.setOrder(position);
                break;
            }
        }
    }

    private void saveChanges()
    {

        // Colours come from the on-screen circles, so the picks shown become the stored values.
        Bundle bundle = buildColorsBundle();
        settings.save(bundle);

        EventTypeDao eventTypeDao = new EventTypeDao(context);
        eventTypeDao.insertOrUpdate(eventTypes);

        // efetiva as alterações para os widgets
        WidgetUpdater.updateEventWidgets(context);
        WidgetUpdater.updateNoteWidgets(context);

        // Cleared before closing so the back-press handler does not ask again.
        setChanged(false);

        ((ActivityCallback) getActivity()).close();

        // The cleanup is handed to AsyncRunner after the screen closes, and it uses the
        // application instance rather than context, so it does not depend on this fragment's
        // activity.
        AsyncRunner.runAsync(new BackgroundWork<Void>()
        {
            @Override
            public Void doInBackground()
            {
                EventTypeDao deleteDao = new EventTypeDao(ApplicationImpl.getInstance());
                deleteDao.deleteUnusedInactive();
                return null;
            }
        }, null);
    }

    /**
     * The editor runs in a separate host activity. Its result replaces the edited object: the
     * original is removed from the list, the returned one is appended, and reloadTypes re-sorts
     * the list so the appended item moves into place.
     */
    final void openTypeEditor(@NonNull final EventType eventType)
    {
        final EventTypeDialogFragment dialogFragment = new EventTypeDialogFragment();
        dialogFragment.setEventType(eventType);
        dialogFragment.setResultCallback(new Callback<EventType>()
        {
            @Override
            public void onResult(EventType param)
            {
                eventTypes.remove(eventType);
                eventTypes.add(param);
                reloadTypes();
            }
        });

        DialogFragmentActivity.launchWithDialog(getActivity(), dialogFragment);
    }

    private void setupDarkThemeItem()
    {
        final String auto    = context.getString(R.string.automatico);
        final String enabled = context.getString(R.string.ativado);
        final String disabled= context.getString(R.string.desativado);

        // Reads the stored mode on each run so the label follows the value just chosen; any value
        // other than the two explicit keys shows the automatic label.
        final Runnable refreshLabel = new Runnable()
        {
            public void run()
            {
                String val = ColorSettingsFragment.readDarkThemeSetting(context);
                String label;

                switch (val)
                {
                    case "TEMA_ESCURO_ATIVADO": label = enabled; break;
                    case "TEMA_ESCURO_DESATIVADO": label = disabled; break;
                    default: label = auto;
                }
                ((TextView) rootView.findViewById(R.id.tvTemaEscuroValor))
                        .setText(label);
            }
        };

        refreshLabel.run();

        rootView.findViewById(R.id.itemTemaEscuro).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // labels and keys share indexes, so the tapped position picks the key at the same
                // place.
                final String[] labels = {auto, enabled, disabled};
                final String[] keys = {"TEMA_ESCURO_AUTOMATICO", "TEMA_ESCURO_ATIVADO", "TEMA_ESCURO_DESATIVADO"};

                new AlertDialog.Builder(context)
                        .setItems(labels, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The theme mode is stored and applied at once, unlike colours and
                                // types, and it does not set the unsaved-changes flag.
                                ApplicationImpl.getInstance().getRepository().setValue(context, "TEMA_ESCURO_KEY", keys[which], String.class);
                                DarkModeChecker.applyTheme();
                                refreshLabel.run();
                            }
                        })
                        .show();
            }
        });
    }

    private void setupToolbar(String title, int backColor)
    {
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        this.setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(backColor);
        // The status bar takes a darker shade of the toolbar colour.
        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(backColor));
    }

    private void closeScreen()
    {
        ((ActivityCallback) getActivity()).close();
    }

    /**
     * The same keys serve settings.save and the saved-instance bundle that onCreateView reads
     * back.
     */
    private Bundle buildColorsBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("COR_BACKGROUND", backgroundColorView.getCorDesenho());
        bundle.putInt("COR_WIDGET_EVENTOS", eventsColorView.getCorDesenho());
        bundle.putInt("COR_WIDGET_HORARIOS", schedulesColorView.getCorDesenho());
        return bundle;
    }

    /**
     * Gives the automatic mode when nothing is stored.
     */
    public static String readDarkThemeSetting(Context context)
    {
        return ApplicationImpl.getInstance().getRepository().getValue(context, "TEMA_ESCURO_KEY", "TEMA_ESCURO_AUTOMATICO", String.class);
    }

    /**
     * Only visible types count, so hidden ones do not use up the add and remove limits.
     */
    final int countActiveTypes()
    {
        int counter = 0;
        for (EventType eventType : eventTypes)
        {
            if (eventType.isVisible())
                counter++;
        }
        return counter;
    }

    @NonNull
    private List<EventType> renumberTypes()
    {
        int
                cont = 0;
        for (EventType eventType : this.eventTypes)
        {
            if (eventType.isVisible())
            {
                eventType.setOrder(cont);
                cont++;
            } else
            {
                // tipos removidos ficam no fim da ordenação
                eventType.setOrder(1000);
            }
        }
        return eventTypes;
    }

    private void rebuildTypeViews()
    {
        // Sorting before renumbering closes the gaps left by removals, and swapped types keep
        // their new positions.
        Collections.sort(eventTypes);

        this.eventTypes = renumberTypes();

        for (EventType eventType : this.eventTypes)
        {
            // Hidden types stay in the data but get no row.
            if(!eventType.isVisible())
                continue;
            // attachToRoot is false because the row is added to the container explicitly below.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.lista_tipo_evento_item,
                    typesContainer, false);

            TextView nomeTextView = (TextView) itemView.findViewById(R.id.tvNome);
            CirculoView colorView = (CirculoView) itemView.findViewById(R.id.cvCor);
            View topLayer = itemView.findViewById(R.id.vIcon);


            nomeTextView.setText(eventType.getSymbol());
            colorView.setCorDesenho(eventType.getColor());

            setTypeIcon(topLayer, eventType);

            setItemMenu(itemView, eventType);

            this.typesContainer.addView(itemView);
        }
    }

    private void setChanged(boolean alteracoes)
    {
        this.hasUnsavedChanges = alteracoes;
    }

    private void setTypeIcon(View view, EventType eventType)
    {
        // The icon is looked up by the type's description in the event type icon set.
        Drawable drawable = IconLoader.loadDrawable(context, "IconesTiposEventos", eventType.getDescription());
        view.setBackground(drawable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves colours, types and the changed flag so recreation keeps unsaved edits; the cast
        // means the list's runtime class must be Serializable.
        outState.putBundle("BUNDLE_CORES", buildColorsBundle());
        outState.putSerializable("BUNDLE_TIPOS_EVENTOS", (Serializable) this.eventTypes);
        outState.putBoolean("perguntarSeDesejaSalvarAlteracoes", this.hasUnsavedChanges);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_salvar_item, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {

        this.rootView = layoutInflater.inflate(R.layout.fragment_config_cores, viewGroup, false);
        this.context = getActivity();

        // Used here only for the toolbar colour; it is fetched again further down before the
        // circles get their first values.
        this.settings = MainActivity.getThemeColors(context);
        int backColor = settings.getPrimaryColor();

        // In dark mode the toolbar colour is lightened.
        if (DarkModeChecker.isDarkMode(context)) backColor = ColorUtils.lighten(backColor);

        setupToolbar(this.context.getString(R.string.cores_e_tipos_eventos), backColor);

        final FragmentManager fm = getActivity().getSupportFragmentManager();


        // A colour dialog left under this tag was configured by an earlier fragment instance, so
        // it is removed and this instance creates its own.
        final ColorPickerDialogFragment colorDialogFragment = (ColorPickerDialogFragment) fm.findFragmentByTag("SeletorCoresDialogFragment");

        if (colorDialogFragment != null)
            fm.beginTransaction()
                    .remove(colorDialogFragment)
                    .commit();

        this.colorDialog = new ColorPickerDialogFragment();

        // Five columns of preset colours; a tap only repaints selectedCircle and sets the flag, so
        // nothing is stored until save.
        colorDialog.configure(getActivity(), 5, ColorOptions.COLORS, new ClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                selectedCircle.setCorDesenho(((CirculoView) v).getCorDesenho());
                setChanged(true);
            }
        });


        ((ActivityCallback) getActivity()).setBackPressHandler(new BackgroundWork<Boolean>()
        {
            @Override
            public Boolean doInBackground()
            {
                // Returns true only after showing the save question; Yes saves and closes through
                // saveChanges, No drops the edits and closes.
                if (hasUnsavedChanges)
                {
                    String titulo = context.getString(R.string.quer_salvar_alteracoes);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(titulo)
                            .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    setChanged(false);
                                    saveChanges();

                                }
                            })
                            .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    setChanged(false);
                                    closeScreen();
                                }
                            });

                    builder.show();
                    return true;
                } else
                {
                    return false;
                }
            }
        });


        this.typesContainer = (ViewGroup) this.rootView.findViewById(R.id.vgListaTiposEvento);

        this.rootView.findViewById(R.id.btAdicionar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // At most 15 visible types. A new type starts at order 1000 and gets a real
                // position when the list is renumbered after editing.
                if (countActiveTypes() < 15)
                {
                    EventType newEventType = new EventType();
                    newEventType.setOrder(1000);
                    openTypeEditor(newEventType);

                } else
                {
                    UiUtils.makeSnackbar(rootView, context.getString(R.string.numero_maximo_tipos_eventos, 15), Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        View background = this.rootView.findViewById(R.id.item_background);
        View eventos = this.rootView.findViewById(R.id.item_widget_eventos);
        View horarios = this.rootView.findViewById(R.id.item_widget_horarios);

        ClickListener listener = new ClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                // Each of the three rows holds a circle tagged circuloView; the tapped row's
                // circle becomes the target of the next pick.
                selectedCircle = (CirculoView) v.findViewWithTag("circuloView");
                colorDialog.setSelectedColor(selectedCircle.getCorDesenho());
                colorDialog.show(fm, "SeletorCoresDialogFragment");
            }
        };

        background.setOnClickListener(listener);
        eventos.setOnClickListener(listener);
        horarios.setOnClickListener(listener);

        backgroundColorView = (CirculoView) background.findViewWithTag("circuloView");
        eventsColorView = (CirculoView) eventos.findViewWithTag("circuloView");
        schedulesColorView = (CirculoView) horarios.findViewWithTag("circuloView");

        setupDarkThemeItem();



        this.settings = MainActivity.getThemeColors(getActivity());

        // Saved state wins over stored settings, so picks made before recreation survive.
        if (savedInstanceState != null)
        {
            Bundle coresBundle = savedInstanceState.getBundle("BUNDLE_CORES");
            // When a key is missing, the circle falls back to this fixed colour.
            backgroundColorView.setCorDesenho(coresBundle.getInt("COR_BACKGROUND", Color.parseColor("#3498db")));
            eventsColorView.setCorDesenho(coresBundle.getInt("COR_WIDGET_EVENTOS", Color.parseColor("#3498db")));
            schedulesColorView.setCorDesenho(coresBundle.getInt("COR_WIDGET_HORARIOS", Color.parseColor("#3498db")));
            this.eventTypes = (List<EventType>) savedInstanceState.getSerializable("BUNDLE_TIPOS_EVENTOS");
            this.hasUnsavedChanges = savedInstanceState.getBoolean("perguntarSeDesejaSalvarAlteracoes", false);
        } else
        {
            backgroundColorView.setCorDesenho(settings.getColor("COR_BACKGROUND", Color.parseColor("#3498db")));
            eventsColorView.setCorDesenho(settings.getColor("COR_WIDGET_EVENTOS", Color.parseColor("#3498db")));
            schedulesColorView.setCorDesenho(settings.getColor("COR_WIDGET_HORARIOS", Color.parseColor("#3498db")));
            // On a fresh start the types come from the seeder and the changed flag stays false.
            this.eventTypes = EventTypeSeeder.loadEventTypes(context);
        }


        // Needs eventTypes to be set by one of the branches above.
        rebuildTypeViews();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch(menuItem.getItemId())
        {
            // Up closes through the activity callback; the save item stores everything and closes.
            case android.R.id.home: closeScreen(); return true;
            case R.id.item_salvar: saveChanges(); return true;
            default: return super.onOptionsItemSelected(menuItem);
        }
    }
}
