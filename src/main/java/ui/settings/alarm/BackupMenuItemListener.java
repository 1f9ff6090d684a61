/*
 * Acts on the chosen backup-row menu item: item 0 asks for confirmation and deletes the row's file
 * through DeleteBackupConfirmListener, and item 1 starts the fragment's save-as flow for that
 * file.
 */
package ui.settings.alarm;

import android.app.AlertDialog;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.bratavio.agendadoestudanteplus.R;

class BackupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final BackupMenuClickListener clickListener;

    BackupMenuItemListener(BackupMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();
        // These ids match the ones BackupMenuClickListener gave its menu entries; choosing No in
        // the dialog does nothing.
        if (id == 0)
            new AlertDialog.Builder(clickListener.adapter.fragment.getActivity())
                    .setMessage(clickListener.adapter.fragment.getString(R.string.deseja_excluir))
                    .setNegativeButton(clickListener.adapter.fragment.getString(R.string.nao), null)
                    .setPositiveButton(clickListener.adapter.fragment.getString(R.string.sim), new DeleteBackupConfirmListener(this)).show();
        // saveBackupRequestCode routes the picker result to the copy step.
        if (id == 1)
            clickListener.adapter.fragment.exportBackup(clickListener.file, clickListener.adapter.fragment.saveBackupRequestCode);
        // Always reports the click as handled, whatever the id.
        return true;
    }
}
