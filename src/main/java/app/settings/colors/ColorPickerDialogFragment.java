/*
 * Shows a dialog that lays out a list of colour strings as rows of tappable circles. A tapped
 * circle view goes to a listener that the caller supplies, and the dialog then dismisses itself.
 * Callers must call configure, and usually setSelectedColor, before showing it, because
 * onCreateView builds the grid from those fields. A separate button opens a full custom colour
 * picker for premium users and gives it the same listener. The dialog removes any earlier copy
 * under its tag before showing and closes itself when paused.
 */
package app.settings.colors;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.CustomViews.ColorPicker.ColorPickerDialog;
import com.bratavio.agendadoestudanteplus.R;

import app.util.Callback;
import app.util.PremiumManager;
import app.util.UiUtils;

import listeners.ClickListener;

import model.ColorOptions;

public class ColorPickerDialogFragment extends DialogFragment
{
    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Errors thrown while showing are caught and printed rather than crashing the caller.
        try
        {
            DialogFragment dialogFragment = (DialogFragment) manager.findFragmentByTag(tag);
            // An earlier dialog under the same tag is removed first, so repeated taps do not stack
            // two copies; commitAllowingStateLoss lets the removal go through even after the host
            // has saved its state.
            if (dialogFragment != null)
                manager.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Shows the preset grid for callers that want the colour itself.
     */
    public void show(FragmentActivity activity, int initialColor, final Callback<Integer> callback)
    {
        setSelectedColor(initialColor);
        // Five columns; the callback gets the drawn colour read from the tapped CirculoView.
        configure(activity, 5, ColorOptions.COLORS, v -> callback.onResult(((CirculoView) v).getCorDesenho()));
        show(activity.getSupportFragmentManager(), "SeletorCoresDialogFragment");
    }

    private final int itemSizeDp = 50;    // tamanho dos itens em dp
    private Context context;
    private String[] colors;
    private int columns;
    /**
     * Starting colour handed to the custom picker; no circle in the grid is marked with it.
     */
    private int selectedColor;
    /**
     * Receives the tapped CirculoView, both from grid circles and from the custom picker.
     */
    private View.OnClickListener colorListener;

    public void setSelectedColor(int selectedColor)
    {
        this.selectedColor = selectedColor;
    }

    /**
     * Must run before the dialog is shown, since buildColorGrid and the custom-colour button read
     * these fields.
     */
    public void configure(Context context, int columns, String[] colors, View.OnClickListener colorListener)
    {
        this.context = context;
        this.columns = columns;
        this.colors = colors;
        this.colorListener = colorListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Style 0 keeps the default theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void buildColorGrid(View rootView)
    {
        // A zero column count means configure was not called; returning here also avoids dividing
        // by zero below.
        if (this.columns == 0)
            return;

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.container_cores);

        int colorsTotal = this.colors.length;
        // Rows round up so a partial last row still appears: 12 colours in 5 columns give
        // ceil(2.4) = 3 rows, and the last row holds 2 circles.
        int rowTotal = (int) Math.ceil((float) colorsTotal / (float) this.columns);

        for (int i = 0; i < rowTotal; i++)
        {
            LinearLayout rowLayout = new LinearLayout(this.context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each row is at least as wide as a full row, so a short last row keeps the same
            // width.
            rowLayout.setMinimumWidth(columns * UiUtils.dpToPx(itemSizeDp));

            for (int j = 0, position; j < this.columns; j++)
            {
                // position is the flat index into colors; slots past the end of the array stay
                // empty.
                if ((position = (i * this.columns) + j) < colorsTotal)
                {
                    CirculoView colorView = new CirculoView(this.context);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(UiUtils.dpToPx(itemSizeDp), UiUtils.dpToPx(itemSizeDp));
                    colorView.setLayoutParams(layoutParams);

                    int padding = UiUtils.dpToPx(1.0F);

                    colorView.setPadding(padding, padding, padding, padding);

                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so every entry must be a valid colour string.
                    colorView.setCorDesenho(Color.parseColor(this.colors[(i * this.columns) + j]));

                    colorView.setOnClickListener(new ClickListener()
                    {
                        @Override
                        public void onViewClick(View v)
                        {
                            // The listener runs before dismiss, while the dialog is still
                            // attached.
                            ColorPickerDialogFragment.this.colorListener.onClick(v);
                            ColorPickerDialogFragment.this.dismiss();
                        }
                    });

                    rowLayout.addView(colorView);
                }
            }
            linearLayout.addView(rowLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.subir_descer_animations;

        final View rootView = inflater.inflate(R.layout.dialog_seletor_cores, null);

        buildColorGrid(rootView);

        rootView.findViewById(R.id.coresPersonalizadas).setOnClickListener(new ClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                if (!PremiumManager.isPremium())
                {
                    PremiumManager.showPremiumOffer(context);
                    return;
                }
                // The custom picker reports to the same listener as a grid tap; this dialog closes
                // once the picker opens.
                ColorPickerDialog.open(getActivity(), selectedColor, colorListener);
                ColorPickerDialogFragment.this.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onPause()
    {
        // Dismissing on pause keeps the dialog from staying up after the host leaves the
        // foreground.
        dismiss();
        super.onPause();
    }
}
