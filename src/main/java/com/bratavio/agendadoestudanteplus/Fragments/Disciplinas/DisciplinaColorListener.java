package com.bratavio.agendadoestudanteplus.Fragments.Disciplinas;

import android.view.View;

import dialogs.ColorPickerDialog;

import listeners.BaseClickListener;

class DisciplinaColorListener extends BaseClickListener {
    // Listener que, na implementação abaixo, utiliza uma dialog 'color picker',
    // personalizada para seleção da cor da disciplina
    final CadEditDisciplFragment fragment;

    DisciplinaColorListener(CadEditDisciplFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private void applyColor(Integer color) {
        if (color != null) {
            fragment.corCirculo.setCorDesenho(color);
        }
    }

    @Override
    public void onViewClick(View view) {
        // The picker opens with the current colour preselected. A null result leaves the circle as
        // it was.
        new ColorPickerDialog().show(fragment.r(), fragment.corCirculo.getCorDesenho(), (newColor) -> applyColor((Integer) newColor));
    }
}
