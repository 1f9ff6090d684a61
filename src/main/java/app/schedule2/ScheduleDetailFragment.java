/*
 * Shows one stored class slot read-only and offers edit and delete. onCreateView inflates the
 * layout, picks the toolbar color (lightened in dark mode), binds the TextViews and attaches the
 * two-tap listener. On every resume, onResume looks up the slot by the _id argument and fills
 * those views, which is why onCreateView must run first. Closing, editing and deleting all go
 * through the host activity, which the casts require to be an AppCompatActivity that also
 * implements ActivityCallback.
 */
package app.schedule2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.google.android.material.appbar.AppBarLayout;

import app.util.AlternatingWeeks;
import app.util.ColorUtils;
import app.util.ReminderListController;
import app.util.TimeFormatter;

import agenda.HourNotificationScheduler;
import agenda.ScheduleActions;

import model.Alarm;
import model.ClassSlot;
import model.Subject;

import callbacks.ActivityCallback;
import listeners.ClickListener;
import app.theme.DarkModeChecker;

import java.util.List;

public class ScheduleDetailFragment extends Fragment
{
    /**
     * Set in onCreateView; loadSchedule, setupWeekField and setupLink all find their views under
     * it.
     */
    private View rootView;
    private TextView dayText, subjectText, startText, endText, roomText, teacherText, weekText;
    /**
     * Null until loadSchedule finds a slot, and it stays null when the lookup fails.
     */
    private ClassSlot schedule;
    Context context;

    // First tap shows a hint; a second tap within three seconds opens the editor.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Created together with the fragment object, so the delayed reset runs on the Looper of
        // the thread that built it.
        private Handler handler = new Handler();
        private Runnable resetTapRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        isPrimeiroToque = false;                        
                    }
                };
        private boolean isPrimeiroToque = false;

        // A second tap opens the editor but neither clears the flag nor cancels the pending reset,
        // so further taps inside the same three-second window open the editor again.
        @Override
        public void onClick(View view) {
            if(isPrimeiroToque) {
                openEditor();
            } else {
                isPrimeiroToque = true;
                Toast.makeText(getActivity(), getString(R.string.toque_editar), Toast.LENGTH_SHORT).show();
                handler.postDelayed(resetTapRunnable, 3000);
            }

        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        Bundle argumentos = getArguments();
        boolean exibirContainerBotoes = argumentos.getBoolean("NAO_EXIBIR_CONTAINER_BOTOES", true);

        // Must run before setupWeekField, which returns early while schedule is null.
        loadSchedule(argumentos);
        setupWeekField();
    }

    /**
     * Only called because setupToolbar turned on setHasOptionsMenu. The inflated menu supplies the
     * edit and delete items handled in onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_excluir_editar_item, menu);
    }

    private void loadSchedule(Bundle arguments)
    {
        String scheduleId = arguments.getString("_id");
        schedule = ScheduleActions.findSchedule(context, scheduleId);

        // A missing slot closes the host and skips all rendering, leaving schedule null.
        if(schedule == null) {
            ((ActivityCallback) getActivity()).close();
            return;
        }

        List<Alarm> hourNotifications = HourNotificationScheduler.findHourNotifications(context, schedule.getCode());
        // The controller draws into rootView, so the reminders for the alarms tied to the slot's
        // code appear in this fragment's layout.
        ReminderListController reminderListController = new ReminderListController(context, rootView);
        reminderListController.loadReminders(hourNotifications);
        reminderListController.render();

        final String[] nomesDiasSemana = getResources().getStringArray(R.array.diasSemana);
        // getWeekDay is 1-based while the array is 0-based, so a week day of 1 shows the first
        // name in diasSemana.
        dayText.setText(nomesDiasSemana[schedule.getWeekDay() - 1]);
        subjectText.setText(formatSubjectName(schedule.getSubject()));
        startText.setText(TimeFormatter.formatTimeOfDay(context, schedule.getStartTime(), "h"));
        // A slot without an end time shows --:-- instead of a formatted time.
        endText.setText(schedule.getEndTime() != null ? TimeFormatter.formatTimeOfDay(context, schedule.getEndTime(), "h") : "--:--");
        setupLink();
        teacherText.setText(schedule.getSubject().getTeacherName());
    }

    private void setupWeekField() {
        if (schedule == null) return;
        boolean isAulaValidaSemanalmente = ApplicationImpl.getInstance().getRepository().isTwoWeeks(context);

        // When the repository does not report two-week mode, the whole week row is hidden.
        if(!isAulaValidaSemanalmente) {
            rootView.findViewById(R.id.containerCampoSemana).setVisibility(View.GONE);
            return;
        }

        weekText.setText(AlternatingWeeks.getWeekLabel(context, schedule.getWeekType()));
    }

    private void setupToolbar(String title, int themePrimaryColor)
    {
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if(actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(themePrimaryColor);
        // The status bar takes a darker shade of the color given to the app bar.
        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(themePrimaryColor));
    }

    private void setupLink() {
        final String url = schedule.getRoom();
        roomText.setText(url);

        if(!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")))
            return;
            
        // Only the scheme is lowercased; the rest of the link is kept as typed.
        String urlLowerCase = url.substring(0, url.indexOf("://")).toLowerCase() + url.substring(url.indexOf("://"));    
        // The indexOf call above always finds the separator because the prefix check guarantees
        // it. A room typed with HTTPS gives the intent an https scheme while host and path keep
        // their case, which matters because Android matches intent schemes case-sensitively.
        roomText.setTextColor(context.getResources().getColor(R.color.azul_link));
        roomText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent urlIntent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(urlLowerCase));

                startActivity(urlIntent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_visualiz_horario, container, false);
        context = getContext();
        int themeColor = MainActivity.getThemeColors(context).getPrimaryColor();

        // In dark mode the primary color is lightened before it colors the toolbar and the status
        // bar.
        if (DarkModeChecker.isDarkMode(context)) {
            themeColor = ColorUtils.lighten(themeColor);
        }

        final String title = getString(R.string.horario);
        setupToolbar(title, themeColor);

        dayText = (TextView) rootView.findViewById(R.id.tvDiaSemana);
        subjectText = (TextView) rootView.findViewById(R.id.tvDisciplina);
        startText = (TextView) rootView.findViewById(R.id.tvInicio);
        endText = (TextView) rootView.findViewById(R.id.tvFim);
        weekText = rootView.findViewById(R.id.tvSemana);
        roomText = (TextView) rootView.findViewById(R.id.tvSala);
        teacherText = (TextView) rootView.findViewById(R.id.tvNomeProfessor);

        rootView.findViewById(R.id.viewsTwoClick).setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((ActivityCallback) getActivity()).close();
                return true;
            case R.id.item_editar:
                openEditor();
                return true;
            case R.id.item_excluir:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openEditor()
    {
        Bundle arguments = new Bundle();
        // The editor receives the slot loaded at the last resume, under the key Horario.
        arguments.putSerializable("Horario", schedule);
        
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditScheduleFragment.class.getName(), arguments);
    }

    private CharSequence formatSubjectName(Subject subject) {
        return subject.getName();
    }

    /**
     * The No button has no listener and only dismisses the dialog. Yes deletes the slot by its
     * code and then closes the host.
     */
    public void showDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.deseja_excluir));
		builder.setNegativeButton(getString(R.string.nao), null);
		builder.setPositiveButton(getString(R.string.sim), new AlertDialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ScheduleActions.deleteSchedule(context, schedule.getCode());
                ((ActivityCallback) getActivity()).close();
			}
		});
		builder.show();
	}
}
