/*
 * Edit form for an event type's name, colour and icon. The host passes in the type with
 * setEventType and a listener with setCallback. populateFields copies the type into the views once
 * onCreateView has built them, whichever of the two runs later. Saving trims the name and rejects
 * an empty one by turning its label orange. It then writes the name into symbol, the circle
 * colour, and the icon asset name into description of the same EventType object, passes that
 * object to the listener and closes through the host's ActivityCallback.
 */
package ui.settings.alarm;

import app.settings.colors.IconPickerDialog;

import app.theme.DarkModeChecker;

import android.content.Context;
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

import app.util.Callback;
import app.util.ColorUtils;
import app.util.IconLoader;
import app.util.UiUtils;

import callbacks.ActivityCallback;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.CirculoView;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;

import model.EventType;

/**
 * Form for an EventType, used inside EventTypeDialogFragment. It stores nothing itself; the result
 * goes to resultListener.
 */
public class EditEventTypeFragment extends Fragment {

    EditText nomeEditText;
    TextView labelNome;
    ImageView iconImageView;
    CirculoView corCirculo;
    /**
     * saveTipoEvento calls this without a check, so setCallback must run before the user can save.
     */
    Callback<EventType> resultListener;
    /**
     * Starts with a blank EventType so saving works even when none is set.
     */
    private EventType tipoEvento	= new EventType();
    /**
     * Stays null until onCreateView runs. populateFields uses it to tell whether the views exist
     * yet.
     */
    private View rootView;
    private Context contexto;


    /**
     * The toolbar is wired directly instead of through the activity's options menu. The close icon
     * cancels and the menu_cadedit save item saves.
     */
    private void setupToolbar(String titulo, int color) {
        setHasOptionsMenu(false);
        //Cor actionBar
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.baseline_close_white_24);
        toolbar.setNavigationOnClickListener(this::onCancelClick);

        toolbar.setTitle(titulo);
        toolbar.inflateMenu(R.menu.menu_cadedit);
        toolbar.setOnMenuItemClickListener(this::onSaveMenuClick);
    }

    /**
     * Closes the host with no result.
     */
    private void onCancelClick(View v) {
        ((ActivityCallback) getActivity()).handleBack();
    }

    /**
     * Only the save item is handled. Returning false leaves any other item to default handling.
     */
    private boolean onSaveMenuClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnu_salvar) {
            saveTipoEvento();
            return true;
        }
        return false;
    }

    private boolean saveTipoEvento() {
        // The trimmed text is written back into the field, so a name of only spaces becomes empty
        // and is rejected below.
        nomeEditText.setText(nomeEditText.getText().toString().trim());
        String nome = nomeEditText.getText().toString();
        if (TextUtils.isEmpty(nome)) {
            // mudar a cor do label
            int color = contexto.getResources().getColor(R.color.colorOrange);
            labelNome.setTextColor(color);
            return false;
        }

        // The EventType given to setEventType is changed in place and then handed on, so the
        // caller's object already holds the edits.
        tipoEvento.setSymbol(nome);
        tipoEvento.setColor(corCirculo.getCorDesenho());
        // The icon name comes from the tag set by updateIcon. With no tag, the type is saved with
        // a null description.
        tipoEvento.setDescription(iconImageView.getTag() != null ?
                iconImageView.getTag().toString() : null);
        resultListener.onResult(tipoEvento);
        ((ActivityCallback) getActivity()).handleBack();
        return true;
    }

    // Cor de fundo do circulo e do icone.
    void applyColor(int color) {
        // The circle's drawn colour is the value that saving reads back. The icon background is
        // tinted to match it.
        corCirculo.setCorDesenho(color);
        UiUtils.tintDrawable(iconImageView.getBackground(),
                color);
    }

    /**
     * The tag, not the drawable, carries the icon choice to saveTipoEvento. A name with no
     * matching asset still sets the tag but shows no image.
     */
    private void updateIcon(String resName) {
        Drawable icon = null;
        if (resName == null) {
            iconImageView.setTag(null);
            iconImageView.setImageDrawable(null);
        } else {
            icon = IconLoader.loadDrawable(contexto, "IconesTiposEventos", resName);
            iconImageView.setTag(resName);
            iconImageView.setImageDrawable(icon);
        }
    }

    private void populateFields() {
        // Both onCreateView and setEventType call this. Fields are filled only once the view
        // exists, so whichever runs last fills them.
        if (rootView == null) {
            return;
        }
        // Green is applied first as the default. A stored colour of 0 keeps it, so getColor() == 0
        // shows #28a745.
        applyColor(Color.parseColor("#28a745"));
        // A null type passed through setEventType leaves the default green and the fields as they
        // are.
        if (tipoEvento == null) {
            return;
        }
        nomeEditText.setText(tipoEvento.getSymbol());
        nomeEditText.setSelection(nomeEditText.getText().length());
        if (tipoEvento.getColor() != 0) {
            applyColor(tipoEvento.getColor());
        }
        // A null description clears both the image and the tag.
        updateIcon(tipoEvento.getDescription());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tip_cadastro, container, false);
        contexto = requireActivity();

        nomeEditText = rootView.findViewById(R.id.nomeTipoEventoEditText);
        labelNome = rootView.findViewById(R.id.labelNomeTipoEvento);
        iconImageView = rootView.findViewById(R.id.iconImageView);
        corCirculo = rootView.findViewById(R.id.corCirculoTipoEvento);

        ColorUtils temaPadrao = MainActivity.getThemeColors(contexto);
        String titulo = contexto.getString(R.string.a1s1a20etld_btn_novo);
        // The toolbar uses the theme's primary colour, lightened in dark mode, not the event
        // type's own colour.
        int cor = temaPadrao.getPrimaryColor();
        if (DarkModeChecker.isDarkMode(contexto)) cor = ColorUtils.lighten(cor);
        setupToolbar(titulo, cor);

        populateFields();

        corCirculo.setOnClickListener(new TipoEventoColorListener(this));

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IconPickerDialog iconPicker = new IconPickerDialog();
                // The picker is shown the current circle colour. Its choice only updates the icon
                // view, and it is stored only when the form is saved.
                iconPicker.show(requireActivity(), corCirculo.getCorDesenho(), new Callback<String>() {
                    public void onIconSelected(String resName) {
                        updateIcon(resName);
                    }

                    @Override
                    public void onResult(String o) {
                        onIconSelected(o);
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Safe to call before or after the view exists, because populateFields fills the fields only
     * once they are built.
     */
    public void setEventType(EventType tipoEvento) {
        this.tipoEvento = tipoEvento;
        populateFields();
    }

    public void setCallback(Callback<EventType> l) {
        this.resultListener = l;
    }
}
