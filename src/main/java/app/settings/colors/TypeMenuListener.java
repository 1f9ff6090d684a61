/*
 * Carries out the action picked from a type's menu, by index: edit opens the editor, remove asks
 * for confirmation first, and up and down swap order with the neighbour and then rebuild the list.
 */
package app.settings.colors;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.snackbar.Snackbar;

import app.util.UiUtils;

class TypeMenuListener implements DialogInterface.OnClickListener
{

    TypeMenuListener(@NonNull TypeItemClickListener itemListener)
    {
        this.itemListener = itemListener;
    }

    final TypeItemClickListener itemListener;


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case 0:
                itemListener.fragment.openTypeEditor(itemListener.eventType);
                break;


            case 1:
                // Removal is offered only while more than two types are visible, so at least two
                // remain; otherwise a snackbar explains the minimum.
                if (itemListener.fragment.countActiveTypes() > 2)
                {
                    String message = itemListener.fragment.context.getString(R.string.mensagem_remover_tipo_evento);
                    new AlertDialog.Builder(itemListener.fragment.context)
                            .setMessage(message)
                            .setPositiveButton(R.string.sim, new RemoveConfirmListener(this))
                            .setNegativeButton(R.string.cancelar, null)
                            .show();
                }
                else
                {
                    String message = itemListener.fragment.context.getString(R.string.mensagem_minimo_itens);
                    UiUtils.makeSnackbar(itemListener.fragment.rootView, message, Snackbar.LENGTH_LONG)
                            .show();
                }
                break;


            case 2:
                // Up means a lower order value. At the top no type has order -1, so nothing swaps,
                // though reloadTypes still marks the screen changed.
                itemListener.fragment.swapTypeOrder(itemListener.eventType, -1);
                itemListener.fragment.reloadTypes();
                break;


            case 3:
                // Down swaps with the next order; from the last visible type no visible neighbour
                // matches.
                itemListener.fragment.swapTypeOrder(itemListener.eventType, 1);
                itemListener.fragment.reloadTypes();
                break;
        }
    }
}
