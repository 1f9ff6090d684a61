/*
 * Displays a stored grade and hands it off for editing or deletion. bindNota fills the text views
 * found in onCreateView, which the fragment lifecycle runs before onResume, so a return to this
 * screen, for example from the edit screen, shows what the DAOs now hold. Editing opens
 * NotaEditFragment in a container activity with a bundle built by BundleMapper. Deleting removes
 * the record by code after a confirmation dialog and then leaves through the host's
 * ActivityCallback.
 */
package app.ui.notas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;

import app.database.DisciplinaDao;
import app.database.NotaDao;
import app.util.BundleMapper;
import app.util.ColorUtils;

import model.Grade;
import model.Subject;

import callbacks.ActivityCallback;

import app.theme.DarkModeChecker;

/**
 * Read-only view of one grade. It is loaded by the "_id" and "Disciplina" arguments on every onResume
 * call and offers edit and delete.
 */
public class NotaViewFragment extends Fragment {
    private Context context;
    private View rootView;

    private TextView disciplinaView;
    private TextView notaView;
    private TextView pesoView;
    private TextView tituloView;
    private TextView descricaoView;

    /**
     * The grade from the last bindNota call, with its subject attached; edit and delete both work
     * on this object.
     */
    private Grade nota;

    /**
     * Editing by tap needs two taps within 3000 ms. The first tap sets cliked and shows a hint
     * toast, and the second calls editNota. A delayed Runnable clears the flag, so a second tap at
     * 3.5 s only shows the hint again.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        private boolean cliked = false;
        private Handler handler = new Handler();
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cliked = false;
            }
        };
        @Override
        public void onClick(View v) {
            if(cliked){
                editNota();
            }else{
                cliked = true;
                Toast.makeText(getActivity(), getString(R.string.toque_editar), Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 3000);
            }
        }
    };

    /**
     * Same toolbar setup as the edit screen: an action bar with an up arrow, the app bar in the
     * given color and the status bar in a darkened shade.
     */
    private void configureToolbar(String title, int color) {
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Configurando cores da toolbar.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * Reads the grade and its subject by id from two separate DAOs and attaches the subject before
     * display, so the bundle needs both the "_id" and "Disciplina" keys.
     */
    private void bindNota(Bundle bundle){
        NotaDao dao = new NotaDao(getActivity());
        nota = dao.findById(bundle.getString("_id"));

        DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
        Subject subject = disciplinaDao.findById(bundle.getString("Disciplina"));
        nota.setSubject(subject);

        disciplinaView.setText(nota.getSubject().getName());                     //Texto
        notaView.setText(String.valueOf(nota.getValue()));                       //Float
        float peso = nota.getWeight();
        // A weight of 0 hides the whole weight container. The else branch shows it again because a
        // rebind can follow an edit that added a weight.
        if(peso ==0){
            rootView.findViewById(R.id.containerPeso).setVisibility(View.GONE);  //int visibility.
        }else{
            rootView.findViewById(R.id.containerPeso).setVisibility(View.VISIBLE);
            pesoView.setText(String.valueOf(peso));                              //Float
        }

        tituloView.setText(nota.getTitle());                                     //Texto
        descricaoView.setText(nota.getDescription());                            //Texto
    }

    /**
     * Packs the current grade with BundleMapper. The edit screen reads it back with
     * gradeFromBundle and enters edit mode only if that bundle contains a "Disciplina" key.
     */
    public void editNota(){
        Bundle bundle = BundleMapper.bundleFromGrade(nota);
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), NotaEditFragment.class.getName(),bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // These are the arguments the list screen builds with "_id" and "Disciplina"; they must
        // not be null, because bindNota reads from them directly.
        Bundle bundle = getArguments();
        // Rebinding on every onResume call reads both records from the DAOs again.
        bindNota(bundle);
    }

    /**
     * Deletes only after the yes button is pressed; the no button just dismisses the dialog. The
     * delete uses the grade's code and then returns through the host's ActivityCallback.
     */
    public void confirmDelete() {
        AlertDialog.Builder confirmAlertDialog = new AlertDialog.Builder(getActivity());
        confirmAlertDialog.setIcon(R.drawable.ic_imb_apagar);
        confirmAlertDialog.setMessage(getString(R.string.deseja_excluir));
        confirmAlertDialog.setNegativeButton(getString(R.string.nao), null);
        confirmAlertDialog.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new NotaDao(getActivity()).delete(nota.getCode());

                ActivityCallback activityCallback = (ActivityCallback) getActivity();
                activityCallback.handleBack();
            }
        });
        confirmAlertDialog.show();
    }

    /*--------------------- MENU -----------------------*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the edit and delete items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_excluir_editar_item, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_visualiz_nota, container, false);
        context = getActivity();

        //Pegando a cor do tema e definindo a cor da status bar
        int colorPrimary = MainActivity.getThemeColors(context).getPrimaryColor();

        //Configurando a cor da status bar de acordo com o modo escuro ou não
        int colorStatus = DarkModeChecker.isDarkMode(context)
                ? ColorUtils.lighten(colorPrimary)
                : colorPrimary;

        //Configurando cores da toolbar.
        configureToolbar(getString(R.string.nota), colorStatus);

        //Referência para os textos da nota.
        disciplinaView = rootView.findViewById(R.id.tvDisciplina);
        notaView = rootView.findViewById(R.id.tvNota);
        pesoView = rootView.findViewById(R.id.tvPeso);
        tituloView = rootView.findViewById(R.id.tvTitulo);
        descricaoView = rootView.findViewById(R.id.tvDescricao);

        //Recuperando a referência para as views de quem receberão o clique duplo.
        View respondeDoisClicks = rootView.findViewById(R.id.viewsTwoClick);
        // One listener on this container makes its whole area respond to the two-tap edit gesture.
        respondeDoisClicks.setOnClickListener(editClickListener); //Ouvinte de clique duplo para vários elementos.

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back, edit opens the edit screen at once without the two-tap
        // gesture, and delete asks for confirmation first.
        switch (item.getItemId()){
            case android.R.id.home:
                ActivityCallback activityCallback = (ActivityCallback) getActivity();
                activityCallback.handleBack();
                return true;
            case R.id.item_editar:
                editNota();
                return true;
            case R.id.item_excluir:
                confirmDelete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
