/*
 * Shows a form that creates or edits one grade and writes it through the note DAO. onCreateView
 * binds the inputs and sets edit mode from whether the arguments hold a "Disciplina" key. It then
 * fills the grade from saved state, from the arguments bundle, or as a new empty object. Picking a
 * subject goes through a selection dialog that sets selectedDisciplina. On save, validateFields
 * copies the inputs into that same grade and marks missing required fields in red; only a valid
 * grade is inserted or updated before the host activity is asked to go back.
 */
package app.ui.notas;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.database.DisciplinaDao;
import app.database.NotaDao;
import app.util.BundleMapper;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.FormValidator;
import app.util.SelectionDialog;
import app.util.UiUtils;

import listeners.ClickListener;

import model.Grade;
import model.Subject;

import callbacks.ActivityCallback;

import app.theme.DarkModeChecker;

import java.util.List;

public class NotaEditFragment extends Fragment {
    private Context context;
    private View rootView;

    private TextView disciplinaLabel;
    private EditText disciplinaInput;
    private TextView notaLabel;
    private EditText notaInput;
    private TextView pesoLabel;
    private EditText pesoInput;
    private EditText tituloInput;
    private EditText descricaoInput;

    /**
     * True when the arguments carry a "Disciplina" key. It selects update over insert and makes
     * the subject input unclickable and gray.
     */
    private boolean isEditing;
    /**
     * The grade being created or edited. validateFields writes the form into this same object, so
     * a failed validation still leaves the parsed values in it.
     */
    private Grade nota;

    /**
     * All subjects read from the DAO and offered in the selection dialog. The list is read in
     * onCreateView and read again after each pick.
     */
    private List<Subject> disciplinas;
    /**
     * The subject chosen in the dialog or taken from the edited grade. It is put on the grade only
     * when the subject input's text passes validation.
     */
    private Subject selectedDisciplina;

    /**
     * Makes this layout's toolbar the activity's action bar with an up arrow, paints the app bar
     * with the given color and the status bar with ColorUtils.darken of it. rootView must already
     * be inflated, and the host must be an AppCompatActivity.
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
     * Puts the subject name into the subject input. Validation later checks this displayed text,
     * not selectedDisciplina itself.
     */
    private void showDisciplina(Subject subject) {
        disciplinaInput.setText(getDisciplinaName(subject));
    }

    private CharSequence getDisciplinaName(Subject subject){
        return subject.getName();
    }

    /**
     * Replaces the subject list with a fresh DAO read, using the hosting activity as context.
     */
    private void loadDisciplinas(){
        DisciplinaDao dao = new DisciplinaDao(getActivity());
        disciplinas = dao.findAll();
    }

    //Preenche a nota com todos os campos e retorna se todos os campos obrigatórios foram preenchidos.
    private boolean validateFields(){
        // Color used to reset labels that an earlier failed attempt turned red.
        int corClara = context.getResources().getColor(R.color.material_primary_text);
        boolean isValid = true;
        nota.setDescription(descricaoInput.getText().toString());
        nota.setTitle(tituloInput.getText().toString());

        //Tratando o peso.
        try{
            // A blank or non-numeric weight becomes 0, which the list and view screens treat as no
            // weight, so the weight never rejects the form. For example, "" makes parseFloat throw
            // and the weight becomes 0f.
            nota.setWeight(Float.parseFloat(pesoInput.getText().toString()));
        }catch (Exception e){
            nota.setWeight(0f);
        }

        //Tratando a nota.
        try{
            // The grade value is required. A parse failure, for example on "" or "abc", sets
            // isValid to false, focuses the input and turns its label red.
            nota.setValue(Float.parseFloat(notaInput.getText().toString()));
            notaLabel.setTextColor(corClara);
        }catch (Exception e){
            isValid = false;
            notaInput.requestFocus();
            notaLabel.setTextColor(Color.RED);
        }

        //Verificando se a disciplina foi preenchida.
        if(!FormValidator.isValid(disciplinaInput.getText().toString())){
            isValid = false;
            disciplinaLabel.setTextColor(Color.RED);
        }else{
            // The subject is assigned only in this branch, so an invalid form leaves the grade's
            // previous subject in place.
            disciplinaLabel.setTextColor(corClara);
            nota.setSubject(selectedDisciplina);
        }

        // Both checks always run, so every missing required field is highlighted in a single pass.
        return isValid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the chosen subject and the grade under their class names as keys. onCreateView
        // reads the same keys back when savedInstanceState is not null.
        outState.putSerializable(Subject.class.getName(), selectedDisciplina);
        outState.putSerializable(Grade.class.getName(), nota);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the selection dialog over the current subject list. The callback reloads the list from
     * the DAO, stores the picked subject and shows its name.
     */
    public void onDisciplinaClick(View view) {
        SelectionDialog.show(getActivity(), disciplinas,true, new Callback<Subject>() {
            @Override
            public void onResult(Subject disciplinaSelected) {
                loadDisciplinas();
                selectedDisciplina = disciplinaSelected;
                showDisciplina(selectedDisciplina);
            }
        });
    }

    /**
     * Writes the grade only when validateFields passes, with update in edit mode and insert
     * otherwise, then asks the host, which must implement ActivityCallback, to go back. On failure
     * a snackbar asks the user to fill the highlighted fields and the screen stays open.
     */
    public void saveNota() {
        if (validateFields()) {
            NotaDao dao = new NotaDao(getActivity());

            if (isEditing) {
                dao.update(nota);
            }else{
                dao.insert(nota);
            }

            ActivityCallback activityCallback = (ActivityCallback) getActivity();
            activityCallback.handleBack();
        }else{
            UiUtils.makeSnackbar(rootView, getString(R.string.preencher_campos_destacados), Snackbar.LENGTH_LONG).show();
        }
    }

    /*--------------------- MENU -----------------------*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save item that onOptionsItemSelected handles. It appears because
        // configureToolbar calls setHasOptionsMenu.
        inflater.inflate(R.menu.menu_salvar_item, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cad_edit_notas, container, false);
        // The activity serves as context, and validateFields later uses it to read colors.
        context = getActivity();

        int colorPrimary = MainActivity.getThemeColors(context).getPrimaryColor();

        // Subjects are loaded before the form is used, so the dialog already has a list on the
        // first click.
        loadDisciplinas();

        disciplinaLabel = rootView.findViewById(R.id.tvDisciplina);
        disciplinaInput = rootView.findViewById(R.id.etDisciplina);
        notaLabel = rootView.findViewById(R.id.tvNota);
        notaInput = rootView.findViewById(R.id.etNota);
        pesoLabel = rootView.findViewById(R.id.tvPeso);
        pesoInput = rootView.findViewById(R.id.etPeso);
        tituloInput = rootView.findViewById(R.id.etTitulo);
        descricaoInput = rootView.findViewById(R.id.etDescricao);

        disciplinaInput.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onDisciplinaClick(v);
            }
        });

        String title;
        Bundle bundle = getArguments();
        // Edit mode depends only on whether the "Disciplina" key is present, not on its value.
        isEditing = bundle != null && bundle.containsKey("Disciplina");

        if (isEditing) {
            // This must come after setOnClickListener above, because setting a click listener
            // makes the view clickable again. In edit mode the subject cannot be changed, also
            // after a restore.
            disciplinaInput.setClickable(false);
            disciplinaInput.setTextColor(Color.GRAY);
        }

        //Se existir estado salvo, o objeto deve ser mantido.
        if (savedInstanceState != null) {
            // Restored state takes priority over the arguments bundle, and this branch does not
            // refill the inputs.
            selectedDisciplina = (Subject) savedInstanceState.getSerializable(Subject.class.getName());
            nota = (Grade) savedInstanceState.getSerializable(Grade.class.getName());
        } else {
            //Depois testando se vem da edição ou adição
            if (isEditing) {
                // In edit mode BundleMapper rebuilds the grade from the arguments, and the grade's
                // own subject becomes the selection.
                nota = BundleMapper.gradeFromBundle(bundle); //Nota do bundle
                selectedDisciplina = nota.getSubject();

                //Preenchendo os campos respectivos.
                notaInput.setText(String.valueOf(nota.getValue()));
                // A weight of 0 leaves the weight input empty. This matches validateFields, which
                // turns an empty weight back into 0.
                float peso = nota.getWeight();
                if (peso != 0) {
                    pesoInput.setText(String.valueOf(peso));
                }
                tituloInput.setText(nota.getTitle());
                descricaoInput.setText(nota.getDescription());

                showDisciplina(selectedDisciplina);
            } else { //Criando uma nota vazia
                // A new empty grade whose fields are set only when validateFields runs.
                nota = new Grade();
            }
        }

        title = getString(isEditing ? R.string.nota : R.string.nova_nota);

        //Colorindo divisores
        UiUtils.colorDividers(context, rootView, colorPrimary);

        // In dark mode the bars use a lighter primary color, and configureToolbar darkens that
        // value again for the status bar.
        int colorStatus = DarkModeChecker.isDarkMode(context)
                ? ColorUtils.lighten(colorPrimary)
                : colorPrimary;

        configureToolbar(title, colorStatus);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs saveNota, the home arrow goes back through the host's ActivityCallback without
        // saving, and any other item goes to the superclass.
        switch (item.getItemId()){
            case R.id.item_salvar:
                saveNota();
                return true;
            case android.R.id.home:
                ActivityCallback activityCallback = (ActivityCallback) getActivity();
                activityCallback.handleBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the form's view is torn down, after the superclass
        // handling.
        UiUtils.hideKeyboard(getActivity());
    }
}
