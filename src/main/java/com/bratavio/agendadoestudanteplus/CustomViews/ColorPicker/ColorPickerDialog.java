/*
 * Builds and shows a colour dialog: a preview circle above three sliders, one per red, green and
 * blue channel, each from 0 to 255. All sliders share one change listener, which rebuilds an
 * opaque colour from the three progress values and paints it into the preview. The circle is
 * therefore the only place the chosen colour lives. OK passes that circle to the caller's click
 * listener, and Cancel just closes.
 */
package com.bratavio.agendadoestudanteplus.CustomViews.ColorPicker;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.R;

/**
 * Free colour chooser: a preview circle and red, green and blue sliders. OK hands the preview
 * circle, holding the chosen colour, to the listener.
 */
public class ColorPickerDialog {

    /**
     * Tint for each slider, indexed like bars: 0 red, 1 green, 2 blue.
     */
    private static final int[] CHANNEL_COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    public static AlertDialog open(FragmentActivity activity, int initialColor, final View.OnClickListener listener) {
        final CirculoView preview = new CirculoView(activity);
        // ORing with 0xFF000000 forces full alpha, so a colour given without alpha, such as
        // 0x3498DB, still shows opaque.
        preview.setCorDesenho(initialColor | 0xFF000000);

        // 16 dp in pixels; at density 2.0 this is 32 px, and the preview is four times that tall.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4 * padding));

        final SeekBar[] bars = new SeekBar[3];
        SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads all three bars, not just the one that moved; Color.rgb always yields alpha
                // 255.
                preview.setCorDesenho(Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(activity);
            // A maximum of 255 makes each slider cover exactly one byte of its channel.
            bars[i].setMax(255);
            // Channel i of 0xRRGGBB: red at bit 16, green at 8, blue at 0.
            bars[i].setProgress((initialColor >> (16 - 8 * i)) & 0xFF);
            bars[i].setProgressTintList(ColorStateList.valueOf(CHANNEL_COLORS[i]));
            bars[i].setThumbTintList(ColorStateList.valueOf(CHANNEL_COLORS[i]));
            bars[i].setPadding(padding, padding, padding, 0);
            layout.addView(bars[i]);
        }
        // The listener reads all three bars, so it is attached only after every entry of bars
        // exists and holds its starting progress.
        for (SeekBar bar : bars) {
            bar.setOnSeekBarChangeListener(changeListener);
        }

        // The positive button passes the preview view rather than an int, so the caller reads the
        // colour from the CirculoView.
        return new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onClick(preview))
                .show();
    }
}
