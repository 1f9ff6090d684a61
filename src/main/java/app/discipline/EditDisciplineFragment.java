/*
 * A form for creating a subject or editing an existing one: a non-null arguments bundle is turned
 * into a Subject and sets editing mode, otherwise a blank Subject is created. The color circle
 * opens a picker dialog, and the chosen color is written back into the circle. On save,
 * validateForm copies the form fields into the Subject and checks the name. A valid record is then
 * updated or inserted through DisciplinaDao, the screen closes through the host activity, and an
 * optional callback receives the saved Subject.
 */
package app.discipline;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import app.database.DisciplinaDao;
import listeners.ClickListener;
import callbacks.ActivityCallback;
import app.settings.colors.ColorPickerDialogFragment;
import app.theme.DarkModeChecker;
import app.util.BundleMapper;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.FormValidator;
import app.util.UiUtils;
import widget.WidgetUpdater;
import model.ColorOptions;
import model.Subject;

public class EditDisciplineFragment extends Fragment {

    private Context context;
    private View rootView;
    private EditText nameInput;
    private EditText professorInput;
    private TextView nameLabel;
    private CirculoView colorView;
    private Subject discipline;
    /**
     * True only when arguments were given; it chooses between update and insert in save and picks
     * the toolbar title.
     */
    private boolean isEditing;
    /**
     * Optional and set through setCallback before save runs; when it is null, nobody is notified.
     */
    Callback<Subject> callback;

    private View.OnClickListener colorClickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ColorPickerDialogFragment colorPickerDialogFragment = (ColorPickerDialogFragment) fm.findFragmentByTag("SeletorCoresDialogFragment");

            // Any picker already registered under the tag is removed, so the old one is dropped
            // before a new one is shown under the same tag.
            if (colorPickerDialogFragment != null) {
                fm.beginTransaction().remove(colorPickerDialogFragment).commit();
            }
            colorPickerDialogFragment = new ColorPickerDialogFragment();
            // The picker starts on the circle's current color, and the color of the circle tapped
            // in the picker is copied back into colorView.
            colorPickerDialogFragment.setSelectedColor(colorView.getCorDesenho());
            colorPickerDialogFragment.configure(getActivity(), 5, ColorOptions.COLORS, new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    colorView.setCorDesenho(((CirculoView) view).getCorDesenho());
                }
            });
            colorPickerDialogFragment.show(fm, "SeletorCoresDialogFragment");
        }
    };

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
     * The inputs are written into discipline before the check, so the record holds the typed
     * values even when validation fails. Only the name is checked; a failing name gets focus and a
     * red label.
     */
    private boolean validateForm() {
        discipline.setName(nameInput.getText().toString());
        discipline.setColor(colorView.getCorDesenho());
        discipline.setTeacherName(professorInput.getText().toString());

        boolean isValid = true;

        if (!FormValidator.isValid(discipline.getName())) {
            nameInput.requestFocus();
            isValid = false;
            nameLabel.setTextColor(Color.RED);
        }

        return isValid;
    }

    public void save() {
        if (validateForm()) {
            DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
            // An update keeps the existing code, and only this branch refreshes the event and note
            // widgets.
            if(isEditing) {
                disciplinaDao.update(discipline);
                //Atualizar os widgets se houver...
                WidgetUpdater.updateEventWidgets(context);
                //Atualizar agenda do widget
                WidgetUpdater.updateNoteWidgets(context);
            } else {
                // insert returns the new row id, which is stored as the code string, so id 7
                // becomes code "7" and the callback gets a record with its code set.
                long id = disciplinaDao.insert(discipline);
                discipline.setCode(String.valueOf(id));
            }
            ((ActivityCallback) getActivity()).handleBack();
            // The screen is closed before the callback runs, so the callback receives the saved
            // Subject after navigation back has been requested.
            if(callback!=null) {
                callback.onResult(discipline);
            }
        } else {
            // Invalid input keeps the screen open and shows a long snackbar asking the user to
            // fill the highlighted fields.
            UiUtils.makeSnackbar(rootView, getString(R.string.preencher_campos_destacados), Snackbar.LENGTH_LONG).show();
        }
    }

    public void setCallback(Callback<Subject> callback) {
        this.callback = callback;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_salvar_item, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cad_edit_discipl, container, false);

        this.context = getActivity();

        int primaryColor = MainActivity.getThemeColors(context).getPrimaryColor();

        if(DarkModeChecker.isDarkMode(context)) {
            primaryColor = ColorUtils.lighten(primaryColor);
        }

        nameLabel = rootView.findViewById(R.id.tvNomeDisciplina);
        nameInput = rootView.findViewById(R.id.etNomeDisciplina);
        professorInput = rootView.findViewById(R.id.etNomeProfessor);
        colorView = rootView.findViewById(R.id.cvCorDisciplina);

        // This is the default color for a new subject; an editing bundle overwrites it below with
        // the stored color.
        colorView.setCorDesenho(Color.parseColor("#3498DB"));
        nameInput.requestFocus();
        colorView.setOnClickListener(colorClickListener);
        //Recuperar argumentos (caso seja edição)
        Bundle bundle = getArguments();
        if (bundle != null) { //Se tiver dados
            // Any non-null bundle counts as editing, so callers must pass null to create a record,
            // as the list's add button does.
            discipline = BundleMapper.disciplineFromBundle(bundle);
            nameInput.setText(discipline.getName());
            professorInput.setText(discipline.getTeacherName());
            colorView.setCorDesenho(discipline.getColor());
            isEditing = true;
        } else {
            discipline = new Subject();
        }

        String title = isEditing ? getString(R.string.disciplina) : getString(R.string.nova_disciplina);

        // The dividers use the same, possibly lightened, primary color as the toolbar.
        UiUtils.colorDividers(this.context, rootView, primaryColor);
        setupToolbar(title, primaryColor);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_salvar :
                save();
                return true;

            case android.R.id.home: //Na Toolbar
                ((ActivityCallback) getActivity()).handleBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard when the view is torn down, since nameInput took focus when the
        // view was created.
        UiUtils.hideKeyboard(getActivity());
    }
}
