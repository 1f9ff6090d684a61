/*
 * Keeps the active event types and per-type drawables in memory. The constructor starts a
 * background load of the types through EventTypeSeeder. If that list has not arrived when
 * getEventTypes is called, getEventTypes loads it on the calling thread and asks the task to
 * cancel. The two drawable maps are created and filled lazily on first request, and nothing here
 * clears them.
 */
package agenda;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.bratavio.agendadoestudanteplus.R;

import app.util.AsyncRunner;
import app.util.IconLoader;
import model.EventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.BackgroundWork;
import app.util.Callback;

/**
 * Classe que atua como um cache dos tipos de evento e de seus ícones.
 */

public class EventTypeCache {

    private Context context;
    private List<EventType> eventTypes;
    private Map<String, Drawable> iconDrawables;
    /**
     * Keyed by event type id, while iconDrawables is keyed by the type's description, which
     * getIconDrawable passes to the loader as the icon name.
     */
    private Map<String, Drawable> backgroundDrawables;
    /**
     * This is kept so getEventTypes can cancel the background load when it loads synchronously
     * instead.
     */
    private AsyncTask loadTask;

    public EventTypeCache(Context context) {
        this.context = context;
        // Loading starts at construction. eventTypes stays null until onResult delivers the list.
        loadTask = AsyncRunner.runAsync(new BackgroundWork<List<EventType>>() {
            @Override
            public List<EventType> doInBackground() {
                return loadEventTypes();
            }
        }, new Callback<List<EventType>>() {
            @Override
            public void onResult(List<EventType> eventTypes) {
                setEventTypes(eventTypes);
            }
        });
    }

    private List<EventType> loadEventTypes() {
        return EventTypeSeeder.loadEventTypes(context);
    }

    private void setEventTypes(List<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    /**
     * The context argument, not the field, supplies the resources here. A drawable is tinted only
     * once per id, so a later call for the same id with a different color still returns the first
     * tinted copy.
     */
    public Drawable getBackgroundDrawable(Context context, EventType eventType) {
        if (backgroundDrawables == null) {
            backgroundDrawables = new HashMap<>();
        }
        String eventId = eventType.getId();
        Drawable drawableBackground;
        if (backgroundDrawables.containsKey(eventId)) {
            drawableBackground = backgroundDrawables.get(eventId);
        } else {
            drawableBackground = context.getResources().getDrawable(R.drawable.item_evento_image_background);
            // SRC_ATOP draws the type's color only over the drawable's existing pixels, so the
            // background keeps its shape and takes the new color.
            drawableBackground.setColorFilter(eventType.getColor(), PorterDuff.Mode.SRC_ATOP);
            backgroundDrawables.put(eventId, drawableBackground);
        }
        return drawableBackground;
    }

    public Drawable getIconDrawable(Context context, EventType eventType) {
        if (iconDrawables == null) {
            iconDrawables = new HashMap<>();
        }
        String icon = eventType.getDescription();
        Drawable drawable;
        if (iconDrawables.containsKey(icon)) {
            drawable = iconDrawables.get(icon);
        } else {
            // The result is cached under the description, so each description reaches the loader
            // at most once.
            drawable = IconLoader.loadDrawable(context, "IconesTiposEventos", icon);
            iconDrawables.put(icon, drawable);
        }
        return drawable;
    }

    public List<EventType> getEventTypes() {
        // Null means onResult has not run yet, so the list is loaded synchronously here and the
        // pending task is asked to cancel.
        if (eventTypes == null) {
            loadTask.cancel(true);
            setEventTypes(loadEventTypes());
        }
        return eventTypes;
    }
}
