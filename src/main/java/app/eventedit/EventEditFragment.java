package app.eventedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import agenda.AlarmScheduler;
import agenda.EventActions;
import agenda.EventTypeCache;
import agenda.NotificationScheduler;
import agenda.RecurringEventActions;
import agenda.RecurringAlarmSync;

import app.database.DisciplinaDao;
import app.database.EventoRecorrenteDao;

import app.util.AppActions;
import app.util.AsyncRunner;
import app.util.CalendarDate;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.FormValidator;
import app.util.ReminderListController;
import app.util.RecurrenceText;
import app.util.SelectionDialog;
import app.util.TimeFormatter;
import app.util.UiUtils;

import model.Alarm;
import model.Event;
import model.EventType;
import model.RecurringEvent;
import model.SimpleDate;
import model.Subject;
import model.TimeOfDay;

import listeners.ClickListener;
import callbacks.ActivityCallback;
import ui.BackgroundWork;
import app.theme.DarkModeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento utilizado para cadastrar e editar eventos
 */
public class EventEditFragment extends Fragment {

    /**
     * These request codes tell onActivityResult which field receives the dictated text.
     */
    final int speechTitleRequestCode = 1, speechDescriptionRequestCode = 2;
    /**
     * Bundle key for the unedited copy of the event.
     */
    private final String originalEventKey = "KEY_ONSAVE_EVENTO_INALTERADO";
    private Event event, originalEvent;

    private View rootView;
    private Context context;
    private ReminderListController reminders;
    private EventTypeCache eventCache;

    // Text Fields
    private EditText editTextTitulo, editTextDescricao;

    // Labels
    private TextView tvTitulo, tvData, tvTipo, btData, labelBtHoraFim;

    // Botões
    private TextView btHora;
    private View btApagarHora;

    // Fim de Evento
    private TextView btHoraFim;
    private View btAddHoraFim, containerHoraFim;

    // Botão de repetição
    private View btRepetir;

    // Disciplina
    private EditText etDisciplina;
    private View vCorDisciplina;

    // Cores
    private int primaryTextColor, errorColor;

    // Vetores
    private List<Subject> disciplinas;
    private String[] monthNames, weekDaysNames;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Layout Raiz
        rootView = inflater.inflate(R.layout.fragment_cad_edit_evento, container, false);
        context = getActivity();
        eventCache = new EventTypeCache(getActivity());

        int primaryColor = MainActivity.getThemeColors(context).getPrimaryColor();

        // Cores
        primaryTextColor = context.getResources().getColor(R.color.material_primary_text);
        errorColor = context.getResources().getColor(R.color.vermelho_validacao);

        // Labels
        tvTitulo = rootView.findViewById(R.id.tvTitulo);
        tvData = rootView.findViewById(R.id.tvData);
        tvTipo = rootView.findViewById(R.id.tvTipo);
        labelBtHoraFim = rootView.findViewById(R.id.labelBtHoraFim);

        // Text fields
        editTextTitulo = rootView.findViewById(R.id.etTitulo);
        editTextDescricao = rootView.findViewById(R.id.etDescricao);

        // Data
        btData = rootView.findViewById(R.id.btData);

        // Hora
        btHora = rootView.findViewById(R.id.btHora);

        // Hora fim
        containerHoraFim = rootView.findViewById(R.id.containerHoraFim);
        btAddHoraFim = rootView.findViewById(R.id.btAddHoraFim);
        btHoraFim = rootView.findViewById(R.id.btHoraFim);

        // Colore a barra de progresso
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        UiUtils.tintProgressBar(context, progressBar);

        // Vetor com os nomes dos meses e dias da semana
        monthNames = getResources().getStringArray(R.array.abrev_meses);
        weekDaysNames = getResources().getStringArray(R.array.abrev_dias_semana);

        // Seta listener de click na data
        btData.setOnClickListener(new ClickListener(){
            @Override public void onViewClick(View v) {
                onDateClick(v);
            }
        });

        // Seta listener de click na hora
        btHora.setOnClickListener(new ClickListener(){
            @Override public void onViewClick(View v) {
                onStartTimeClick(v);
            }
        });

        // Seta listener de click na hora do fim do evento
        ClickListener endTimeClickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onEndTimeClick(v);
            }
        };
        btAddHoraFim.setOnClickListener(endTimeClickListener);
        btHoraFim.setOnClickListener(endTimeClickListener);

        // Botão de apagar a hora de início
        btApagarHora = rootView.findViewById(R.id.btApagarHora);
        btApagarHora.setOnClickListener(v -> clearStartTime(v));

        // Botão de apagar a hora de término
        View btApagarHoraFim = rootView.findViewById(R.id.btApagarHoraFim);
        btApagarHoraFim.setOnClickListener(v -> clearEndTime(v));

        // Disciplinas
        vCorDisciplina = rootView.findViewById(R.id.corDisciplinaView);
        etDisciplina = rootView.findViewById(R.id.etDisciplina);
        etDisciplina.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onDisciplineClick(v);
            }
        });

        // Repetir
        btRepetir = rootView.findViewById(R.id.btRepetir);
        btRepetir.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                RecurringEvent recurringEvent = event.getRecurringEvent();

                final String originalGroupId = recurringEvent != null ? recurringEvent.getCode() : null;

                new RecurrenceDialog().show(getActivity(), recurringEvent, new Callback<RecurringEvent>(){
                    @Override public void onResult(RecurringEvent recurringEvent) {
                        if(recurringEvent != null){
                            // Não deve trocar o grupo Id
                            recurringEvent.setCode(originalGroupId);
                        }

                        event.setRecurringEvent(recurringEvent);
                        updateRepeatView();
                    }
                });
            }
        });

        // Evento Etiqueta
        View containerEtiqueta = rootView.findViewById(R.id.vgItemEtiqueta);
        containerEtiqueta.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showTagPicker(false);
            }
        });

        // Alarmes
        reminders = new ReminderListController(context, rootView,
                new Integer[]{0, 10, 15, 30, 60, 120, 180, 1440, -1, null}, true);
        reminders.bindAddButton();

        ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        reminders.scrollToBottom(scrollView);
        // At most 10 reminders; reaching the limit triggers nothing further.
        reminders.setMaxCount(10, new Callback() {
            @Override
            public void onResult(Object o) {
                // Nenhuma ação ao atingir o limite
            }
        });

        // Listener de click do botão de speech do titulo
        rootView.findViewById(R.id.btSpeechTitulo).setOnClickListener(new ClickListener(){
            @Override public void onViewClick(View view) {
                AppActions.startVoiceRecognition(EventEditFragment.this, speechTitleRequestCode);
            }
        });
        // Listener de click do botão de speech da descrição
        rootView.findViewById(R.id.btSpeechDescricao).setOnClickListener(new ClickListener(){
            @Override public void onViewClick(View view) {
                AppActions.startVoiceRecognition(EventEditFragment.this, speechDescriptionRequestCode);
            }
        });

        // Botão de apagar o nome
        final View btApagarTitulo = rootView.findViewById(R.id.btApagarTitulo);
        btApagarTitulo.setOnClickListener(new ClickListener(){
            @Override public void onViewClick(View v) {
                editTextTitulo.setText("");
            }
        });

        editTextTitulo.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){}
            @Override public void afterTextChanged(Editable editable) {
                boolean isEmpty = editable.length() == 0;
                btApagarTitulo.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });

        // Valores salvos
        Bundle bundle = getArguments();
        // Sources in order: saved state, then arguments, then a blank new event. Only the blank
        // path opens the tag picker, and cancelling it there closes the activity.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        }
        else if(bundle != null) {
            restoreFromArguments(bundle);
        }
        else {
            showTagPicker(true);

            // An event already held by this instance is kept; otherwise a new one starts on
            // today's date.
            if(event == null){
                // Evento novo
                event = new Event();

                // Seta hoje como a data  padrão
                event.setDate(new CalendarDate().toDateValue());
            }

            refreshAll(false);
        }

        // Colore os divisores
        UiUtils.colorDividers(context, rootView, primaryColor);

        // An event with a non-empty code is already stored. It gets the plain title, and save
        // updates it instead of inserting.
        boolean isGroupIdExists = hasGroupId();
        int titleRes = isGroupIdExists ? R.string.evento : R.string.novo_evento;
        // In dark mode the toolbar uses a lightened primary color.
        setupToolbar(getString(titleRes), DarkModeChecker.isDarkMode(context) ? ColorUtils.lighten(primaryColor) : primaryColor);

        // Atualiza a label de repetição
        updateRepeatView();

        return rootView;
    }

    /**
     * A null or empty code means the event has not been stored yet.
     */
    private boolean hasGroupId() {
        String eventoCode = event.getCode();
        return !TextUtils.isEmpty(eventoCode);
    }

    private void loadDisciplines(){
        DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
        disciplinas = disciplinaDao.findAll();
    }

    /**
     * The end time and the reminders depend on the start time, so clearing the start also clears
     * both.
     */
    private void clearStartTime(View view){
        // Apaga a hora de início
        event.setStartTime(null);

        // Apaga os alarmes do evento
        reminders.clearNotifications();

        // Apaga a hora do término
        event.setEndTime(null);

        refreshTimeViews();
    }

    private void clearEndTime(View view){
        event.setEndTime(null);
        updateEndTimeViews();
    }


    /**
     * Retorna uma data com a data do evento com a hora do evento.
     * Caso o evento não possua horário, a hora fica zerada.
     */
    private CalendarDate toDateTime(Event evento){
        // Usa a data do evento
        CalendarDate data = new CalendarDate(evento.getDate());

        // Caso o evento possua hora, define a hora da data
        TimeOfDay horario = evento.getStartTime();
        // Seconds and milliseconds are zeroed, so the base date falls exactly on the start minute.
        if(horario != null) data.setTime(horario.getHour(), horario.getMinute(), 0, 0);
        return data;
    }

    /**
     * Inicializa os valores a partir da instância salvo do bundle
     */
    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments. The edited event, the unedited original
        // and the reminder list all come back from the bundle.
        originalEvent = (Event) savedInstanceState.getSerializable(originalEventKey);
        event = (Event) savedInstanceState.getSerializable("Evento");
        Subject disciplina = event.getSubject();
        showDiscipline(disciplina);

        ReminderListController bundleReminderController = (ReminderListController) savedInstanceState.getSerializable(ReminderListController.class.getName());

        // The views are refreshed with schedule false, so no default reminder is added. Only after
        // that are the saved reminders loaded and given the event's date and time as their base.
        refreshAll(false);

        reminders.loadReminders(bundleReminderController.toReminderData());
        reminders.setBaseDate(toDateTime(event));
    }

    private void showDiscipline(Subject disciplina) {
        if(disciplina != null){
            setDisciplineText(disciplina);
            vCorDisciplina.setBackgroundColor(disciplina.getColor());
        }
        else {
            vCorDisciplina.setBackgroundColor(0);
            etDisciplina.setText("");
        }
    }

    /**
     * Exibe uma caixa de diálogo para o usuario fazer a alteração da hora
     */
    public void onStartTimeClick(View view){
        boolean is24HourFormat = TimeFormatter.is24HourFormat(context);
        CalendarDate date = toDateTime(event);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                setStartTime(new TimeOfDay(hourOfDay, minute));
                refreshTimeViews();
            }
        };
        // The picker opens on the event's start time when it has one.
        int hourOfDay = date.getHour();
        int minute = date.getMinute();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener,
                hourOfDay, minute, is24HourFormat);
        timePickerDialog.show();
    }

    public void onEndTimeClick(View view){
        boolean is24HourFormat = TimeFormatter.is24HourFormat(context);
        CalendarDate date = new CalendarDate();

        TimeOfDay endTime = event.getEndTime();
        if(endTime != null){
            // Já possui uma hora de término
            date.setHour(endTime.getHour());
            date.setMinute(endTime.getMinute());
        }
        else if(event.getStartTime() != null){
            // Está adicionando uma hora de término pela primeira vez.
            // Deve usar o startTime
            date.setHour(event.getStartTime().getHour() + 1);
            // endTime is reused only to read the start minute; the event's end time is still null
            // at this point.
            endTime = event.getStartTime();
            date.setMinute(endTime.getMinute());
        }
        // else usa a hora atual

        final TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                TimeOfDay newTime = new TimeOfDay(hourOfDay, minute);
                event.setEndTime(newTime);
                updateEndTimeViews();
            }
        };
        int hourOfDay = date.getHour();
        int minute = date.getMinute();
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), onTimeSetListener,
                hourOfDay, minute, is24HourFormat);
        timePickerDialog.show();
    }

    private void setStartTime(TimeOfDay newStartTime){
        TimeOfDay oldStartTime = event.getStartTime();
        event.setStartTime(newStartTime);


        // Cria um aviso padrão caso o evento ainda não tivesse hora
        if(oldStartTime == null){
            resetReminder();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed recognition is ignored. Only the first entry of EXTRA_RESULTS is
        // used. It is capitalized and appended after the existing text with a trailing space, so
        // repeated dictations build one text, and the cursor moves to the end.
        if (resultCode != Activity.RESULT_OK) return;

        // Verifica a origem da resposta (titulo ou descrição)
        switch(requestCode){
            case speechTitleRequestCode: {
                ArrayList<String> speakedText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = AppActions.capitalize(speakedText.get(0));
                editTextTitulo.setText(editTextTitulo.getText() + text + " ");
                editTextTitulo.setSelection(editTextTitulo.getText().length());
                break;
            }
            // Same handling as the title, applied to the description field.
            case speechDescriptionRequestCode: {
                ArrayList<String> speakedText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = AppActions.capitalize(speakedText.get(0));
                editTextDescricao.setText(editTextDescricao.getText() + text + " ");
                editTextDescricao.setSelection(editTextDescricao.getText().length());
                break;
            }
        }

    }

    /**
     * Reseta o aviso padrão, caso a hora tenha sido definida
     */
    private void resetReminder() {
        reminders.addDefaultNotification(false);
    }

    /**
     * Atualiza a label de repetição
     */
    private void updateRepeatView(){
        RecurringEvent recurringEvent = event.getRecurringEvent();
        String repetitionText = RecurrenceText.getRecurrenceDescription(context, event);

        // Atualiza o texto do botão
        TextView btRepetirTexto = btRepetir.findViewById(R.id.btRepetirTexto);
        btRepetirTexto.setText(repetitionText);

        // Altera a cor do icone da repeticao pra cor principal
        View vIcone = btRepetir.findViewById(R.id.vIcone);
        int iconBackgroundTint;
        if(recurringEvent != null) iconBackgroundTint = MainActivity.getThemeColors(context).getPrimaryColor();
        else iconBackgroundTint = context.getResources().getColor(R.color.icone_color);
        UiUtils.tintDrawable(vIcone.getBackground(), iconBackgroundTint);
    }

    /**
     * Retorna o evento passado com um argumento
     */
    private Event getEventArgument(Bundle bundle){
        // Opened from a list, the week grid or the widget: only the id (and occurrence date) is passed
        if(!bundle.containsKey("Evento")) return Event.fromBundle(getActivity(), bundle);
        return (Event) bundle.getSerializable("Evento");
    }

    /**
     * Insere um novo evento
     */
    private void insertEvent() {
        // The returned id becomes the event code before notifications and recurrence are saved, so
        // the steps after it work on a stored event.
        String groupId = String.valueOf(EventActions.insertEvent(getActivity(), event, true));

        // Adiciona o id no evento
        event.setCode(groupId);

        // Salva os alarmes e programa as notificações
        NotificationScheduler.updateAndScheduleNotifications(context, reminders.toReminderData(), event, false);
        saveAndSchedule();
    }

    /**
     * Atualiza o evento
     */
    private void updateEvent() {
        // Caso tenha alterado a data de um evento virtual, altera a data virtual
        if(event.isVirtual() && !event.getDate().equals(originalEvent.getDate())){
            event.setVirtualDate(event.getDate());
        }

        // Salva o evento
        EventActions.saveEvent(context, event, true);

        // Remove as notificações antigas
        List<Alarm> eventAlarms = NotificationScheduler.getEventNotifications(context, event);
        AlarmScheduler.removeAlarms(context, eventAlarms);

        // Salva os alarmes e programa as notificações
        NotificationScheduler.updateAndScheduleNotifications(context, reminders.toReminderData(), event, false);
        saveAndSchedule();
    }

    /**
     * Salva e executa os alarmes do evento repetido
     */
    private void saveAndSchedule() {
        // Runs after the event itself is saved. A recurrence with an empty code is inserted and
        // one with a code is updated. Without a recurrence, any recurring record left for the
        // event is deleted. Virtual alarms are rescheduled in every case.
        RecurringEvent recurringEvent = event.getRecurringEvent();
        if(recurringEvent != null){
            // Constrói o objeto pai
            recurringEvent.setReferenceEvent(event);

            // Salva/insere o evento repetido, e salva os alarmes
            if(TextUtils.isEmpty(recurringEvent.getCode())){
                // Evento repetido ainda não existe
                RecurringEventActions.insertRecurringEvent(context, recurringEvent, true);
            }
            else {
                // Evento repetido já existe no banco
                EventActions.saveRecurringEvent(context, recurringEvent, true);
            }
        }
        else {
            // Remove o evento repetido caso exista
            EventoRecorrenteDao eventoRecorrenteDao = new EventoRecorrenteDao(context);
            eventoRecorrenteDao.deleteByEvento(event);
        }

        // Programa os alarmes dos eventos virtuais
        RecurringAlarmSync.scheduleVirtualAlarms(context);
    }

    private void setupToolbar(String title, int color){
        // Needed so that onCreateOptionsMenu adds the save item.
        setHasOptionsMenu(true);

        // Encontrar a toolbar
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // Define o título e o botão de voltar
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setTitle(title);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        // Deixa a barra de notificação num tom mais escuro
        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * Atualiza os textos de data
     */
    private void updateDateViews(){
        btData.setText(formatDate(toDateTime(event)));
        reminders.setBaseDate(toDateTime(event));
    }

    /**
     * Formata a data
     */
    private String formatDate(CalendarDate data){
        // getDayOfWeek counts from 1, hence the -1, while getMonth is already zero-based and
        // indexes the array directly. For example, day 1 and month 0 read the first entry of each
        // array.
        String diaSemana = weekDaysNames[data.getDayOfWeek()-1];
        int dia = data.getDayOfMonth();
        String mes = monthNames[data.getMonth()];
        int ano = data.getYear();
        return String.format("%s, %d %s %d", diaSemana, dia, mes, ano);
    }

    private void updateTagView(){
        EventType eventType = event.getType();

        // Modifica o texto da etiqueta
        tvTipo.setText(eventType.getSymbol());

        // Modifica a cor da etiqueta
        View circuloEtiqueta = rootView.findViewById(R.id.vCirculoEtiqueta);
        circuloEtiqueta.getBackground().setColorFilter(eventType.getColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private void setDisciplineText(Subject disciplina){
        etDisciplina.setText(disciplineName(disciplina));
    }

    /**
     * Abre o seletor de data
     */
    private void showDatePicker(){
        // Data atual
        CalendarDate data = new CalendarDate(event.getDate());

        // Abre uma caixa de diálogo para o usuário escolher a data
        DatePickerDialog.OnDateSetListener ouvinte = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int ano, int mes, int diaDoMes) {
                // The picker month is zero-based and SimpleDate gets it one higher: January
                // arrives as 0 and is stored as 1.
                event.setDate(new SimpleDate(ano, mes + 1, diaDoMes));
                updateDateViews();
            }
        };
        // getMonth is already zero-based, which is what DatePickerDialog expects, so no adjustment
        // is made here.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), ouvinte, data.getYear(),
                data.getMonth(), data.getDayOfMonth());
        dialog.show();
    }

    /**
     * Lê as informações do formulário para o evento
     */
    private void readFields(){
        event.setTitle(editTextTitulo.getText().toString());
        event.setDescription(editTextDescricao.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // readFields runs first so that text typed since the last save is in the serialized event.
        // The whole reminder controller is stored, and restoreState reads back only its reminder
        // data.
        super.onSaveInstanceState(outState);

        // Lê o formulário antes de salvar o evento
        readFields();

        // Salva informações do evento
        outState.putSerializable("Evento", event);
        outState.putSerializable(originalEventKey, originalEvent);
        outState.putSerializable(ReminderListController.class.getName(), reminders);
    }

    public void onDateClick(View v) {
        // Changing the date of a recurring event needs a confirmation first.
        if(event.getRecurringEvent() == null) {
            // Exibe o seletor de data
            showDatePicker();
        }
        else {
            // Exibe um aviso de que o evento é repetido
            confirmDateChange();
        }
    }

    /**
     * There are three states. With no start time both end controls are hidden; with an end time it
     * is shown; otherwise only the add button shows. An end before the start turns the label red
     * and shows a snackbar. This is a warning only: validateFields does not look at the end time.
     */
    private void updateEndTimeViews() {
        boolean is24HourFormat = TimeFormatter.is24HourFormat(context);
        TimeOfDay startTime = event.getStartTime();
        TimeOfDay endTime = event.getEndTime();

        if(startTime == null){
            // O evento não possui hora
            containerHoraFim.setVisibility(View.GONE);
            btAddHoraFim.setVisibility(View.GONE);
        }
        else if(endTime != null){
            // Tem hora de término
            btHoraFim.setText(TimeFormatter.formatTime(endTime.getHour(), endTime.getMinute(), is24HourFormat, "h"));
            containerHoraFim.setVisibility(View.VISIBLE);
            btAddHoraFim.setVisibility(View.GONE);

            // Pinta o título de vermelho, caso a data de fim seja antes da de início
            if(endTime.isBefore(startTime)) {
                labelBtHoraFim.setTextColor(errorColor);

                // Exibe uma snackbar de erro ao usuário
                String message = getString(R.string.msg_validacao_hora_fim);
                UiUtils.makeSnackbar(rootView, message, Snackbar.LENGTH_LONG).show();
            }
            else {
                labelBtHoraFim.setTextColor(primaryTextColor);
            }
        }
        else {
            // Deve adicionar uma hora de término
            containerHoraFim.setVisibility(View.GONE);
            btAddHoraFim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the start-time row and the reminders. The clear button and time text follow the
     * start time, and reminders are enabled only while a start time exists.
     */
    private void updateStartTimeViews() {
        TimeOfDay startTime = event.getStartTime();
        boolean isStartTimeExists = startTime != null;

        // Exibe o botão de apagar a hora de início caso ela exista
        if(isStartTimeExists) {
            btApagarHora.setVisibility(View.VISIBLE);

            // Exibe a hora definida
            boolean is24HourFormat = TimeFormatter.is24HourFormat(context);
            btHora.setText(TimeFormatter.formatTime(event.getStartTime().getHour(),
                    event.getStartTime().getMinute(),
                    is24HourFormat, "h"));
            reminders.setBaseDate(toDateTime(event));
        }
        else {
            btApagarHora.setVisibility(View.GONE);

            // Limpa a label
            btHora.setText(null);
        }

        reminders.setRemindersEnabled(isStartTimeExists);
    }

    /**
     * Atualiza os textos de hora
     */
    private void refreshTimeViews(){
        // The start row is refreshed before the end row; both read the same event state.
        updateStartTimeViews();
        updateEndTimeViews();
    }

    /**
     * Valida os campos obrigatórios
     */
    private boolean validateFields(){
        // Variável de retorno
        boolean isValid = true;

        // Valida o campo de data
        if(FormValidator.isValid(btData.getText().toString())){
            // Retorna a cor correta
            tvData.setTextColor(primaryTextColor);
        }
        else {
            // Pinta de vermelho a label do campo de data
            tvData.setTextColor(errorColor);
            isValid = false;
        }

        // Valida o campo de título
        boolean isTitleValid = FormValidator.isValid(editTextTitulo.getText().toString());
        if(!isTitleValid) {
            // Campo está vazio
            editTextTitulo.requestFocus();
            tvTitulo.setTextColor(errorColor);
            isValid = false;
        }
        else {
            // Devolve a cor original
            tvTitulo.setTextColor(primaryTextColor);
        }

        return isValid;
    }

    private void confirmDateChange() {
        String title = context.getString(R.string.este_e_evento_repetido);
        String message = getString(R.string.frase_alterar_data_evento_repetido);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton(R.string.cancelar, null)
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDatePicker();
                    }
                })
                .show();
    }

    private class TagViewHolder{
        TextView label;
        View colorCircle;
    }

    /**
     * closeOnCancel is true only for a blank new event. Cancelling then closes the host through
     * ActivityCallback, which the hosting activity must implement for the cast to work.
     */
    private void showTagPicker(boolean closeOnCancel){
        final List<EventType> types = eventCache.getEventTypes();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Fecha a activity caso o usuario cancele o seletor
        if(closeOnCancel){
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((ActivityCallback)getActivity()).close();
                }
            });
        }

        BaseAdapter listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return types.size();
            }

            @Override
            public EventType getItem(int position) {
                return types.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TagViewHolder holder;
                // A recycled row is reused only if it already carries a holder in its tag.
                if(convertView == null || convertView.getTag() == null){
                    // Cria um novo holder
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.dialog_list_etiquetas, parent, false);

                    // Inicializa o holder
                    holder = new TagViewHolder();
                    holder.label = convertView.findViewById(R.id.tvTitulo);
                    holder.colorCircle = convertView.findViewById(R.id.vCirculo);

                    // Coloca o holder dentro da view
                    convertView.setTag(holder);
                }
                else holder = (TagViewHolder)convertView.getTag();

                // Obtém o tipo atual
                EventType type = getItem(position);

                // Modifica a label
                holder.label.setText(type.getSymbol());

                // Modifica a cor do circulo
                holder.colorCircle.getBackground().setColorFilter(type.getColor(), PorterDuff.Mode.SRC_ATOP);

                return convertView;
            }
        };

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Seleciona a etiqueta especificada
                EventType tag = types.get(which);
                event.setType(tag);
                updateTagView();
            }
        };

        builder.setAdapter(listAdapter, onClickListener);
        builder.show();
    }

    private CharSequence disciplineName(Subject disciplina){
        return disciplina.getName();
    }

    /**
     * Exibe o seletor de disciplinas
     */
    public void onDisciplineClick(View view){
        loadDisciplines();

        // With no subjects a snackbar is shown instead of an empty picker.
        if(disciplinas.size() == 0){
            UiUtils.makeSnackbar(rootView, getString(R.string.nao_ha_disciplinas), Snackbar.LENGTH_LONG).show();
        }
        else {
            // A primeira opção (null) remove a disciplina do evento
            List<Subject> list = new ArrayList<>(disciplinas);
            list.add(0, null);
            SelectionDialog.show(getActivity(), list, false, new Callback<Subject>() {
                @Override
                public void onResult(Subject disciplina) {
                    onGetDisciplina(disciplina);
                }
            });
        }
    }

    /**
     * Recebe uma disciplina
     */
    private void onGetDisciplina(Subject disciplina){
        // Coloca a disciplina no evento
        event.setSubject(disciplina);
        showDiscipline(disciplina);
    }

    /**
     * Fields are read into the event only after validation passes. The database work runs in the
     * background, and the loading overlay stays visible until the host closes.
     */
    public void save(){
        UiUtils.hideKeyboard(getActivity());

        // Valida os campos
        boolean formValido = validateFields();

        if(!formValido){
            UiUtils.makeSnackbar(rootView, getString(R.string.preencher_campos_destacados), Snackbar.LENGTH_LONG).show();
        }
        else {
            // Lê as informações do formulário
            readFields();


            rootView.findViewById(R.id.containerLoading).setVisibility(View.VISIBLE);

            // Atualiza a base de dados
            AsyncRunner.runAsync(new BackgroundWork<Void>(){
                @Override
                public Void doInBackground() {
                    if(hasGroupId()){
                        // Evento já existe. Atualiza-o
                        updateEvent();
                    }
                    else {
                        // Novo evento. Insira-o
                        insertEvent();
                    }

                    return null;
                }
            }, new Callback<Void>() {
                @Override
                public void onResult(Void aVoid) {
                    // The fragment may be detached by the time the work finishes; then there is no
                    // activity to close.
                    if(getActivity() == null) return;
                    ((ActivityCallback)getActivity()).close();
                }
            });
        }
    }

    private void restoreFromArguments(Bundle bundle) {
        // Obtém o evento passado no bundle
        originalEvent = getEventArgument(bundle);
        // Edits go to a copy, so originalEvent keeps the values as they were passed in.
        // updateEvent compares against it to see whether the date changed.
        event = new Event(originalEvent);

        // Atualiza a disciplina
        showDiscipline(event.getSubject());

        // Atualiza os avisos
        List<Alarm> alarmes = loadAlarms();

        // Atualiza as datas, hora, etc
        refreshAll(true);

        // The alarms read earlier are loaded after refreshAll has run, then given the event's date
        // and time as their base.
        reminders.loadReminders(alarmes);
        reminders.setBaseDate(toDateTime(event));
    }

    private void refreshAll(boolean schedule) {
        editTextTitulo.setText(event.getTitle());

        updateDateViews();

        // Caso o evento tenha o horário definido, mas não tenha o aviso padrão, cria um
        if((event.getStartTime() != null) && (hasGroupId()==false) && schedule){
            resetReminder();
        }


        refreshTimeViews();

        updateTagView();

        editTextDescricao.setText(event.getDescription());
    }

    /**
     * Only called from restoreFromArguments, so the arguments bundle is non-null here. Alarms
     * passed under "Alarme" take precedence over those stored for the event.
     */
    private List<Alarm> loadAlarms(){
        Bundle bundle = getArguments();

        // Obtém o alarme
        if(bundle.containsKey("Alarme")){
            // Os alarmes do evento foram passados pelo bundle
            return (List<Alarm>)bundle.getSerializable("Alarme");
        }
        else {
            // Obtém os alarmes do banco de dados
            return NotificationScheduler.getEventNotifications(context, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_salvar:
                this.save();
                return true;

            // Up navigation closes the host without saving.
            case android.R.id.home:
                ((ActivityCallback)getActivity()).close();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_salvar_item, menu);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Esconde o teclado
        UiUtils.hideKeyboard(getActivity());
    }

}
