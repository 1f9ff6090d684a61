/*
 * Builds the settings menu: it inflates the layout, tints the title bar with the theme's primary
 * colour, wires two rows that open the alarm/notification and the data/backup screens through
 * ContainerFragmentsActivity, and binds a switch to the stored week-start preference. onResume
 * recomputes the alarm marker every time the fragment comes back to the front, so a flag cleared
 * on the alarm screen hides the marker on the way back. onResume reads the marker through
 * rootView, which onCreateView must have set first.
 */
package ui.settings.alarm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;

import agenda.PreferencesRepository;
import agenda.FlagChecks;

import listeners.ClickListener;

/**
 * Settings menu of the drawer: opens the alarm/notification and the data/backup screens, and holds
 * the week-start setting.
 */
public class SettingsFragment extends Fragment {

    /**
     * Kept so that onResume can reach the marker view; it is assigned only in onCreateView.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ajustes, container, false);
        final Context context = getActivity();
        rootView.findViewById(R.id.tvTituloAjustes).setBackgroundColor(MainActivity.getThemeColors(context).getPrimaryColor());
        rootView.findViewById(R.id.itemAlarmesNotificacoes).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ContainerFragmentsActivity.openFragmentActivity(getActivity(), AlarmNotificationSettingsFragment.class.getName(), null);
            }
        });
        rootView.findViewById(R.id.itemDadosBackup).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                ContainerFragmentsActivity.openFragmentActivity(getActivity(), BackupSettingsFragment.class.getName(), null);
            }
        });
        final PreferencesRepository repository = ApplicationImpl.getInstance().getRepository();
        SwitchCompat weekStart = rootView.findViewById(R.id.swSemanaSegunda);
        // The switch is set before its listener is attached, so showing the stored value does not
        // write it back.
        weekStart.setChecked(repository.startsWeekOnMonday(context));
        // Each toggle is saved at once under KEY_WEEK_STARTS_MONDAY with the captured activity
        // context; there is no confirm step.
        weekStart.setOnCheckedChangeListener((button, checked) ->
                repository.setValue(context, PreferencesRepository.KEY_WEEK_STARTS_MONDAY, checked, Boolean.class));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same marker MainActivity shows on its drawer item; the alarm screen clears it.
        boolean alert = FlagChecks.hasSettingsAlert(getActivity(), MainActivity.getOpenCount(getActivity()));
        rootView.findViewById(R.id.vMarcadorAlarmes).setVisibility(alert ? View.VISIBLE : View.GONE);
    }
}
