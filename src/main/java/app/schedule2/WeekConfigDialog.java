/*
 * Presents an untitled dialog with two schedule settings: the number of weeks (one or two, read
 * from the app repository) and whether today falls in week A or B. Callers set a callback and then
 * call showDialog, which first removes any instance already attached under the class-name tag.
 * Tapping either row sends 0 or 1 to the callback and closes the dialog, which also closes itself
 * whenever it is paused.
 */
package app.schedule2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;

import listeners.ClickListener;
import app.util.AlternatingWeeks;
import app.util.Callback;
import app.util.CalendarDate;

public class WeekConfigDialog extends DialogFragment {

    private Context context;
    private Callback<Integer> callback;
    // Reports 0 for the number-of-weeks option and 1 for the current-week option, then closes the dialog
    private View.OnClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            int id = view.getId();
            if (id == R.id.numeroSemanas) {
                WeekConfigDialog.this.callback.onResult(0);
            } else if (id == R.id.semanaAtual) {
                WeekConfigDialog.this.callback.onResult(1);
            }

            WeekConfigDialog.this.dismiss();
        }
    };

    /**
     * Must be called before either row can be tapped, because the click listener calls the
     * callback directly.
     */
    public void setCallback(Callback<Integer> callback) { this.callback = callback; }

    public void showDialog(FragmentActivity activity) {
        // The class name serves as the fragment tag, so an instance shown earlier is found and
        // removed before the new one is added.
        String tag = this.getClass().getName();
        WeekConfigDialog weekConfigDialog = (WeekConfigDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (weekConfigDialog != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(weekConfigDialog)
                    .commit();
        }

        try {
            super.show(activity.getSupportFragmentManager(), tag);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar; a theme of 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.configuracoes_horarios_dialog, null);
        context = getContext();
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animations;
        root.findViewById(R.id.numeroSemanas).setOnClickListener(clickListener);
        root.findViewById(R.id.semanaAtual).setOnClickListener(clickListener);
        TextView numeroSemanas = (TextView) root.findViewById(R.id.numeroSemanasValor);
        TextView semanaAtual = (TextView) root.findViewById(R.id.semanaAtualValor);
        // Both labels are read only once, when the view is built, so a change made through the
        // callback appears only the next time the dialog is shown.
        String stringNumeroSemanas = ApplicationImpl.getInstance().getRepository().isTwoWeeks(context) ?
                getString(R.string.duas_semanas) :
                getString(R.string.uma_semana);
        // A week type of 1 shows week A; any other value shows week B.
        String stringSemanaAtual = AlternatingWeeks.getWeekType(context, new CalendarDate()) == 1 ?
                getString(R.string.semana_A) :
                getString(R.string.semana_B);

        numeroSemanas.setText(stringNumeroSemanas);
        semanaAtual.setText(stringSemanaAtual);
        return root;
    }

    @Override
    public void onPause() {
        // Closing on pause means the dialog is not kept when the app goes to the background or the
        // configuration changes.
        dismiss();
        super.onPause();
    }
}
