/*
 * When the user answers Yes in the delete dialog, deletes the row's file, rebuilds the fragment's
 * list and shows a snackbar, reaching the fragment through the menu and click listeners.
 */
package ui.settings.alarm;

import android.content.DialogInterface;

import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.snackbar.Snackbar;

import app.util.UiUtils;

class DeleteBackupConfirmListener implements DialogInterface.OnClickListener {

    final BackupMenuItemListener menuItemListener;

    DeleteBackupConfirmListener(BackupMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menuItemListener.clickListener.file.delete();
        // Refreshing drops the deleted file's row from the list.
        menuItemListener.clickListener.adapter.fragment.refreshBackupList();
        UiUtils.makeSnackbar(menuItemListener.clickListener.adapter.fragment.rootView, menuItemListener.clickListener.adapter.fragment.context.getString(R.string.backup_arquivo_excluido), Snackbar.LENGTH_LONG).show();
    }
}
