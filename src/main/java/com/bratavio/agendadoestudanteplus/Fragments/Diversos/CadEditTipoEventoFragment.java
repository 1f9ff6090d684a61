package com.bratavio.agendadoestudanteplus.Fragments.Diversos;

import dialogs.IconPickerDialog;

import settings.ThemeSettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import util.AppTheme;
import util.IconUtils;
import util.ResultCallback;
import util.UiUtils;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;

import model.TipoEvento;

/**
 * Form for a TipoEvento, used inside a dialog. It stores nothing itself; the result goes to
 * resultListener.
 */
public class CadEditTipoEventoFragment extends Fragment {

    EditText nomeEditText;
    TextView labelNome;
    ImageView iconImageView;
    CirculoView corCirculo;
    ResultCallback resultListener;
    /**
     * Starts with a blank TipoEvento so saving works even when showInDialog receives none.
     */
    private TipoEvento tipoEvento	= new TipoEvento();
    private View rootView;
    private Context contexto;


    /**
     * There is no action bar here: the toolbar carries its own close icon and save menu.
     */
    private void setupToolbar(String titulo, int color) {
        H1(false);
        //Cor actionBar
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_white_24);
        toolbar.setNavigationOnClickListener(this::onCancelClick);

        toolbar.setTitle(titulo);
        toolbar.x(R.menu.menu_cadedit);
        toolbar.setOnMenuItemClickListener(this::onSaveMenuClick);
    }

    /**
     * dismissAndNotify treats null as a close with no result.
     */
    private void onCancelClick(View v) {
        resultListener.onResult(null);
    }

    private boolean onSaveMenuClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnu_salvar) {
            saveTipoEvento();
            return true;
        }
        return false;
    }

    private static void removeFragmentOnDismiss(FragmentActivity activity, CadEditTipoEventoFragment tipoEventoFragment, DialogInterface dialogInterface) {
        try {
            activity.G().l()
                    .n(tipoEventoFragment)
                    .k();
        } catch (Exception ignored) {
        }
    }

    private static void dismissAndNotify(AlertDialog dialog, ResultCallback modelChoiceListener, TipoEvento tipoEvento) {
        dialog.dismiss();
        if (modelChoiceListener != null && tipoEvento != null) {
            modelChoiceListener.onResult(tipoEvento);
        }
    }

    private boolean saveTipoEvento() {
        // The trimmed text is written back into the field. A name made only of spaces counts as
        // empty and is rejected.
        nomeEditText.setText(nomeEditText.getText().toString().trim());
        String nome = nomeEditText.getText().toString();
        if (TextUtils.isEmpty(nome)) {
            // mudar a cor do label
            int color = contexto.getResources().getColor(R.color.colorOrange);
            labelNome.setTextColor(color);
            return false;
        }

        tipoEvento.setNome(nome);
        tipoEvento.setCor(corCirculo.getCorDesenho());
        // The icon name lives in the ImageView tag, set by updateIcon. With no icon chosen it is
        // saved as null.
        tipoEvento.setIcone(iconImageView.getTag() != null ?
                iconImageView.getTag().toString() : null);
        // Saving only hands the object to the listener; persisting it is up to the caller.
        resultListener.onResult(tipoEvento);
        return true;
    }

    // Cor de fundo do circulo e do icone.
    void applyColor(int color) {
        corCirculo.setCorDesenho(color);
        UiUtils.tintDrawable(iconImageView.getBackground(),
                color);
    }

    private void updateIcon(String resName) {
        Drawable icon = null;
        // Null clears both the tag and the image, so a removed icon is saved as null.
        if (resName == null) {
            iconImageView.setTag(null);
            iconImageView.setImageDrawable(null);
        } else {
            icon = IconUtils.getIcon(contexto, resName);
            iconImageView.setTag(resName);
            iconImageView.setImageDrawable(icon);
        }
    }

    public static void showInDialog(FragmentActivity activity, TipoEvento tipoEvento, ResultCallback modelChoiceListener) {
        // Returns without a dialog when there is no usable activity. A null tipoEvento leaves the
        // form in creation state.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_cad_tipoevento, null, false);
        CadEditTipoEventoFragment tipoEventoFragment = (CadEditTipoEventoFragment) activity.G().g0(R.id.frgTipoEventoPrincipal);

        if (tipoEvento != null) {
            tipoEventoFragment.setTipoEvento(tipoEvento);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();

        dialog.setOnDismissListener((dialogInterface -> removeFragmentOnDismiss(activity, tipoEventoFragment, dialogInterface)));
        dialog.show();

        tipoEventoFragment.setResultListener((result) -> dismissAndNotify(dialog, modelChoiceListener, (TipoEvento) result));
    }

    private void populateFields() {
        // Green is applied first as the default. A stored colour of 0 keeps it, so getCor() == 0
        // shows #28a745.
        applyColor(Color.parseColor("#28a745"));
        // Both onCreateView and setTipoEvento call this. Fields are filled only once the view
        // exists, so whichever runs last fills them.
        if (rootView == null) {
            return;
        }
        if (tipoEvento == null) {
            return;
        }
        nomeEditText.setText(tipoEvento.getNome());
        nomeEditText.setSelection(nomeEditText.getText().length());
        if (tipoEvento.getCor() != 0) {
            applyColor(tipoEvento.getCor());
        }
        updateIcon(tipoEvento.getIcone());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tip_cadastro, container, false);
        contexto = r();

        nomeEditText = rootView.findViewById(R.id.nomeTipoEventoEditText);
        labelNome = rootView.findViewById(R.id.labelNomeTipoEvento);
        iconImageView = rootView.findViewById(R.id.iconImageView);
        corCirculo = rootView.findViewById(R.id.corCirculoTipoEvento);

        AppTheme temaPadrao = MainActivity.getAppTheme(contexto);
        String titulo = contexto.getString(R.string.a1s1a20etld_btn_novo);
        int cor = temaPadrao.getPrimaryColor();
        if (ThemeSettings.isNightMode(contexto)) cor = AppTheme.toNightColor(cor);
        setupToolbar(titulo, cor);

        populateFields();

        corCirculo.setOnClickListener(new TipoEventoColorListener(this));

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconPickerDialog iconPicker = new IconPickerDialog();
                // The picker gets the current colour, and the chosen resource name comes back
                // through onResult as a String.
                iconPicker.show(r(), corCirculo.getCorDesenho(), new ResultCallback() {
                    public void onIconSelected(String resName) {
                        updateIcon(resName);
                    }

                    @Override
                    public void onResult(Object o) {
                        onIconSelected((String) o);
                    }
                });
            }
        });

        return rootView;
    }

    public void setTipoEvento(TipoEvento tipoEvento) {
        this.tipoEvento = tipoEvento;
        populateFields();
    }

    public void setResultListener(ResultCallback l) {
        this.resultListener = l;
    }
}
