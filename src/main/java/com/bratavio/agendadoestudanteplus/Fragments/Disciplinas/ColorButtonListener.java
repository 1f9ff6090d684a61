/*
 * Opens a color picker preset to the fragment's current circle color when the button is clicked,
 * then paints the chosen color onto that same circle.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Disciplinas;

import android.view.View;

import listeners.BaseClickListener;

import dialogs.ColorPickerDialog;

/**
 * Listener do botão de cor da disciplina. Abre o seletor de cores e aplica a cor escolhida.
 */
class ColorButtonListener extends BaseClickListener
{

    /**
     * Shared with the fragment so the picker reads and updates its colorCircle.
     */
    final CadEditDisciplFragment fragment;

    ColorButtonListener(CadEditDisciplFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleClick(View v)
    {
        new ColorPickerDialog()
                .show(
                        fragment.q(),
                        fragment.colorCircle.getCorDesenho(),
                        color -> applyColor((Integer) color)
                );

    }

    private void applyColor(Integer color)
    {
        // A null result leaves the circle's color unchanged.
        if (color != null)
        {
            fragment.colorCircle.setCorDesenho(color);
        }
    }

}
