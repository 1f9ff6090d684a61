/*
 * Provides a form for creating or editing a subject, with a name, a description and a color, shown
 * either full screen with its own action bar or inside an AlertDialog. In onCreateView, a non-null
 * bundle puts the form in edit mode and fills the fields from it. Otherwise a blank subject is
 * built. In both cases a Gson snapshot of the subject is kept in jsonOriginal. saveDisciplina
 * validates the form, inserts or updates through DisciplinaDao and reports the result to
 * resultListener. In full-screen mode an UnsavedChangesGuard compares the live form with the
 * snapshot when the user goes back; showInDialog embeds an existing instance in a dialog and
 * removes it when the dialog is dismissed.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Disciplinas;

import guard.UnsavedChangesGuard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import util.AppTheme;
import util.DisciplinaBundle;
import util.FragmentUtils;
import util.ResultCallback;
import util.StringUtils;
import util.UiUtils;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.BancoDados.DisciplinaDao;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import model.Disciplina;

import settings.ThemeSettings;

import sync.AgendaUpdater;

public class CadEditDisciplFragment extends Fragment {
    // Chaves para Salvar Estado Bundle
    private final String chaveDialog = "IS_DIALOG";
    /**
     * Keeps the circle's color across recreation; onCreateView applies it after the bundle's
     * color, so a color picked before a rotation wins.
     */
    private final String chaveCor   = "COR_DISCIPLINA";
    CirculoView corCirculo;
    private TextView labelNome;
    private EditText nomeEditText;
    private EditText descricaoEditText;
    private View rootView;
    private boolean isEditing;
    private Context contexto;
    /**
     * Each call to fillDisciplina overwrites this object from the fields, so it holds the latest
     * form state after validation or a guard check.
     */
    private Disciplina disciplina;   //em edicao ou modificada
    /**
     * Taken once in onCreateView, after the bundle or blank form is loaded but before any saved
     * color is reapplied.
     */
    private String jsonOriginal; //JSON da disciplina original
    /**
     * Called with null when the dialog's close icon is tapped, and with the saved subject after a
     * successful save.
     */
    ResultCallback resultListener;
    private UnsavedChangesGuard unsavedChangesGuard;
    /**
     * Set by switchToDialogMode, or restored from saved state in onCreateView before the toolbar
     * is chosen.
     */
    private boolean isDialog = false;
    private View.OnClickListener corClickListener = new DisciplinaColorListener(this);

    /**
     * Full-screen setup: the layout's toolbar becomes the activity's support action bar with an up
     * arrow, and the status bar gets a darker shade of the app bar color.
     */
    private void setupEditToolbar(String titulo, int color) {
        H1(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) r()).setSupportActionBar(toolbar);

        ActionBar supportActionBar = ((AppCompatActivity) r()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.v(titulo);
            supportActionBar.r(true);
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);
        UiUtils.setStatusBarColor(r(), AppTheme.darken(color));
    }

    /**
     * Dialog setup detaches the support action bar from the activity and drives the toolbar
     * directly: the close icon cancels, and the save menu is inflated onto the toolbar and handled
     * by onSaveMenuClick.
     */
    private void setupDialogToolbar(String title, int color) {
        H1(false);

        ActionBar supportActionBar = ((AppCompatActivity) r()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.r(false);
            ((AppCompatActivity) r()).setSupportActionBar(null);
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_white_24);
        toolbar.setNavigationOnClickListener(this::onCancelClick);

        toolbar.setTitle(title);
        toolbar.x(R.menu.menu_disciplina);
        toolbar.setOnMenuItemClickListener(this::onSaveMenuClick);
    }

    /**
     * isDialog is checked first because the guard is created only when the view is made outside
     * dialog mode.
     */
    private void handleBackNavigation() {
        if (!isDialog) {
            // Usa o detector de alterações
            unsavedChangesGuard.onBackRequested();
        } else {
            // Simula a ação do botão voltar
            r().onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_disciplina, menu);
    }

    /**
     * The save item goes to saveDisciplina, the home id goes to back handling, and any other id
     * falls through to the superclass.
     */
    @Override
    public boolean K0(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mnu_salvardisciplina:   //botão salvar
                saveDisciplina();
                return true;
            case android.R.id.home: //botão < ou usar botão do SO (BACK)
                // Intercepta a navegação para verificar alterações
                handleBackNavigation();
                return true;
        }
        return super.K0(item);
    }

    /**
     * Undoes the status bar color set in setupEditToolbar.
     */
    @Override
    public void M0() {
        super.M0();
        UiUtils.restoreStatusBarColor(r());
    }

    /**
     * Only the mode and the color are saved here, and onCreateView reads both back.
     */
    @Override
    public void S0(@NonNull Bundle outState) {
        super.S0(outState);

        // Salvando como esta o modo do fragment
        outState.putBoolean(chaveDialog, isDialog);

        if (corCirculo != null) {
            outState.putInt(chaveCor, corCirculo.getCorDesenho());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inicializa o Guard aqui, após a toolbar estar pronta
        if (!isDialog) {
            // The Void arguments are ignored; they only adapt isUnchanged and onSaveRequested to
            // Predicate and Consumer.
            unsavedChangesGuard = new UnsavedChangesGuard(
                    this,
                    (Predicate<Void>) nada -> isUnchanged(nada),
                    (Consumer<Void>) nada -> onSaveRequested(nada)
            );
        }
    }

    // --- Métodos usados pelo Guard (UnsavedChangesGuard) ---

    private boolean isUnchanged(Void nada) {
        // This check writes the form into disciplina, so the object a later save persists is
        // already up to date; since Gson serializes the whole object, fields such as the id must
        // also match the snapshot.
        fillDisciplina(disciplina);// 1. Cria um JSON da versão modificada na UI
        String jsonModificado = new Gson().toJson(disciplina);
        // 2. Compara
        return Objects.equals(jsonModificado, jsonOriginal);
    }

    private void onSaveRequested(Void nada) {
        // Este é o método que será chamado quando o Guard solicitar "Salvar"
        // e o utilizador não estiver no modo Dialog
        saveDisciplina();
    }

    // --- Fim dos Métodos do Guard ---

    private void fillDisciplina(Disciplina disciplina) {
        // Only name, color and description are copied, so fields read from the bundle, such as the
        // id, survive editing.
        disciplina.setNome(nomeEditText.getText().toString());
        disciplina.setCor(corCirculo.getCorDesenho());
        disciplina.setDescricao(descricaoEditText.getText().toString());
    }

    private void onCancelClick(View v) {
        // The listener is not restored when the fragment is recreated.
        if (resultListener != null)
            resultListener.onResult(null);
    }

    /**
     * Returns true only for the save item, so the toolbar treats any other item as unhandled.
     */
    private boolean onSaveMenuClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnu_salvardisciplina) {
            saveDisciplina();
            return true;
        }
        return false;
    }

    /**
     * If the view does not exist yet, only the flag is set, and onCreateView later picks the
     * dialog toolbar, unless saved state overrides the flag.
     */
    public void switchToDialogMode() {
        isDialog = true;
        // Reconfigura o layout para o modo Dialog
        if (rootView != null && contexto != null) {
            String titulo = isEditing ? contexto.getString(R.string.a1s1a18etld_dialogcd_tit_edicao) : getString(R.string.a1s1a18etld_dialogcd_tit_criacao);
            // The same night-adjusted primary color that onCreateView uses.
            int colorDefault = MainActivity.getAppTheme(contexto).getPrimaryColor();
            // Configura a toolbar para o modo Dialog (com o botão 'X')
            setupDialogToolbar(titulo, ThemeSettings.isNightMode(contexto) ? AppTheme.toNightColor(colorDefault) : colorDefault);
        }
    }

    /**
     * Depends on validarCampos to copy the fields into disciplina; nothing else here reads the
     * form.
     */
    public void saveDisciplina() {
        if (!validarCampos()) {
            UiUtils.makeSnackbar(rootView, getString(R.string.gnc_aviso_preenchercampos), 0).V();
            return;
        }

        DisciplinaDao dados = new DisciplinaDao(r());

        // Only edits refresh widgets, events and notifications; an insert touches nothing beyond
        // the DAO.
        if (isEditing) {
            dados.update(disciplina);
            WidgetSingleEventProvider.updateAllWidgets(contexto);
            AgendaUpdater.updateEvents(contexto);
            AgendaUpdater.updateNotifications(contexto);
        } else {
            // The new row id is stored as a string so the callback receives the subject with its
            // id.
            long id = dados.insert(disciplina);  // id do registro inserido
            disciplina.setId(String.valueOf(id));
        }

        // In dialog mode the callback installed by showInDialog dismisses the dialog, and its
        // dismiss listener removes this fragment.
        if (!isDialog)
            FragmentUtils.close(this);

        // notifica a tela que está apresentando esse fragment
        if (resultListener != null) {
            resultListener.onResult(disciplina);
        }
    }

    public void setResultListener(ResultCallback l) {
        this.resultListener = l;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dis_cadastro, container, false);

        contexto      = r();
        // The theme's primary color, swapped for its night variant in night mode, colors both the
        // form and the toolbar.
        int cor = MainActivity.getAppTheme(contexto).getPrimaryColor();
        if (ThemeSettings.isNightMode(contexto)) cor = AppTheme.toNightColor(cor);

        labelNome       = rootView.findViewById(R.id.labelNome);
        nomeEditText    = rootView.findViewById(R.id.nomeEditText);
        descricaoEditText = rootView.findViewById(R.id.descricaoDisciplina);
        corCirculo      = rootView.findViewById(R.id.corCirculo);
        // In creation mode this placeholder is part of jsonOriginal, so keeping it counts as
        // unchanged; a bundle color or a saved color replaces it.
        corCirculo.setCorDesenho(Color.rgb(52, 152, 219));   //foi utilizada uma cor qualquer. será utilizada posteriormente a cor selecionada

        nomeEditText.requestFocus();
        corCirculo.setOnClickListener(corClickListener);

        // lê o estado se houver
        if (savedInstanceState != null) {
            // Must run before the toolbar choice below.
            isDialog = savedInstanceState.getBoolean(chaveDialog, false);
        }

        Bundle bundle = w();
        // A non-null bundle means edit mode.
        if (bundle != null) {
            disciplina = DisciplinaBundle.read(bundle);
            // Salva o JSON original (para MODO EDIÇÃO)
            jsonOriginal = new Gson().toJson(disciplina);
            nomeEditText.setText(disciplina.getNome());
            descricaoEditText.setText(disciplina.getDescricao());
            corCirculo.setCorDesenho(disciplina.getCor());
            isEditing = true;
        } else {
            // cria um novo registro
            disciplina = new Disciplina();
            // Salva o JSON original do formulário vazio (para MODO CRIAÇÃO), com a cor inicial
            fillDisciplina(disciplina);
            jsonOriginal = new Gson().toJson(disciplina);
        }

        // Restaurar estado se houver (rotação de tela, etc)
        BaseBundle restore = FragmentUtils.orEmpty(savedInstanceState);
        // Applied after jsonOriginal is taken, so a color restored this way differs from the
        // snapshot and the guard reports it as a change.
        if (restore.containsKey(chaveCor)) {
            corCirculo.setCorDesenho(restore.getInt(chaveCor, 0));
        }

        String titulo = isEditing ? getString(R.string.a1s1a18etld_dialogcd_tit_edicao) : getString(R.string.a1s1a18etld_dialogcd_tit_criacao);

        // SEMPRE chama setupToolbar para garantir a UI.
            UiUtils.applyThemeColor(contexto, rootView, cor);

        // Exactly one toolbar setup runs for each created view, chosen from the flag as it stands
        // now.
        if (isDialog) {
            setupDialogToolbar(titulo, cor);
        } else {
            setupEditToolbar(titulo, cor);
        }

        return rootView;
    }

    /**
     * Only the name is required, judged by StringUtils.hasText. On failure the name field gets
     * focus and its label turns orange.
     */
    private boolean validarCampos() {
        int color = contexto.getResources().getColor(R.color.colorOrange);
        boolean ok = true;
        fillDisciplina(disciplina); //pega o conteudo dos campos e joga para o objeto disciplina
        if (!StringUtils.hasText(disciplina.getNome())) {
            ok = false;
            nomeEditText.requestFocus();
            labelNome.setTextColor(color);
        }
        return ok;
    }

    //trecho para mostrar esse fragment em um dialog
    public static void showInDialog(FragmentActivity activity, ResultCallback listener) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_cad_edit, null, false);
        // The cast requires that the fragment found under R.id.frgDisciplPrincipal is a
        // CadEditDisciplFragment, and it must exist, since the next line calls it.
        CadEditDisciplFragment cadEditDisciplFragment = (CadEditDisciplFragment) activity.G().g0(R.id.frgDisciplPrincipal);
        // Switched before the dialog is shown so the dialog toolbar is in place.
        cadEditDisciplFragment.switchToDialogMode();
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        dialog.setOnDismissListener((dialogInterface -> removeFragmentOnDismiss(activity, cadEditDisciplFragment, dialogInterface)));
        dialog.show();
        // The listener is set after show; both save and cancel pass through dismissAndNotify, with
        // cancel sending null.
        cadEditDisciplFragment.setResultListener((result) -> dismissAndNotify(dialog, listener, (Disciplina) result));
    }

    /**
     * Any exception during removal is caught and ignored, so dismissal goes on regardless.
     */
    private static void removeFragmentOnDismiss(FragmentActivity activity, CadEditDisciplFragment fragment, DialogInterface dialogInterface) {
        try {
            activity.G().l().n(fragment).i();
        } catch (Exception ignored) {
        }
    }

    /**
     * The caller hears only about non-null results, so cancelling just closes the dialog.
     */
    private static void dismissAndNotify(AlertDialog dialog, ResultCallback listener, Disciplina disciplina) {
        dialog.dismiss();
        if (listener != null && disciplina != null) {
            listener.onResult(disciplina);
        }
    }
}
