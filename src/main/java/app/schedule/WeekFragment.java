package app.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AlternatingWeeks;
import app.util.CalendarDate;
import app.util.Callback;
import util.DateFormatter;
import app.util.DateTimePicker;
import app.util.TimeFormatter;
import app.util.UiUtils;

import app.database.ScheduleDao;

import app.schedule2.ScheduleDetailFragment;
import app.schedule2.ScheduleListFragment;

import app.eventedit.EventListFragment;
import app.eventedit.EventEditFragment;

import agenda.EventActions;
import agenda.EventTypeCache;
import query.EventQuery;

import app.core.WeekPageItem;
import listeners.ClickListener;

import model.ClassSlot;
import model.Event;
import model.SimpleDate;
import model.TimeOfDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeekFragment extends Fragment implements WeekPageItem {
    /* Classe do fragment. Gerencia a tela da semana. */

    private final int firstHour = 0, lastHour = 24;                  // hora inicial e final do dia
    private Context context;

    /* Variáveis que guardam a data da semana atual mostrada na tela */
    private CalendarDate selectedDate;// O dia em que o usuário parou ao mover a tela. Ele continua no dia até ser movida novamente
    private CalendarDate todayDate;     // o dia de hoje

    /* Componentes da tela */
    private ViewGroup columnsContainer;
    private TextView titleView, pendingEventsView;
    private FloatingActionButton addEventButton;
    private View titleBar, currentTimeMarker;

    private boolean isTablet;

    private final int labelWidthDp = 25, labelWidthPx = (int) ColumnLayout.dp(labelWidthDp);
    private List<View> hourViews;

    private EventTypeCache eventCache;
    // Tarefa para carregar os dados
    private AsyncTask loadTask;
    private View rootView;

    public WeekFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both dates are stored under "DATA" and "DATA_ATUAL" and read back with the same keys in
        // onCreateView.
        outState.putLong("DATA", selectedDate.getTimeInMillis());
        outState.putLong("DATA_ATUAL", todayDate.getTimeInMillis());
    }

    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    @Override
    public void refresh() {
        // A new EventTypeCache is made per refresh and passed to the event type pickers opened from
        // this screen.
        eventCache = new EventTypeCache(context);
        CalendarDate dataAtual = new CalendarDate();
        // Se mudou o dia, reseta a data selecionada e atualiza o dia atual
        if (dataAtual.compareTo(todayDate) != 0) {
            selectedDate.initCalendar();
            todayDate = dataAtual;
        }
        // Drops cached schedules so changes made elsewhere are loaded again.
        clearScheduleCache();
        reloadWeek();
        addEventButton.setBackgroundTintList(ColorStateList.valueOf(UiUtils.getThemeColor(context)));
        addEventButton.setRippleColor(UiUtils.getThemeColor(context));
    }

    @Override
    public void onSlide(float slideOffset) {
        /* Método chamado ao mover a tela. */

        // Move a barra de título para fora da tela, de modo que desapareça
        if (titleBar != null) {
            // The bar moves up by its height times slideOffset. With a height of 56 px and an
            // offset of 0.5 it moves up 28 px.
            titleBar.setTranslationY(-titleBar.getHeight() * slideOffset);
        }

        // Move os botões para fora da tela
        if (pendingEventsView != null) {
            // The double negation gives +height * slideOffset, so the buttons slide down off the
            // bottom while the title bar slides up.
            pendingEventsView.setTranslationY(-(-pendingEventsView.getHeight() * slideOffset));
            addEventButton.setTranslationY(-(-addEventButton.getHeight() * slideOffset));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        this.context = context;
        rootView = layoutInflater.inflate(R.layout.tab_semana_layout, container, false);

        columnsContainer = rootView.findViewById(R.id.containerColunasHorarios);
        // The grid is scaled in minutes via ColumnLayout.dp, so 24 * 60 = 1440 minutes makes it
        // tall enough for a whole day.
        columnsContainer.setMinimumHeight(UiUtils.dpToPx(ColumnLayout.dp(lastHour * 60)));

        // Pega a data de hoje
        todayDate = new CalendarDate();

        // Pega a data da semana que deve aparecer
        selectedDate = new CalendarDate(todayDate.getTimeInMillis());
        // A saved state overrides today's date for both the shown week and the remembered current
        // day.
        if (savedInstanceState != null) {
            // Pega a data do bundle
            selectedDate.setTimeMillis(savedInstanceState.getLong("DATA"));
            todayDate.setTimeMillis(savedInstanceState.getLong("DATA_ATUAL"));
        }
        // Verifica se está no tablet
        isTablet = rootView.findViewById(R.id.container_fragment_semana) != null;

        titleBar = rootView.findViewById(R.id.barraTitulo);
        // Mostra o período mostrado
        titleView = rootView.findViewById(R.id.tvVisor);
        currentTimeMarker = rootView.findViewById(R.id.marcadorDiaHora);
        // Quantidade de eventos pendentes
        pendingEventsView = rootView.findViewById(R.id.btEventosSemana);
        // Botão flutuante para adicionar eventos
        addEventButton = rootView.findViewById(R.id.btNovoEvento);

        // Retrocede para a semana anterior
        rootView.findViewById(R.id.ibtRetroceder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate.moveToPreviousWeek();
                playTouchFeedback(view);
                reloadWeek();
            }
        });
        // Ao clicar, retorna para a data de hoje
        titleView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Goes back to today's week and also refreshes todayDate, in case the day changed
                // while the screen was open.
                selectedDate.initCalendar();
                todayDate = new CalendarDate(selectedDate.getTimeInMillis());
                reloadWeek();
            }
        });
        // Avança para a próxima semana
        rootView.findViewById(R.id.ibtAvancar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate.moveToNextWeek();
                playTouchFeedback(view);
                reloadWeek();
            }
        });

        // Configura o botão que abre a lista de eventos
        if (!isTablet) {
            pendingEventsView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Moves selectedDate itself to the week start, so the list receives the week's
                    // first day.
                    selectedDate.moveToStartOfWeek();
                    Bundle args = buildEventsArgs();
                    ContainerFragmentsActivity.openFragmentActivity(getActivity(), EventListFragment.class.getName(), args);
                }
            });
        } else {
            pendingEventsView.setVisibility(View.GONE);
            addEventButton.hide();
        }
        // Configura o botão que fica abaixo, para adicionar novos eventos
        addEventButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                new AlertDialog.Builder(WeekFragment.this.context)
                        .setItems(new String[]{
                                // Hoje
                                context.getString(R.string.hoje),
                                // Amanhã
                                context.getString(R.string.amanha),
                                // Outro dia
                                context.getString(R.string.outro)
                        }, new DialogInterface.OnClickListener() {
                            private void addEventForDay(CalendarDate day) {
                                Event event = new Event();
                                event.setDate(day.toDateValue());
                                EventActions.showEventTypePicker(getActivity(), event, eventCache);
                            }

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CalendarDate date = new CalendarDate();
                                // which follows the item order: today, tomorrow, another day.
                                switch (which) {
                                    case 0:
                                        break; // Hoje
                                    case 1:
                                        date.addDays(1);
                                        break;// Amanhã

                                    case 2:// Outro dia
                                        DateTimePicker.pickDate(context, date, new Callback<CalendarDate>() {
                                            @Override
                                            public void onResult(CalendarDate date) {
                                                addEventForDay(date);
                                            }
                                        });
                                        // The event is created later in the picker callback, so
                                        // this path must not reach the call below.
                                        return;

                                    default:
                                        return;
                                }
                                addEventForDay(date);
                            }
                        }).show();
            }
        });

        return rootView;
    }

    private void playTouchFeedback(View view) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.touch_feedback_tabs_alternators);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    private void updatePendingEvents(List<Event> events) {
        // The tablet layout hides this button, so the count is not computed there.
        if (isTablet) return;
        Resources resources = context.getResources();

        // Calcula a quantidade de eventos pendentes
        int eventosPendentes = 0;
        for (Event event : events)
            if (!event.isCompleted()) eventosPendentes++;

        Drawable background;
        // Caso exista eventos pendentes
        if (eventosPendentes > 0) {
            // Mostra a quantidade de eventos pendentes
            int stringEventoId = eventosPendentes > 1 ? R.string.evento_pendente_alguns : R.string.evento_pendente_um;
            // The count is prefixed to the text. Three pending events give "3 " followed by the
            // plural string.
            pendingEventsView.setText(String.format("%d " + context.getString(stringEventoId), eventosPendentes));
            pendingEventsView.setTypeface(null, Typeface.BOLD);
            // Cor branca no texto
            pendingEventsView.setTextColor(Color.WHITE);

            // Muda a cor do botão para a cor primária
            background = resources.getDrawable(R.drawable.buttom_eventos_pendentes_tabs);
            background.setColorFilter(UiUtils.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);

        } else {
            // Mostra uma mensagem dizendo que não tem eventos pendentes
            pendingEventsView.setText(context.getString(R.string.eventos_pendentes_zero));
            pendingEventsView.setTypeface(null, Typeface.NORMAL);
            // Muda o texto para branco/preto, dependendo do tema
            pendingEventsView.setTextColor(resources.getColor(R.color.material_primary_text));

            // Usa o fundo padrão do botão
            background = resources.getDrawable(R.drawable.buttom_eventos_pendentes_tabs);
        }
        pendingEventsView.setBackgroundDrawable(background);
        // Ajusta o botão de modo a posicioná-lo mais para a esquerda, se necessário
        pendingEventsView.post(new Runnable() {
            final int margin = 80;

            @Override
            public void run() {
                // The post may run after the fragment is detached, so it does nothing then.
                if (getActivity() == null) return;

                try {
                    // Reseta a posição do botão
                    pendingEventsView.setTranslationX(0);
                    // Pega quanto espaço sobra da direita
                    float left = pendingEventsView.getX();
                    float width = pendingEventsView.getWidth();
                    int spaceRight = UiUtils.pxToDp(((ViewGroup) pendingEventsView.getParent()).getWidth() - (left + width));

                    // The button must keep at least 80 dp free on its right. With only 50 dp free
                    // it is shifted 30 dp to the left.
                    if (spaceRight < margin)
                        // Move o botão lateralmente
                        pendingEventsView.setTranslationX(-UiUtils.dpToPx(margin - spaceRight));
                } catch (Exception exc) {
                }
            }
        });
    }

    private void loadEvents() {
        /* Carrega os eventos, em background, e mostra na tela */
        loadTask = new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                // context is set only in onCreateView, so a task started before that loads
                // nothing.
                if (context == null) return null;
                // Queries are keyed by the first day of the week, taken from a copy so that the
                // buttons can move selectedDate meanwhile.
                CalendarDate weekStart = new CalendarDate(selectedDate.getTimeInMillis());
                weekStart.moveToStartOfWeek();
                SimpleDate date = weekStart.toDateValue();
                // A task cancelled before querying returns null, and onPostExecute then returns
                // early.
                return !isCancelled() ? new Object[]{
                        // Carrega os eventos do período
                        EventQuery.queryWeek(context, date),
                        // Carrega a grade horária
                        loadWeekSchedule()
                } : null;
            }

            @Override
            protected void onPostExecute(Object[] eventsArray) {
                super.onPostExecute(eventsArray);

                Activity activity = getActivity();
                // Results are dropped if the activity is gone or finishing, the task was
                // cancelled, or the background step returned null.
                if (activity == null || activity.isFinishing() || isCancelled() || eventsArray == null)
                    return;

                // The indexes follow the order the array is built in doInBackground: events first,
                // then class slots.
                List<Event> events = (List<Event>) eventsArray[0];
                List<ClassSlot> classes = (List<ClassSlot>) eventsArray[1];

                // Atualiza o título
                updateTitle();

                // Atualiza os eventos no tablet
                showEventsTablet();

                // Atualiza a quantidade de eventos pendentes
                updatePendingEvents(events);

                // Carrega os eventos
                renderEvents(events, classes);
            }
        };
        loadTask.execute(new Void[0]);
    }

    private void updateTitle() {
        selectedDate.moveToStartOfWeek();
        // Mostra o período
        titleView.setText(DateFormatter.formatDateRange(context, selectedDate));
        // Caso seja a semana atual, mostra de forma diferenciada
        titleView.setTypeface(null, isCurrentWeek() ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void showEventsTablet() {
        // Only tablets show the week's events next to the grid. A new list fragment with
        // EVENTS_TABLET set is made on each load.
        if (!isTablet)
            return;

        Bundle args = buildEventsArgs();
        args.putBoolean("EVENTOS_TABLET", true);

        Fragment fragment = new EventListFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container_fragment_semana, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * days holds column indexes 0..6, and the header children follow the same column order.
     */
    private void highlightDays(Set<Integer> days) {
        /* Destaca os dias que tem evento */

        ViewGroup headers = (ViewGroup) rootView.findViewById(R.id.containerDias);
        // Para cada dia da semana
        for (int i = 0; i < 7; i++) {
            // Pega o cabeçalho referente a este dia
            ViewGroup header = (ViewGroup) headers.getChildAt(i);
            // Pega a linha do cabeçalho
            View line = header.findViewById(R.id.linhaContemEventoSemHora);
            // Muda a cor da linha desse dia
            line.setBackgroundColor(days.contains(i) ? MainActivity.getThemeColors(context).getPrimaryColor() : context.getResources().getColor(R.color.transparente));
        }
    }

    private void reloadWeek() {
        /* Carrega os eventos dessa semana */

        cancelLoad();
        updateDayHeaders();
        loadEvents();
    }

    private void cancelLoad() {
        /* Aborta qualquer carregamento atual */
        if (loadTask != null)
            loadTask.cancel(true);
    }

    private void createHourViews() {
        /* Cria as views dos horários, de firstHour até lastHour */

        hourViews = new ArrayList<>(lastHour - firstHour + 6);
        // Para cada linha de horário, cria uma view horário
        for (int i = firstHour; i <= lastHour; i++) {
            ViewGroup hourRow = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_hora_semana, null);
            TextView hourText = (TextView) hourRow.getChildAt(0);
            // The row for lastHour has no label; it only marks the end of the day.
            hourText.setText(i == lastHour ? "" : TimeFormatter.formatHour(context, i));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Row i sits (i - firstHour) * 60 minutes from the top, so hour 9 is placed at
            // ColumnLayout.dp(540).
            float topMargin = ColumnLayout.dp((i - firstHour) * 60);
            params.setMargins(0, UiUtils.dpToPx(topMargin), 0, 0);
            hourRow.setLayoutParams(params);

            hourViews.add(hourRow);
        }
    }

    private void showSlotPopup(ClassSlot slot) {
        // A copy is used so moving to the slot's weekday leaves the shown week unchanged.
        CalendarDate slotDate = new CalendarDate(selectedDate.getTimeInMillis());
        TimeOfDay time = slot.getStartTime();
        String subject = slot.getSubject().getName();
        final String slotId = slot.getCode();

        // Move para o dia da semana da aula
        slotDate.moveToWeekday(slot.getWeekDay());

        // Cria a janela
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(subject + " - " + TimeFormatter.formatTimeOfDay(context, time, ":"));
        builder.setItems(context.getResources().getStringArray(R.array.popup_menu_toque_horario), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cases follow the order of R.array.popup_menu_toque_horario.
                switch (which) {
                    case 0: // Mostrar
                        Bundle args = new Bundle();
                        args.putString(BaseColumns._ID, slotId);
                        ContainerFragmentsActivity.openFragmentActivity(getActivity(), ScheduleDetailFragment.class.getName(), args);
                        break;

                    case 1: // Novo
                        Event event = new Event();
                        // Aplica a data e horário correntes
                        event.setDate(slotDate.toDateValue());
                        event.setStartTime(time);
                        // Atribui a disciplina
                        event.setSubject(slot.getSubject());

                        EventActions.showEventTypePicker(getActivity(), event, eventCache);
                        break;
                }
            }
        });
        builder.show();
    }

    private void updateDayHeaders() {
        /* Habilita as celular do cabeçalho de dias da semana de modo que ao clicar, abra a tela de eventos */
        ViewGroup headers = (ViewGroup) rootView.findViewById(R.id.containerDias);

        // Pega o primeiro dia exibido, para começar a contar os outros dias
        CalendarDate dayDate = new CalendarDate(selectedDate.getTimeInMillis());
        dayDate.moveToStartOfWeek();
        int defaultTextColor = context.getResources().getColor(R.color.material_primary_text);

        int colorPrimary = MainActivity.getThemeColors(context).getPrimaryColor();
        int sundayTextColor = context.getResources().getColor(R.color.calendario_cor_domingo);

        // Pega o clique ripple
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Cria fundo primário
        GradientDrawable pressedBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.item_cabecalho_tab_semana_background).mutate();
        // Alpha 61 of 255, about 24% of the primary color, is used for the pressed state.
        pressedBackground.setColor(Color.argb(61, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary)));
        GradientDrawable defaultBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.item_cabecalho_tab_semana_background).mutate();
        defaultBackground.setColor(colorPrimary);
        // Cria um fundo de clique com fundo primário translucido
        StateListDrawable todayBackground = UiUtils.createPressedStateDrawable(pressedBackground, defaultBackground);

        // Atualiza cada header
        for (int day = 0; day < 7; day++) {
            int dayNumber = dayDate.getDayOfMonth();
            ViewGroup row = (ViewGroup) headers.getChildAt(day);
            row.setOnClickListener(dayClickListener);
            // The tag is the position 0..6, which dayClickListener adds to the week start.
            row.setTag(new Integer(day));
            TextView dayNumberText = (TextView) row.findViewById(R.id.dia_mes);
            TextView weekdayText = (TextView) row.findViewById(R.id.dia_semana);

            dayNumberText.setText(String.valueOf(dayNumber));
            weekdayText.setText(getDayName(toDayOfWeek(day)));

            if (todayDate.compareTo(dayDate) == 0) {
                // Configura o fundo primário para o dia de hoje
                // Pinta o texto da data de hoje de negrito
                dayNumberText.setTypeface(null, Typeface.BOLD);
                weekdayText.setTypeface(null, Typeface.BOLD);
                // Muda o fundo do botão para a cor tema
                row.setBackground(todayBackground);

            } else {
                int textColor = defaultTextColor;

                // Sunday columns get their own text color.
                if (toDayOfWeek(day) == Calendar.SUNDAY)
                    textColor = sundayTextColor;

                // Retira o negrito
                dayNumberText.setTypeface(null, Typeface.NORMAL);
                weekdayText.setTypeface(null, Typeface.NORMAL);
                // Muda a cor do texto para a normal
                dayNumberText.setTextColor(textColor);
                weekdayText.setTextColor(textColor);
                // Usa o fundo de clique padrão
                row.setBackgroundResource(outValue.resourceId);
            }

            // Adiciona um dia
            dayDate.rollDayUp();
        }
    }

    private void renderEvents(List<Event> events, List<ClassSlot> classes) {
        /* Posiciona a grade de horários e os eventos */

        if (hourViews == null) { // Adiciona os horários
            createHourViews();
            addHourLabels();
        }

        positionCurrentTimeMarker();

        // Posiciona os eventos
        placeEvents(events, classes);
    }

    private Bundle buildEventsArgs() {
        Bundle args = new Bundle();
        args.putString("EveData", selectedDate.toDateValue().formatIso());
        args.putInt("TIPO_EVENTO", 2);
        return args;
    }

    /**
     * Maps a column position 0..6 to a Calendar weekday (SUNDAY = 1 .. SATURDAY = 7). With a
     * Sunday start, 0 is Sunday and 6 is Saturday. With a Monday start, 0 is Monday (2), 5 is
     * Saturday (7) and 6 is Sunday.
     */
    private int toDayOfWeek(int pos) {
        // Se a semana começar na segunda, a última coluna é o domingo
        if (isWeekStartMonday()) {
            if (pos == 6) return Calendar.SUNDAY;
            ++pos;
        }
        // Converte a posição para o dia da semana (domingo = 1)
        return pos + 1;
    }

    private String getDayName(int weekDay) {
        switch (weekDay) {
            // DOMINGO
            case Calendar.SUNDAY:
                return context.getString(R.string.dom);
            case Calendar.MONDAY:
                return context.getString(R.string.seg);
            case Calendar.TUESDAY:
                return context.getString(R.string.ter);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.qua);
            case Calendar.THURSDAY:
                return context.getString(R.string.qui);
            case Calendar.FRIDAY:
                return context.getString(R.string.sex);
            case Calendar.SATURDAY:
                return context.getString(R.string.sab);
        }
        // Values outside Calendar.SUNDAY..SATURDAY give null.
        return null;
    }

    /**
     * Inverse of toDayOfWeek. With a Monday start, Sunday (1) goes to column 6 and Monday (2) to
     * column 0. With a Sunday start, the column is weekDay - 1.
     */
    private int toColumnIndex(int weekDay) {
        // Converte o dia da semana para a posição da coluna
        if (isWeekStartMonday()) {
            if (weekDay == Calendar.SUNDAY) return 6;
            weekDay--;
        }
        return weekDay - 1;
    }

    Boolean weekStartsOnMonday;

    private boolean isWeekStartMonday() {
        // Read once and kept for the lifetime of this instance.
        if(weekStartsOnMonday == null)
            weekStartsOnMonday = ApplicationImpl.getInstance().getRepository().startsWeekOnMonday(context);
        return weekStartsOnMonday;
    }

    private void addHourLabels() {
        /* Adiciona os horários da lista, de (lastHour - firstHour) linhas, e configura a posição de modo a exibir a hora atual por cima*/
        ViewGroup containerHorarios = rootView.findViewById(R.id.containerHoras);
        // Clears old rows first so they are not added twice.
        containerHorarios.removeAllViews();
        // Para cada view horário
        for (View view : hourViews)
            containerHorarios.addView(view);

        // Move a grade de horários para mostrar a hora atual por cima
        final ScrollView scroll = rootView.findViewById(R.id.scrollSemana);
        // Posted so the scroll happens after layout. At 14h it scrolls to ColumnLayout.dp(840).
        scroll.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Pega a hora atual
                int hour = new CalendarDate().getHour();
                // Rola até a hora atual
                scroll.scrollTo(0, UiUtils.dpToPx(ColumnLayout.dp(hour * 60)));
            }
        });
    }

    /**
     * Created with the thread that builds the fragment, so its posts run there.
     */
    Handler handler = new Handler();

    private void placeEvents(List<Event> events, List<ClassSlot> classes) {
        /* Posiciona os itens nas células */

        // Cancela os postDelayed de qualquer carregamento anterior
        handler.removeCallbacksAndMessages(null);

        // Retira os eventos exibidos até agora
        resetColumns();

        Set<Integer> daysWithEvent = new HashSet<>(7);
        // Cria uma lista de itens, com os eventos e aulas já calculados a ordem de exibição
        ColumnLayout columnLayout = new ColumnLayout();
        List<ItemWrapper> items = columnLayout.layoutItems(events, classes);

        int index = 0;
        // Para cada item, adiciona a view na coluna correta
        for (ItemWrapper item : items) {
            // item.order holds a Calendar weekday, so it is converted to the column that shows
            // that day.
            final int columnIndex = toColumnIndex(item.order);
            ViewGroup column = (ViewGroup) columnsContainer.getChildAt(columnIndex);
            Object sourceItem = item.getSourceItem();

            View view = null;
            if (sourceItem instanceof Event) {
                final Event event = (Event) sourceItem;
                // Only events mark a day for the header underline; class slots never do.
                daysWithEvent.add(columnIndex);

                // Cria a view do evento
                view = columnLayout.createEventView(context, item, column, 0);

                // Abre o evento ao clicar
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = Event.toBundle(event, new Bundle());
                        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EventEditFragment.class.getName(), args);
                    }
                });
            } else if (sourceItem instanceof ClassSlot) {
                final ClassSlot classItem = (ClassSlot) sourceItem;

                // Cria a view da aula
                view = columnLayout.createCard(context, item, column, 0);

                // Exibe o popup
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSlotPopup(classItem);
                    }
                });
            }

            final ViewGroup argColumn = column;
            final View argEventView = view;
            // Exibe o item
            handler.postDelayed(() -> addEventView(argColumn, argEventView), index++ * 40);
        }

        // Events without a time get no card, but their day is marked all the same
        for (Event event : events)
            if (event.getStartTime() == null) daysWithEvent.add(toColumnIndex(new CalendarDate(event.getDate()).getDayOfWeek()));

        // Sublinha os dias da semana que possuirem eventos
        highlightDays(daysWithEvent);
    }

    private boolean isCurrentWeek() {
        CalendarDate endOfWeek = new CalendarDate(selectedDate.getTimeInMillis());
        endOfWeek.addDays(6);
        // Assumes selectedDate is the week start. The range covers seven days, including both
        // ends.
        return todayDate.compareTo(selectedDate) >= 0 && todayDate.compareTo(endOfWeek) <= 0;
    }

    /**
     * Records where the column was touched, in dp, into its ColumnTag so the click listener can
     * tell which hour was chosen. It returns false so the click still fires.
     */
    View.OnTouchListener columnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View columnView, MotionEvent motionEvent) {
            int offset = UiUtils.pxToDp(motionEvent.getY());
            ((ColumnTag) columnView.getTag()).offset = offset;
            return false;
        }
    };

    private View.OnClickListener dayClickListener = new ClickListener() {
        @Override
        public void onViewClick(View headerView) {
            int index = (int) headerView.getTag();
            // Pega o dia da semana para abertura dos eventos
            CalendarDate date = new CalendarDate(selectedDate.toDateValue());
            date.moveToStartOfWeek();
            date.addDays(index);
            // index is the header position, so the date is week start plus index days.
            EventActions.openEventViewer(getActivity(), date.toDateValue());
        }
    };

    private class ColumnTag {
        int index;
        int offset;

        public ColumnTag(int index) {
            this.index = index;
        }

        public int getHour() {
            // Rows are ColumnLayout.dp(60) tall, so the touch offset divided by one row height
            // gives the hour. An offset of 2.5 row heights yields hour 2. A result at or past
            // lastHour falls back to firstHour.
            int hour = offset / (int) ColumnLayout.dp(60) + firstHour;
            return hour < lastHour ? hour : firstHour;
        }
    }

    private View.OnClickListener columnClickListener = new ClickListener() {
        @Override
        public void onViewClick(View columnView) {
            final ViewGroup column = (ViewGroup) columnView;
            final ColumnTag tag = (ColumnTag) column.getTag();

            // Cria a célula de seleção
            View layout = LayoutInflater.from(context).inflate(R.layout.placeholder_click_tab_semana, column, false);
            // The selection cell is one hour tall and placed at the touched hour.
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ColumnLayout.dp(60))));

            column.addView(layout);

            layout.setY(UiUtils.dpToPx(ColumnLayout.dp(((ColumnTag) column.getTag()).getHour() * 60)));

            // Atualiza a cor da célula
            Drawable backgroundDrawable = layout.getBackground();
            backgroundDrawable.setColorFilter(UiUtils.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
            layout.setBackgroundDrawable(backgroundDrawable);

            // Pega o dia da semana para abertura dos eventos
            final CalendarDate date = new CalendarDate(selectedDate.toDateValue());
            date.moveToStartOfWeek();
            date.addDays(tag.index);

            // New events from the grid start on the full hour.
            final TimeOfDay time = new TimeOfDay(tag.getHour(), 0);
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(column.getContext());
                builder.setTitle(String.format("%s, %d - %s", getDayName(date.getDayOfWeek()), date.getDayOfMonth(), TimeFormatter.formatTimeOfDay(context, time, ":")));
                String[] menuArray = context.getResources().getStringArray(R.array.popup_menu);
                List<String> items = new ArrayList<>(Arrays.asList(menuArray));
                // The added entry lands after the array entries and is handled below as index 2.
                // Cases 0 and 1 stay correct only while R.array.popup_menu holds exactly two
                // entries.
                items.add(context.getString(R.string.horarios));

                builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0: {// Adicionar -> Cria um novo evento
                                Event event = new Event();
                                event.setStartTime(time);
                                event.setDate(date.toDateValue());

                                // abre a tela de adicionar evento
                                EventActions.showEventTypePicker(getActivity(), event, eventCache);
                            }
                            break;

                            case 1: {// Mostrar -> Troca para o dia
                                EventActions.openEventViewer(getActivity(), date.toDateValue());
                            }
                            break;

                            case 2: { // Mostrar horários
                                // Abre o fragment de gerenciar horários
                                ContainerFragmentsActivity.openFragmentActivity(getActivity(), ScheduleListFragment.class.getName(), null);
                            }

                        }
                        // Remove a célula de seleção
                        column.removeView(layout);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Remove a célula de seleção
                        column.removeView(layout);
                    }
                });
                builder.show();
            } catch (NumberFormatException e) {

            }

        }
    };

    private void addEventView(ViewGroup column, View view) {
        // Delayed adds can run after the fragment is detached; they are skipped then.
        if (getActivity() == null) return;
        // Adiciona a view na coluna
        column.addView(view);
    }

    private Map<Integer, Object> scheduleCache = new HashMap<>();

    private void clearScheduleCache() {
        scheduleCache = new HashMap<>();
    }

    private List<ClassSlot> loadWeekSchedule() {
        // Pega o número da grade referente a essa semana
        int scheduleNumber = AlternatingWeeks.getWeekType(context, selectedDate);
        // Carrega a grade com as aulas da semana
        List<ClassSlot> schedule = (List<ClassSlot>) scheduleCache.get(scheduleNumber);
        if (schedule == null) {
            schedule = new ScheduleDao(context).getByWeek(scheduleNumber);
            scheduleCache.put(scheduleNumber, schedule);
        }
        // Callers get a read-only view, so the cached list cannot be changed through them.
        return Collections.unmodifiableList(schedule);
    }

    private void resetColumns() {
        /* Restaura a lista de colunas, reinicializando as colunas e suas propriedades */
        int primaryTransparent = UiUtils.withAlpha(MainActivity.getThemeColors(context).getPrimaryColor(), 25);

        int columnsCount = columnsContainer.getChildCount();
        // Percorre cada coluna
        for (int i = 0; i < columnsCount; i++) {
            ViewGroup column = (ViewGroup) columnsContainer.getChildAt(i);
            column.removeAllViews();
            column.setOnClickListener(columnClickListener);
            column.setOnTouchListener(columnTouchListener);
            // A fresh tag per load, whose offset stays 0 until the column is touched.
            column.setTag(new ColumnTag(i));

            // Today's column is tinted. Other columns alternate transparent and grey, starting
            // transparent at index 0.
            if (todayDate.getDayOfWeek() == toDayOfWeek(i) && isCurrentWeek())
                // Muda a cor do background para a cor primária transparente
                column.setBackgroundColor(primaryTransparent);
            else
                column.setBackgroundColor(i % 2 == 0 ? context.getResources().getColor(R.color.transparente) : context.getResources().getColor(R.color.coluna_semana_cinza));
        }
    }

    private void positionCurrentTimeMarker() {
        /* Pega o container da semana e coloca o marcador de hora atual */

        // Esconde o marcador enquanto posiciona
        currentTimeMarker.setVisibility(View.GONE);

        // O marcador aparece somente se a semana exibida for a atual
        if (!isCurrentWeek())
            return;

        // Pega a coluna do dia de hoje
        CalendarDate date = new CalendarDate();
        ViewGroup column = (ViewGroup) columnsContainer.getChildAt(toColumnIndex(date.getDayOfWeek()));

        // Posted so the marker is added after the column is laid out. The run is skipped if the
        // fragment is no longer attached.
        column.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) return;
                // Cria o marcador de hora no tamanho adequado
                float markerHeight = context.getResources().getDimension(R.dimen.marcadorDiaHoraSemanaHeight);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) markerHeight);
                // Minutes since midnight on the same ColumnLayout scale as the grid, so 13:30 maps
                // to 810 minutes. The marker is then raised by 40% of its own height, so a 10 px
                // marker moves up 4 px.
                int topMargin = UiUtils.dpToPx(ColumnLayout.dp(date.getMinute() + (date.getHour() * 60))) - (int) (markerHeight * 0.4f - UiUtils.dpToPx(ColumnLayout.dp(0)));
                params.setMargins(0, topMargin, 0, 0);

                // A view can have only one parent, and addView throws if it still has one. So the
                // marker is detached from the column it was placed in before.
                ViewGroup parent = (ViewGroup) currentTimeMarker.getParent();
                if (parent != null)
                    // Retira o marcador do lugar atual
                    parent.removeView(currentTimeMarker);

                currentTimeMarker.setLayoutParams(params);
                // Exibe o marcador
                currentTimeMarker.setVisibility(View.VISIBLE);
                column.addView(currentTimeMarker);
            }
        });
    }
}
