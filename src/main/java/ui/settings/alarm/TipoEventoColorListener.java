/*
 * Opens a color picker seeded with the fragment's current circle color; on a non-null choice it
 * sets the circle and then passes the circle's resulting color to the fragment's applyColor.
 */
package ui.settings.alarm;

import android.view.View;

import app.settings.colors.ColorPickerDialogFragment;

class TipoEventoColorListener implements View.OnClickListener {
    final EditEventTypeFragment fragment;

    TipoEventoColorListener(EditEventTypeFragment fragment) {
        this.fragment = fragment;
    }

    private void applyColor(Integer color) {
        if (color != null) {
            fragment.corCirculo.setCorDesenho(color);
            fragment.applyColor(fragment.corCirculo.getCorDesenho());
        }
    }

    @Override
    public void onClick(View view) {
        int cor = fragment.corCirculo.getCorDesenho();
        new ColorPickerDialogFragment().show(fragment.requireActivity(), cor, (novaCor) -> applyColor(novaCor));
    }
}
