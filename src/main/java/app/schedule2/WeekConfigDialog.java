package app.schedule2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.c_2;
import androidx.fragment.app.d_2;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;

import app.listener.ClickListener;
import app.util.AlternatingWeekAlarm;
import app.util.Callback;
import app.util.CalendarDate;

public class WeekConfigDialog extends c_2 {

    private Context context;
    private Callback<Integer> callback;
    // Reports 0 for the number-of-weeks option and 1 for the current-week option, then closes the dialog
    private View.OnClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClicked(View view) {
            int id = view.getId();
            // A click on a view with neither id reports no result but still reaches the call
            // below.
            if (id == R.id.numeroSemanas) {
                WeekConfigDialog.this.callback.onResult(0);
            } else if (id == R.id.semanaAtual) {
                WeekConfigDialog.this.callback.onResult(1);
            }

            WeekConfigDialog.this.E1();
        }
    };

    /**
     * Must be set before either option is clicked, because the click listener calls it without a
     * null check.
     */
    public void setCallback(Callback<Integer> callback) { this.callback = callback; }

    public void showDialog(d_2 activity) {
        // The class name serves as the tag, so the lookup below finds any instance of this dialog
        // left from an earlier call.
        String s = this.getClass().getName();
        WeekConfigDialog weekConfigDialog = (WeekConfigDialog) activity.r().c(s);

        if (weekConfigDialog != null) {
            activity.r()
                    .a()
                    .k(weekConfigDialog)
                    .f();
        }

        try {
            super.O1(activity.r(), s);
        } catch (Exception e) {}
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);
        M1(1, 0);
    }

    @Override
    public View n0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.configuracoes_horarios_dialog, null);
        context = w();
        H1().getWindow().getAttributes().windowAnimations = R.style.fade_animations;
        root.findViewById(R.id.numeroSemanas).setOnClickListener(clickListener);
        root.findViewById(R.id.semanaAtual).setOnClickListener(clickListener);
        TextView numeroSemanas = (TextView) root.findViewById(R.id.numeroSemanasValor);
        TextView semanaAtual = (TextView) root.findViewById(R.id.semanaAtualValor);
        // Both labels are read once when the view is built and are not refreshed while the dialog
        // stays open.
        String stringNumeroSemanas = ApplicationImpl.getInstance().getRepository().isTwoWeeks(context) ?
                P(R.string.duas_semanas) :
                P(R.string.uma_semana);
        // Only state 1 is shown as week A; every other returned value shows week B.
        String stringSemanaAtual = AlternatingWeekAlarm.getWeekAlarmState(context, new CalendarDate()) == 1 ?
                P(R.string.semana_A) :
                P(R.string.semana_B);

        numeroSemanas.setText(stringNumeroSemanas);
        semanaAtual.setText(stringSemanaAtual);
        return root;
    }

    @Override
    public void z0() {
        E1();
        super.z0();
    }
}
