package com.bratavio.agendadoestudanteplus.Fragments.Diversos;

import android.view.View;

import dialogs.ColorPickerDialog;

class TipoEventoColorListener implements View.OnClickListener {
    final CadEditTipoEventoFragment fragment;

    TipoEventoColorListener(CadEditTipoEventoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null means no colour was chosen. The colour read back from the circle is passed on so the
     * icon background gets the same tint.
     */
    private void applyColor(Integer color) {
        if (color != null) {
            fragment.corCirculo.setCorDesenho(color);
            fragment.applyColor(fragment.corCirculo.getCorDesenho());
        }
    }

    @Override
    public void onClick(View view) {
        int cor = fragment.corCirculo.getCorDesenho();
        new ColorPickerDialog().show(fragment.r(), cor, (novaCor) -> applyColor((Integer) novaCor));
    }
}
