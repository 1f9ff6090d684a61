/*
 * Shows an alert with a grid of the icons in the event type icon set, each drawn over a background
 * tinted with the given colour. The chosen icon's name goes to the callback. Tapping a cell
 * reports its name and dismisses the dialog; the neutral button reports null. The adapter reads
 * context and iconColor from the outer object, so show sets both before the grid draws.
 */
package app.settings.colors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bratavio.agendadoestudanteplus.R;

import app.util.Callback;
import app.util.IconLoader;
import app.util.UiUtils;

import listeners.ItemClickListener;

import java.util.List;

public class IconPickerDialog
{
    /**
     * Kept so the grid's click handler can dismiss the dialog; builder.show assigns it before any
     * cell can be tapped.
     */
    private AlertDialog dialog;
    private int iconColor;
    private List<String> icons;
    private Context context;

    public AlertDialog show(final Context context, int iconColor, final Callback<String> callback)
    {
        this.context = context;
        this.iconColor = iconColor;
        // Icon names; this list backs the adapter, and getItem returns names, not drawables.
        this.icons = IconLoader.listIcons(context, "IconesTiposEventos");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_select_icone_tipo_evento, null);

        GridView gridView = (GridView) view.findViewById(R.id.gridView);

        gridView.setAdapter(new IconAdapter(icons));
        gridView.setOnItemClickListener(new ItemClickListener()
        {
            @Override
            public void onItemClicked(AdapterView<?> gridView, View v, int position, long id)
            {
                // getItemAtPosition goes through the adapter's getItem, so this is the icon name.
                String icon = (String) gridView.getItemAtPosition(position);
                callback.onResult(icon);
                dialog.dismiss();
            }
        });

        builder.setView(view)
                .setTitle(R.string.selecione_um_icone)
                .setNeutralButton(R.string.sem_icone, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Null means no icon; the alert button closes the dialog on its own.
                        callback.onResult(null);
                    }
                });

        dialog = builder.show();

        return dialog;
    }

    private class IconAdapter extends BaseAdapter
    {
        List<String> icons;

        IconAdapter(List<String> icons)
        {
            this.icons = icons;
        }

        @Override
        public String getItem(int position)
        {
            return icons.get(position);
        }

        @Override
        public int getCount()
        {
            return icons.size();
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled cells skip inflation; only the image, tint and size are set again.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.seletor_icones_item, parent, false);
            }

            ImageView iconeImageView = (ImageView) convertView.findViewById(R.id.ivIcone);
            String icon = getItem(position);

            Drawable iconDrawable = IconLoader.loadDrawable(context, "IconesTiposEventos", icon);
            iconeImageView.setImageDrawable(iconDrawable);
            // The tint goes on the image view's background, not on the icon drawable.
            UiUtils.tintDrawable(iconeImageView.getBackground(), iconColor);

            // Each cell gets a fixed 60dp height across the full column width.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    UiUtils.dpToPx(60.0F)));

            return convertView;
        }
    }
}
