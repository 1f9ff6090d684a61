/*
 * Shows one subject read from the database by the "_id" argument, with its name, teacher and
 * color, and lets the user edit or delete it. loadDiscipline runs on every resume, so edits saved
 * in EditDisciplineFragment show up when this screen comes back; if the id is empty or no record
 * matches, the screen backs out through the host activity. Editing can start from the menu or from
 * a double tap on the content area. Deletion asks for confirmation, then removes the record and
 * refreshes the event and note widgets.
 */
package app.discipline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.google.android.material.appbar.AppBarLayout;

import app.database.DisciplinaDao;
import callbacks.ActivityCallback;
import app.theme.DarkModeChecker;
import app.util.BundleMapper;
import app.util.ColorUtils;
import widget.WidgetUpdater;
import model.Subject;

public class DisciplineViewFragment extends Fragment {

    private Context context;
    private View rootView;
    private TextView nameView;
    private TextView professorView;
    private CirculoView colorView;
    /**
     * This is the loaded record. openEdit and confirmDelete both read it, so they depend on
     * loadDiscipline having found a match.
     */
    private Subject discipline;

    private void setupToolbar(String title, int color) {
        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true); //Mostrar botão voltar
        }

        AppBarLayout appBar = rootView.findViewById(R.id.appBarLayout);
        appBar.setBackgroundColor(color);

        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * getString returns null when "_id" is missing, and TextUtils.isEmpty treats null and an empty
     * string alike, so both cases close the screen.
     */
    private void loadDiscipline(Bundle bundle) {
        String disciplinaId = bundle.getString("_id");
        if(TextUtils.isEmpty(disciplinaId)) {
            ((ActivityCallback) getActivity()).handleBack();
            return;
        }

        DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
        discipline = disciplinaDao.findById(disciplinaId);

        // When findById gives null, the screen closes instead of showing fields for a record that
        // is not there.
        if(discipline == null) {
            ((ActivityCallback) getActivity()).handleBack();
            return;
        }

        //Mostrar dados na tela
        nameView.setText(discipline.getName());
        professorView.setText(discipline.getTeacherName());
        colorView.setCorDesenho(discipline.getColor());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has bound the views, so returning from the
        // editor shows the saved values.
        loadDiscipline(getArguments());
    }

    /**
     * A two-tap guard for editing: the first tap shows a toast and arms confirmPending, and a
     * second tap before the delayed reset runs opens the editor.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        private boolean confirmPending = false;

        // The Handler is created on the thread that builds this fragment, so resetRunnable runs on
        // the same thread as onClick.
        private Handler handler = new Handler();

        private Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                confirmPending = false;
            }
        };

        @Override
        public void onClick(View view) {
            if(confirmPending) {
                // Disarmed at once, so further taps within the 3000 ms window ask again.
                confirmPending = false;
                openEdit();
            } else {
                confirmPending = true;
                Toast.makeText(getActivity(), getString(R.string.toque_editar), Toast.LENGTH_SHORT).show();

                // Example: a tap at 0 ms arms the guard and a tap at 1500 ms opens the editor.
                // With no second tap, the reset at 3000 ms disarms it and the next tap only shows
                // the toast again.
                handler.postDelayed(resetRunnable, 3000);
            }
        }
    };

    public void openEdit() {
        // The whole record goes into the bundle, so the editor receives non-null arguments and
        // opens in editing mode.
        Bundle bundle = BundleMapper.bundleFromDiscipline(discipline);
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditDisciplineFragment.class.getName(), bundle);
    }

    public void confirmDelete() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.deseja_excluir));
        dialog.setNegativeButton(getString(R.string.nao), null);
        // Only the positive button deletes. The negative one passes a null listener, which just
        // dismisses the dialog.
        dialog.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
                // The event and note widgets are refreshed after the deletion, then the screen
                // closes because its record no longer exists.
                disciplinaDao.delete(discipline.getCode());

                //Atualizar os widgets se houver...
                WidgetUpdater.updateEventWidgets(context);
                //Atualizar agenda do widget
                WidgetUpdater.updateNoteWidgets(context);

                ((ActivityCallback) getActivity()).handleBack();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_excluir_editar_item, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visualiz_discip, container, false);

        this.context = getActivity();

        int primaryColor = MainActivity.getThemeColors(context).getPrimaryColor();

        // Dark mode lightens the primary color before it colors the toolbar and, darkened, the
        // status bar.
        if(DarkModeChecker.isDarkMode(context))
            primaryColor = ColorUtils.lighten(primaryColor);

        setupToolbar(context.getString(R.string.disciplina), primaryColor);

        nameView = rootView.findViewById(R.id.tvNome);
        professorView = rootView.findViewById(R.id.tvNomeProfessor);
        colorView = rootView.findViewById(R.id.cvCorDisciplina);

        View layoutConteudo = rootView.findViewById(R.id.layoutConteudo);

        // Only the content area takes the two-tap listener; the edit item in the toolbar menu
        // opens the editor in one step.
        layoutConteudo.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_editar :
                openEdit();
                return true;
            case R.id.item_excluir :
                confirmDelete();
                return true;

            case android.R.id.home: //Na Toolbar
                ((ActivityCallback) getActivity()).handleBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
