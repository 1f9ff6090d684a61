/*
 * Opens a type's action menu when its row is tapped. It holds the fragment and the row's type,
 * which the menu and confirm listeners reach through this object.
 */
package app.settings.colors;

import android.app.AlertDialog;
import android.view.View;

import androidx.annotation.NonNull;

import com.bratavio.agendadoestudanteplus.R;

import model.EventType;

class TypeItemClickListener implements View.OnClickListener
{

    final ColorSettingsFragment fragment;
    final EventType eventType;



    TypeItemClickListener(@NonNull ColorSettingsFragment fragment, @NonNull EventType eventType)
    {
        this.fragment = fragment;
        this.eventType = eventType;
    }

    @Override
    public void onClick(View v)
    {
        // The order of these labels is the contract with TypeMenuListener, which dispatches on
        // index: 0 edit, 1 remove, 2 up, 3 down.
        String[] menuOpcoes =
                {
                        this.fragment.context.getString(R.string.editar),
                        this.fragment.context.getString(R.string.remover),
                        this.fragment.context.getString(R.string.subir_tipo_evento),
                        this.fragment.context.getString(R.string.descer_tipo_evento)
                };
        new AlertDialog.Builder(this.fragment.context)
                .setItems(menuOpcoes, new TypeMenuListener(this))
                .show();
    }
}
