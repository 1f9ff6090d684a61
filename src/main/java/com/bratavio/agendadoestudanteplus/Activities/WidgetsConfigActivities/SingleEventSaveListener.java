/*
 * Saves a picked color as the widget color of a single-event widget. A click opens the picker at
 * black. A non-null pick loads the widget's config, changes only widgetColor, saves the config
 * back, updates every single-event widget and closes the dialog screen. A null pick changes
 * nothing and leaves the screen open.
 */
package com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities;

import android.graphics.Color;
import android.view.View;

import com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import app.settings.colors.ColorPickerDialogFragment;

import listeners.ClickListener;

class SingleEventSaveListener
    extends ClickListener
{

    final SingleEventWidgetDialogActivity activity;
    final int appWidgetId;


    SingleEventSaveListener(SingleEventWidgetDialogActivity activity, int appWidgetId)
    {
        this.activity = activity;
        this.appWidgetId = appWidgetId;
    }

    private void saveWidgetColor(int appWidgetId, Integer color)
    {
        // let the saving be canceled
        if (color == null)
        {
            return;
        }

        // Loading, changing and saving keeps the config's other fields as they were stored.
        WidgetSingleEventProvider.WidgetConfig widgetConfig = WidgetSingleEventProvider.WidgetConfig.load(activity.activity, appWidgetId);
        widgetConfig.widgetColor = color;
        WidgetSingleEventProvider.WidgetConfig.save(activity.activity, appWidgetId, widgetConfig);

        // Redraws the widgets so the new color appears on them.
        WidgetSingleEventProvider.updateAllWidgets(activity.activity);

        // close this activity
        activity.finish();
    }

    @Override
    public void onViewClick(View v)
    {
        ColorPickerDialogFragment picker = new ColorPickerDialogFragment();
        picker.show(activity, Color.BLACK, color -> saveWidgetColor(appWidgetId, color));
    }
}
