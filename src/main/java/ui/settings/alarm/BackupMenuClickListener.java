/*
 * Opens a popup menu on a backup row's menu icon, with delete as item 0 and copy as item 1. It
 * hands the chosen item to BackupMenuItemListener, which reads the file and adapter kept here.
 */
package ui.settings.alarm;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.bratavio.agendadoestudanteplus.R;

import listeners.ClickListener;

import java.io.File;

class BackupMenuClickListener extends ClickListener {

    /**
     * The backup file this row stands for; BackupMenuItemListener and DeleteBackupConfirmListener
     * both read it.
     */
    final File file;
    final BackupSettingsFragment.BackupAdapter adapter;

    BackupMenuClickListener(BackupSettingsFragment.BackupAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onViewClick(View v) {
        PopupMenu menuPopup = new PopupMenu(adapter.fragment.context, v);
        menuPopup.getMenu().add(0, 0, 0, R.string.excluir_arquivo); // Delete
        menuPopup.getMenu().add(0, 1, 1, R.string.copiar_arquivo); // Copy
        menuPopup.setOnMenuItemClickListener(new BackupMenuItemListener(this));
        menuPopup.show();
    }

}
