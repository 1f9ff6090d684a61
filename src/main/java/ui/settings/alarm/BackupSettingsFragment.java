/*
 * Manages local backups of the app's data: it lists backup files, creates new ones, restores from
 * a listed file or from one picked through the system picker, exports a file to a user-chosen
 * location, and wipes all data. Restores and wipes first save an "AutoCopy" backup and stop if it
 * cannot be made. An export stores the file in pendingExportFile, launches a create-document
 * picker and finishes in onActivityResult, which routes results by request code. BackupAdapter and
 * the package-private listeners reach back into the fragment for context, rootView,
 * refreshBackupList and exportBackup. onCreateView sets context and backupList, so it must run
 * before the other members are used.
 */
package ui.settings.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.snackbar.Snackbar;

import listeners.ClickListener;
import listeners.ItemClickListener;
import app.util.AppActions;
import app.util.ColorUtils;
import app.util.PremiumManager;
import app.util.AppFiles;
import app.util.UiUtils;
import agenda.BackupManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupSettingsFragment extends Fragment {

    /**
     * Request code for the open-file picker; onActivityResult sends its result to
     * restoreFromIntent.
     */
    private final int openBackupRequestCode = 100;
    /**
     * Package-private because BackupMenuItemListener exports with it too.
     */
    final int saveBackupRequestCode = 200;
    /**
     * File waiting to be copied once the create-document picker returns; exportBackup sets it and
     * copyToSelectedFile reads it.
     */
    private File pendingExportFile;
    private ColorUtils theme;
    private ListView backupList;
    /**
     * rootView and context are package-private so DeleteBackupConfirmListener and
     * BackupMenuClickListener can reach them; both are set in onCreateView.
     */
    View rootView;
    Context context;

    private View.OnClickListener backupButtonListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // Asks for a name, creates a backup under it, then offers to export the new file as
            // well; if creation fails, an error is shown and nothing is exported.
            View backupView = LayoutInflater.from(context)
                    .inflate(R.layout.backup_textview_dialog, null);
            EditText etNomeBackup = (EditText) backupView.findViewById(R.id.etNomeBackup);
            etNomeBackup.requestFocus();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(backupView);
            builder.setTitle(context.getString(R.string.informe_nome));
            builder.setPositiveButton(context.getString(R.string.ok_maiusculo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String nome = etNomeBackup.getText().toString();
                    final File f = createBackupFile(nome);
                    if (f == null) {
                        showMessage("Error: Copy error");
                        return;
                    }
                    // The question shows the file name without its extension; Yes starts
                    // exportBackup and No just closes the dialog.
                    showConfirmDialog(String.format(
                            context.getString(R.string.backup_file_saved_pergunta_local),
                            f.getName().substring(0, f.getName().lastIndexOf("."))
                    ), new Runnable() {
                        @Override
                        public void run() {
                            exportFile(f);
                        }
                    }, null);
                }

                private void exportFile(File f) {
                    exportBackup(f, BackupSettingsFragment.this.saveBackupRequestCode);
                }

            });
            builder.setNegativeButton(R.string.cancelar, null);
            builder.create().show();
        }
    };

    private View.OnClickListener deleteAllButtonListener = new ClickListener() {

        @Override
        public void onViewClick(View v) {
            // Non-premium users are sent to the premium screen and nothing is deleted.
            if (!PremiumManager.isPremium()) {
                PremiumManager.showPremiumScreen(context);
                return;
            }
            confirmAction(context.getString(R.string.deseja_deletar_tudo), new Runnable() {
                @Override
                public void run() {
                    // A safety "AutoCopy" backup is made first, and the reset runs only if that
                    // copy exists, so a failed copy leaves all data untouched.
                    File f = createBackupFile("AutoCopy");
                    if (f == null) {
                        showMessage("Error: Delete error");
                    } else {
                        BackupManager.resetAllData(context);
                        // Two message dialogs are shown: first the saved copy's name, then the
                        // deletion notice.
                        showMessage(String.format(context.getString(R.string.copia_dados_salva), f.getName().substring(0, f.getName().lastIndexOf("."))));
                        showMessage(context.getString(R.string.dados_excluidos));
                    }
                }
            });
        }
    };

    private AdapterView.OnItemClickListener backupItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> parent, View view, int pos, long id) {
			// Tapping a listed backup asks to restore it, with no onFinish because the listed file
			// is kept.
			final File f = (File) parent.getItemAtPosition(pos);
            confirmRestore(f, null);
        }
    };

    /**
     * Exports the database under the given name and returns the new file, or null if the export
     * throws; on success it refreshes the list so the new file appears.
     */
    private File createBackupFile(String fileName) {
        File f;
        try {
            f = BackupManager.exportDatabase(context, fileName);
        } catch (Exception e) {
            return null;
        }
        refreshBackupList();
        return f;
    }

    /**
     * Rebuilds the list from the backup directory, sorted by BackupNameComparator, with a fresh
     * adapter each time; it runs after files are created or deleted and on every resume.
     */
    final void refreshBackupList() {
        List<File> files = AppFiles.listBackupFiles();
        Collections.sort(files, new BackupNameComparator());
        backupList.setAdapter(new BackupAdapter(files));
    }

    /**
     * Copies pendingExportFile into the document the user chose (data.getData()) and then shows
     * text in a snackbar; any failure shows "Error B03" and no snackbar. Returns early if the
     * fragment has no activity.
     */
    private void copyToSelectedFile(Intent data, String text) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        Uri backup = AppFiles.getFileUri(activity, pendingExportFile);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            outputStream = activity.getContentResolver().openOutputStream(data.getData());
            inputStream = activity.getContentResolver().openInputStream(backup);
            AppFiles.copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Toast.makeText(context, "Error B03", Toast.LENGTH_SHORT).show();
            return;
        }
        UiUtils.makeSnackbar(rootView, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Copies the picked document into TempBackup.std in the backup directory, because importBackup
     * takes a File, and then asks to restore from it.
     */
    private void restoreFromIntent(Intent data) {
        Uri backup = data.getData();
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(backup)) {
            // The content is read fully into memory and then written to the temp file in one call.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            AppFiles.copyStream(inputStream, outputStream);
            final File tempFile = new File(AppFiles.getBackupDirectory(), "TempBackup.std");
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(outputStream.toByteArray());
            fileOutputStream.close();
            // Once a confirmed restore finishes, whether it succeeded or failed, the temp file is
            // deleted and the list refreshed.
            confirmRestore(tempFile, new Runnable() {
                @Override
                public void run() {
                    tempFile.delete();
                    refreshBackupList();
                }
            });
        } catch (Exception e) {
            // A failure while opening, reading or writing shows "Error B02" and no restore prompt.
            Toast.makeText(context, "Error B02", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks before restoring; on Yes it saves an "AutoCopy" backup, resets all data and imports
     * file. onFinish runs on every outcome after Yes, but not when the user answers No.
     */
    private void confirmRestore(final File file, final Runnable onFinish) {
        confirmAction(context.getString(R.string.deseja_restaurar), new Runnable() {
            @Override
            public void run() {
                // Without this safety copy there is nothing to roll back to, so the restore is
                // abandoned and the data is left as it was.
                File backup = createBackupFile("AutoCopy");
                if (backup == null) {
                    showMessage("Error: Backup before restoring not created");
                    if (onFinish != null)
                        onFinish.run();
                    return;
                }
                try {
                    BackupManager.resetAllData(context);
                    BackupManager.importBackup(context, file);
                } catch (Exception e) {
                    // When the import fails the data has already been reset, so the safety copy is
                    // imported back; if that import also throws, a fatal error message is shown
                    // instead.
                    try {
                        BackupManager.importBackup(context, backup);
                        showMessage("Error: Restore error!");
                        if (onFinish != null)
                            onFinish.run();
                        return;
                    } catch (Exception e2) {
                        showMessage("Error: Fatal error");
                        if (onFinish != null)
                            onFinish.run();
                        return;
                    }
                }
                // Success shows two messages: first the safety copy's name without its extension,
                // then the restore notice.
                showMessage(String.format(context.getString(R.string.copia_dados_anteriores_criada), backup.getName().substring(0, backup.getName().lastIndexOf("."))));
                showMessage(context.getString(R.string.copia_restaurada));
                if (onFinish != null)
                    onFinish.run();
            }
        });
    }

    /**
     * Stores file in pendingExportFile and opens a create-document picker titled with the file's
     * name; the result arrives in onActivityResult under requestCode. Callers pass
     * saveBackupRequestCode so the copy step runs.
     */
    final void exportBackup(File file, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, file.getName());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pendingExportFile = file;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a Yes/No dialog that runs onConfirm only on Yes; No closes it with no action.
     */
    private void confirmAction(String message, final Runnable onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirm != null)
                    onConfirm.run();
            }
        });
        builder.setNegativeButton(R.string.nao, null);
        builder.show();
    }

    /**
     * Opens a chooser for any openable file type and shows "Error B01" if no app can handle it;
     * the result comes back under openBackupRequestCode.
     */
    private void openBackupPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, context.getString(R.string.procurar_backup)), openBackupRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Error B01", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yes runs onYes and No runs onNo; either may be null.
     */
    private void showConfirmDialog(String message, final Runnable onYes, final Runnable onNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sim, (dialog, which) -> {
            if (onYes != null)
                onYes.run();
        });
        builder.setNegativeButton(R.string.nao, (dialog, which) -> {
            if (onNo != null)
                onNo.run();
        });
        builder.show();
    }

    /**
     * Shows message in a dialog with a single OK button; several calls in a row stack several
     * dialogs.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.ok_maiusculo), null);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshing on every resume keeps the list in step with the directory; a failure
            // shows a generic error toast rather than crashing.
            refreshBackupList();
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.erro_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, and results with other request codes fall through
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == openBackupRequestCode) {
                restoreFromIntent(data);
            } else if (requestCode == saveBackupRequestCode) {
                copyToSelectedFile(data, context.getString(R.string.backup_file_saved));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_dados, container, false);
        context = getActivity();
        backupList = ((ListView) rootView.findViewById(R.id.lvListaBackups));
        backupList.setEmptyView(rootView.findViewById(R.id.listaVazia));
        theme = MainActivity.getThemeColors(context);
        rootView.findViewById(R.id.tvTituloDados).setBackgroundColor(theme.getPrimaryColor());
        rootView.findViewById(R.id.tvTituloListaBackup).setBackgroundColor(theme.getPrimaryColor());
        rootView.findViewById(R.id.btFazerBackup).setOnClickListener(backupButtonListener);
        rootView.findViewById(R.id.btExcluirDados).setOnClickListener(deleteAllButtonListener);
        backupList.setOnItemClickListener(backupItemClickListener);

        final View warningView = rootView.findViewById(R.id.aviso);
        // The warning is shown only on first creation; after recreation with saved state it keeps
        // the layout's own visibility.
        if (savedInstanceState == null)
            warningView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btContinuar)
            .setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Slides the warning down by its own height over 200 ms, then sets it to GONE
                    // so it no longer takes space.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(warningView, "translationY", warningView.getHeight());
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            warningView.setVisibility(View.GONE);
                        }
                    });
                    anim.setDuration(200).start();
                }
            });

        rootView.findViewById(R.id.btProcurarBackup).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                openBackupPicker();
            }
        });
        return rootView;
    }

    /**
     * Lists backup files, and each row shows a readable name, a share button and a popup menu; the
     * fragment field gives the row listeners access to the outer fragment.
     */
    class BackupAdapter extends BaseAdapter {

        final BackupSettingsFragment fragment = BackupSettingsFragment.this;

        private List<File> files;

        public BackupAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so rows are looked up by position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View item = LayoutInflater.from(context).inflate(R.layout.adapter_backup, parent, false);
            final File file = getItem(position);
            TextView title = (TextView) item.findViewById(R.id.tvNomeBackup);
            String name = file.getName();
            // Strips the extension at the last dot; with no dot, substring(0, -1) throws and the
            // full name is kept.
            try {
                name = name.substring(0, name.lastIndexOf("."));
            } catch (Exception e) {}
            // Underscores become spaces and the remaining dots become colons, e.g.
            // "My_copy_10.30.std" turns into "My copy 10:30".
            title.setText(name.replaceAll("_", " ").replaceAll("\\.", ":"));
            ImageView share = (ImageView) item.findViewById(R.id.imvEnviar);
            Drawable shareDrawable = share.getDrawable();
            share.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    AppActions.shareFile(getActivity(), file);
                }
            });
            UiUtils.tintDrawable(shareDrawable, theme.getPrimaryColor());
            ImageView menuPopup = (ImageView) item.findViewById(R.id.imvMenuPopup);
            // Each row gets its own menu listener, which holds this adapter and the row's file.
            menuPopup.setOnClickListener(new BackupMenuClickListener(this, file));
            return item;
        }
    }

    /**
     * Puts names that start with a digit first, then orders each group in descending lexicographic
     * order.
     */
    private class BackupNameComparator implements Comparator<File> {
        @Override
        public int compare(File file, File file2) {
            try {
                // An empty name makes substring(0, 1) throw, and the catch then reports the pair
                // as equal.
                final String name1 = file.getName().substring(0, 1);
                final String name2 = file2.getName().substring(0, 1);
                boolean digitsOnly1 = TextUtils.isDigitsOnly(name1);
                boolean digitsOnly2 = TextUtils.isDigitsOnly(name2);
                // Nomes iniciados por dígito vão em top
                if (digitsOnly1 && !digitsOnly2)
                    return -1;
                if (!digitsOnly1 && digitsOnly2)
                    return 1;
                // The arguments are swapped for descending order: comparing "a.std" with "b.std"
                // gives "b.std".compareTo("a.std") > 0, so "b.std" comes first.
                return file2.getName().compareTo(file.getName());
            } catch (Exception e) {}
            return 0;
        }
    }

}
