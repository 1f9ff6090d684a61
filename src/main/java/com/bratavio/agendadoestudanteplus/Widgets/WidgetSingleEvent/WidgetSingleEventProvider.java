package com.bratavio.agendadoestudanteplus.Widgets.WidgetSingleEvent;

import app.eventedit.EventEditFragment;

import app.util.PremiumManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import app.util.AppActions;
import app.util.CalendarDate;
import app.util.ColorUtils;
import util.DateFormatter;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.SingleEventWidgetDialogActivity;
import com.bratavio.agendadoestudanteplus.Activities.WidgetsConfigActivities.SingleEventWidgetSelectEventActivity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import data.DateUtils;
import query.EventQuery;

import widgetutils.WidgetIds;

import model.Event;
import model.SimpleDate;
import model.TimeOfDay;

/**
 * Provider for a widget showing a single event. Each instance keeps its own WidgetConfig in
 * SharedPreferences, keyed by widget id.
 */
public class WidgetSingleEventProvider extends AppWidgetProvider {

    // Nome único da action para minimizar o app
    private static final String ACTION_MINIMIZE_APP = "com.example.agendadoestudanteplus_ACTION_MINIMIZE_APP";

    // Nome único da action para fixar o evento no widget e minimizar o app
    private static final String ACTION_PIN_EVENT_WIDGET_AND_MINIMIZE_APP = "com.example.agendadoestudanteplus_ACTION_PIN_EVENT_WIDGET_AND_MINIMIZE_APP";

    /**
     * Salva o ID do evento a ser exibido no widget
     */
    public static void saveEventToWidget(Context context, int appWidgetId, Bundle bundle) {
        // Pega o id do evento passado nos extras do intent
        String id = bundle.getString("_id");

        // Pega o id do evento virtual passado nos extras do intent
        String virtualEventRef = bundle.getString("REFERENCIA_EVENTO_VIRTUAL");

        // Recupera as configurações do widget
        WidgetConfig settings = WidgetConfig.load(context, appWidgetId);

        // Modifica o valor do campo
        settings.eventId = id;
        // A bundle without these keys stores nulls, which clears the selection, and the widget
        // then shows the select prompt.
        settings.virtualEventRef = virtualEventRef;

        // Salva persistentemente as novas configurações do widget
        WidgetConfig.save(context, appWidgetId, settings);

        // Atualiza visualmente todos os widgets
        updateAllWidgets(context);
    }

    /**
     * Salva o ID do evento a ser exibido no widget a partir dos extras do intent
     */
    public static void saveEventFromIntent(Context context, Intent intent) {
        // Pega o ID do widget a partir dos extras do Intent
        Bundle extras = intent.getExtras();
        int appWidgetId = WidgetIds.getWidgetId(extras);

        // Se o id fornecido for inválido, interrompe o método
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Nothing is saved or redrawn when no valid widget id came with the intent.
            return;
        }

        // Seleciona o evento a ser exibido persistentemente no widget
        saveEventToWidget(context, appWidgetId, intent.getExtras());
    }

    /**
     * Conta a quantidade de instâncias existentes do widget
     *
     * @param context - objeto de contexto
     * @return int - quantidade de instâncias
     */
    public static int countWidgetIds(Context context) {

        // Any failure from the manager counts as zero instances, which canCreateWidget then treats
        // as room to create.
        try {

            // Inicializa o gerenciador de widgets
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            // Recupera o IDs dos widgets existentes
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WidgetSingleEventProvider.class));

            // Conta a quantidade de instâncias desse widget ativas atualmente
            return ids.length;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Verifica se é possível criar uma nova instância do widget
     *
     * @param context     - objeto de contexto
     * @param includeHalf - aceita também o caso de já existirem 3 instâncias
     * @return true se é possível criar, false do contrário
     */
    public static boolean canCreateWidget(Context context, boolean includeHalf) {

        // Sem limite de instâncias quando a verificação do sistema é satisfeita
        if(PremiumManager.isPremium()) {
            // When this check passes, the instance count is not consulted at all.
            return true;
        }

        // Conta a quantidade de instâncias existentes
        int count = countWidgetIds(context);

        // With includeHalf, 3 existing instances still allow one more; without it, the limit is
        // reached at 3. For count 3, true gives true and false gives false.
        if (includeHalf) {

            // Verifica se o usuário possui até 3 instâncias do widget
            if(count <= 3) {
                return true;
            }
        } else {

            // Verifica se o usuário possui até 2 instâncias do widget
            if(count < 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cria um intent para executar uma ação padrão dentro nesse widget
     *
     * @param context - objeto de contexto
     * @param action  - ação
     * @return Intent - intent específico para essa classe de widget
     */
    public static Intent createActionIntent(Context context, String action) {
        // The explicit component makes the broadcast reach only this provider's onReceive.
        Intent intent = new Intent(context, WidgetSingleEventProvider.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Atualiza todos os widgets desse tipo
     */
    public static void updateAllWidgets(Context context) {

        // Redraws every instance, not only the one just changed. With no instances the loop does
        // nothing.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WidgetSingleEventProvider.class));
        updateWidgets(context, mgr, ids);
    }

    /**
     * Atualiza o estilo dos widgets do provedor com base em uma lista de códigos
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Loop em todos os widgets existentes desse modelo
        for (int appWidgetId : appWidgetIds) {

            // Inicializa o layout do widget
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_single_event);

            // Esconde todos os componentes até que o conteúdo de cada um deles esteja devidamente renderizado
            rv.setViewVisibility(R.id.txt_event_not_found, View.GONE);
            // Every content view starts hidden. Only the parts the event actually has are shown,
            // through setStruckText, whatever the layout defaults are.
            rv.setViewVisibility(R.id.txt_select_event_to_view_details, View.GONE);
            rv.setViewVisibility(R.id.container_event, View.GONE);
            rv.setViewVisibility(R.id.txt_event_title, View.GONE);
            rv.setViewVisibility(R.id.txt_event_start_date, View.GONE);
            rv.setViewVisibility(R.id.txt_event_start_end_time, View.GONE);

            // Informações de localização
            rv.setViewVisibility(R.id.label_event_location, View.GONE);
            rv.setViewVisibility(R.id.txt_event_location_info, View.GONE);

            // Informações de descrição
            rv.setViewVisibility(R.id.txt_event_description, View.GONE);

            // Recupera as configurações do widget
            final WidgetConfig settings = WidgetConfig.load(context, appWidgetId);

            // Evento a ser exibido no widget
            Event event = null;

            // Recuperar o evento
            try {
                // Any exception is treated like a missing event, so a deleted event or a config
                // with no id falls into the else branch.
                event = EventQuery.getEvent(context, settings.eventId, settings.virtualEventRef);
            } catch (Exception ignored) {
            }

            // Adiciona o comportamento de clique no botão que executa o app
            bindMainActivityClick(context, appWidgetId, R.id.image_button_open_app_calendar, rv);
            // These header buttons are bound whether or not an event was found.
            bindNewEventDialogClick(context, appWidgetId, R.id.image_button_add_event, rv);

            // Atribui a cor definida nas configurações
            rv.setInt(R.id.container_header_widget, "setBackgroundColor", settings.widgetColor);

            // A cor do texto a ser usada no widget
            int foregroundColor;

            // Se for uma cor escura
            if (ColorUtils.isDark(settings.widgetColor)) {
                // The icon and text color follow the background darkness so the header stays
                // readable on any configured color.
                rv.setImageViewResource(R.id.image_view_calendar, R.drawable.icon_calendar_dark);
                foregroundColor = context.getResources().getColor(R.color.colorWhite);
            } else {
                rv.setImageViewResource(R.id.image_view_calendar, R.drawable.icon_calendar_light);
                foregroundColor = context.getResources().getColor(R.color.colorBlack);
            }

            // Se conseguiu recuperar o evento
            if (event != null) {

                // Exibe os componentes que será preenchidos com base no conteúdo do evento
                rv.setViewVisibility(R.id.container_event, View.VISIBLE);

                // Adiciona o comportamento de clique no botão que abre os detalhes do evento
                bindEventDetailClick(context, appWidgetId, R.id.container_header_widget, rv, event);

                // Every text of a completed event is struck through, including the reference-day
                // label.
                setStruckText(rv, R.id.txt_event_title, event.getTitle(), foregroundColor, event.isCompleted());

                // Formata a data
                CalendarDate date = new CalendarDate();

                date.setYear(event.getDate().getYear());
                // The SimpleDate month is set one lower on CalendarDate, so a start month stored as
                // 3 is set as 2.
                date.setMonth(event.getDate().getMonth() - 1);
                date.setDay(event.getDate().getDay());
                String formattedDate = DateFormatter.formatDate(context, date);
                setStruckText(rv, R.id.txt_event_start_date, formattedDate, foregroundColor, event.isCompleted());

                // Adiciona os valores de hora de início e fim se eles existirem
                if (event.getStartTime() != null) {
                    // The end time is shown only together with a start time. An end time without a
                    // start leaves this view hidden.
                    String dates = DateFormatter.formatTime(context, event.getStartTime(), "h");
                    TimeOfDay endTime = event.getEndTime();
                    if (endTime != null) {
                        dates += "  -  " + DateFormatter.formatTime(context, endTime, "h");
                    }
                    setStruckText(rv, R.id.txt_event_start_end_time, dates, foregroundColor, event.isCompleted());
                }

                // Adiciona a informação de descrição
                String description = event.getDescription();
                // A null or empty description keeps the view hidden.
                if (!TextUtils.isEmpty(description)) {
                    setStruckText(rv, R.id.txt_event_description, description, foregroundColor, event.isCompleted());
                }

                // Adiciona a data de referência na parte inferior do widget
                SimpleDate eventDate = event.getDate();
                SimpleDate today = (new CalendarDate()).toDateValue();
                long diffDays = DateUtils.daysBetween(eventDate, today);
                // The checks run in this order: completed, then past by sort key, then today or
                // tomorrow, then "in n days". A completed past event shows "completed". diffDays
                // is read only once the event is known not to be before today. An event five days
                // ahead gives in_n_days with 5.
                String labelReferenceDay = event.isCompleted() ? context.getResources().getString(R.string.completed) : eventDate.toSortKey() < today.toSortKey() ? context.getResources().getString(R.string.past) : diffDays == 0 ? context.getResources().getString(R.string.today) : diffDays == 1 ? context.getResources().getString(R.string.tomorrow) : String.format(context.getResources().getString(R.string.in_n_days), diffDays);
                setStruckText(rv, R.id.label_reference_day, labelReferenceDay, foregroundColor, event.isCompleted());
            } else {

                // Se não conseguiu recuperar o evento, esconde o texto da referência do dia
                rv.setViewVisibility(R.id.label_reference_day, View.GONE);

                // Remove o comportamento de clique no container do widget
                bindEmptyClick(context, appWidgetId, R.id.container_header_widget, rv);

                // Exibe o texto que abre a seleção do evento ao ser clicado
                rv.setViewVisibility(R.id.txt_select_event_to_view_details, View.VISIBLE);
                rv.setTextColor(R.id.txt_select_event_to_view_details, foregroundColor);
                bindSelectEventClick(context, appWidgetId, R.id.txt_select_event_to_view_details, rv);

                // Se existe um evento configurado para esse widget
                if (!TextUtils.isEmpty(settings.eventId)) {

                    // Exibe a label informando que o evento não pode ser encontrado
                    rv.setViewVisibility(R.id.txt_event_not_found, View.VISIBLE);
                    rv.setTextColor(R.id.txt_event_not_found, foregroundColor);
                }
            }

            // Atualiza o widget com as modificações realizadas
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    /**
     * Adiciona o comportamento de clique do botão do widget que redireciona o usuário para o aplicativo principal.
     *
     * @param context    - objeto de contexto
     * @param id         - id do botão
     * @param rv         - views do widget
     */
    private static void bindMainActivityClick(Context context, int appWidgetId, int id, RemoteViews rv) {

        // Inicializa uma intenção com o destino nessa activity
        Intent intent = new Intent(context, MainActivity.class);

        // Define um data (Uri) baseado no conteúdo do intent, tornando-o distinto para o PendingIntent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Atribui o comportamento de clique no botão para abrir o app
        rv.setOnClickPendingIntent(id, PendingIntent.getActivity(context, appWidgetId, intent, AppActions.pendingFlags()));
    }

    /**
     * Adiciona o comportamento de clique do botão do widget que abre o diálogo do widget.
     *
     * @param context    - objeto de contexto
     * @param id         - id do botão
     * @param rv         - views do widget
     */
    private static void bindNewEventDialogClick(Context context, int appWidgetId, int id, RemoteViews rv) {

        // Inicializa uma intenção com o destino nessa activity
        Intent intent = SingleEventWidgetDialogActivity.createIntent(context);

        // Atribui o id do widget
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Define um data (Uri) baseado no conteúdo do intent, tornando-o distinto para o PendingIntent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Atribui o comportamento de clique no botão para abrir o diálogo
        rv.setOnClickPendingIntent(id, PendingIntent.getActivity(context, appWidgetId, intent, AppActions.pendingFlags()));
    }

    /**
     * Adiciona o comportamento de clique do botão do widget que visualiza informações mais detalhadas do evento
     */
    private static void bindEventDetailClick(Context context, int appWidgetId, int id, RemoteViews rv, Event event) {

        // Obtém os extras que serão passados para o fragment
        Bundle args = Event.toBundle(event, new Bundle());

        // Inicializa uma intenção com o destino nessa activity
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(context, EventEditFragment.class.getName(), args);

        // Adiciona a flag FLAG_ACTIVITY_BROUGHT_TO_FRONT
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Define um data (Uri) baseado no conteúdo do intent, tornando-o distinto para o PendingIntent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Desabilita a renderização da animação no container fragment activity
        intent.putExtra("SHOW_TRANSITIONS", false);

        // Atualiza o data (Uri) para incluir o novo extra
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Atribui o comportamento de clique no botão para abrir os detalhes do evento
        rv.setOnClickPendingIntent(id, PendingIntent.getActivity(context, appWidgetId, intent, AppActions.pendingFlags()));
    }

    /**
     * Remove o comportamento de clique do botão do widget.
     *
     * @param context    - objeto de contexto
     * @param id         - id do botão
     * @param rv         - views do widget
     */
    private static void bindEmptyClick(Context context, int appWidgetId, int id, RemoteViews rv) {
        // Overwrites the header click left from an event view with an empty intent, so the header
        // no longer opens event details.
        rv.setOnClickPendingIntent(id, PendingIntent.getActivity(context, appWidgetId, new Intent(), AppActions.pendingFlags()));
    }

    /**
     * Solicita um widget para exibir o evento informado
     */
    public static void pinEventWidget(Context context, Event event) {

        // Obtém o id do evento
        String id = event.getCode();

        // Inicializa o intent que executará a ação de fixar o evento e minimizar o app
        Intent intent = createActionIntent(context, ACTION_PIN_EVENT_WIDGET_AND_MINIMIZE_APP);

        // Cria o bundle com os dados do evento
        Bundle args = Event.toBundle(event, new Bundle());

        // Atribui os extras ao intent
        intent.putExtras(args);

        // Define um data (Uri) baseado no conteúdo do intent, tornando-o distinto para o PendingIntent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Gera o pendingIntent de broadcast usando o id do evento como código
        PendingIntent pending = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, AppActions.getPendingIntentMutableFlags());

        // Repassa a classe do provedor e o callback para o helper de widgets
        WidgetIds.pinWidget(context, WidgetSingleEventProvider.class, new Bundle(), pending);
    }

    /**
     * Adiciona o comportamento de clique do botão do widget que inicia a atividade de seleção do evento a ser exibido.
     */
    private static void bindSelectEventClick(Context context, int appWidgetId, int id, RemoteViews rv) {

        // Inicializa o intent da atividade de seleção do evento
        Intent intent = SingleEventWidgetSelectEventActivity.createIntent(context);

        // Atribui o id do widget
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Define um data (Uri) baseado no conteúdo do intent, tornando-o distinto para o PendingIntent
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Atribui o comportamento de clique no botão para abrir a atividade de seleção do evento a ser exibido
        rv.setOnClickPendingIntent(id, PendingIntent.getActivity(context, appWidgetId, intent, AppActions.pendingFlags()));
    }

    /**
     * Atribui o texto e a cor, riscando o texto quando indicado, e exibe a view
     */
    private static void setStruckText(RemoteViews rv, int id, String text, int color, boolean includeStrike) {
        SpannableString spannableString = new SpannableString(text);
        if (includeStrike) {
            // The span covers the whole text.
            spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
        }
        // A color of 0 leaves the layout's own text color in place.
        if (color != 0) {
            rv.setTextColor(id, color);
        }
        // Visibility is set here, so callers need no separate VISIBLE call. Only views passed to
        // this method become visible.
        rv.setViewVisibility(id, View.VISIBLE);
        rv.setTextViewText(id, spannableString);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws only the ids the system asked for.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Método que é executado ao receber uma intenção para realizar uma ação no widget
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Executa a ação padrão à providers de widgets
        super.onReceive(context, intent);

        // Pega a ação
        String action = intent.getAction();

        // Se a ação não foi fornecida, não faz nada
        if (action == null) {
            // Broadcasts without an action are ignored after the default handling.
            return;
        }

        // Se a ação for a de fixar o evento, atualiza o evento no widget
        if (action.equals(ACTION_PIN_EVENT_WIDGET_AND_MINIMIZE_APP)) {

            // Seleciona o evento a ser exibido persistentemente no widget
            saveEventFromIntent(context, intent);

            // Minimiza o app
            AppActions.minimizeApp(context);
        } else if (action.equals(ACTION_MINIMIZE_APP)) {

            // Minimiza o app
            AppActions.minimizeApp(context);
        }
    }

    /**
     * Classe usada para armazenar as configurações do widget no Shared Preferences
     */
    public static class WidgetConfig {

        /**
         * Id do evento a ser exibido no widget
         */
        @SerializedName("eventoId")
        public String eventId;

        /**
         * Passed with eventId to EventQuery.getEvent. The JSON keys must stay exactly as written,
         * or configs that are already stored stop mapping to these fields.
         */
        @SerializedName("eventoVirtRef")
        public String virtualEventRef;

        /**
         * Cor de fundo do widget
         */
        @SerializedName("widgetColorInt")
        public int widgetColor = Color.parseColor("#007bff");

        /**
         * Construtor padrão com os valores padrão das configurações do widget
         *
         * @param context - objeto de contexto
         */
        public WidgetConfig(Context context) {
            widgetColor = MainActivity.getThemeColors(context).getColor("COR_WIDGET_EVENTOS", widgetColor);
        }

        /**
         * Recupera a instância do Shared Preferences das configurações do widget.
         *
         * @param context - objeto de contexto
         * @return SharedPreferences - instância do provider de preferências
         */
        private static SharedPreferences getPreferences(Context context) {
            // The file name includes Build.DEVICE and entries are keyed by the widget id as a
            // string. Changing either makes previously saved configs unreachable, and widgets fall
            // back to defaults.
            return context.getSharedPreferences(Build.DEVICE + "_widget_single_event_prefs", Context.MODE_PRIVATE);
        }

        /**
         * Carrega as configurações do widget do cache do Shared Preferences
         *
         * @param context        - objeto de contexto
         * @param appWidgetId    - id do widget
         * @return WidgetConfig - configurações salvas ou as configurações padrões
         */
        public static WidgetConfig load(Context context, int appWidgetId) {

            // Obtém a instância do provedor de preferências
            SharedPreferences pref = getPreferences(context);

            // Carrega o json de acordo com a chave do id do widget
            String json = pref.getString(String.valueOf(appWidgetId), null);

            // A missing entry gives a null json, Gson returns null, and the explicit throw below
            // routes it to the defaults. Malformed JSON takes the same path. So load never returns
            // null.
            try {

                // Tenta carregar as configurações
                WidgetConfig obj = new Gson().fromJson(json, WidgetConfig.class);

                // Se não conseguiu, joga uma exceção
                if (obj == null) {
                    // Sends a null result to the same fallback as a parse error.
                    throw new NullPointerException();
                }

                // Retorna o estado atualizado
                return obj;
            } catch (Exception e) {

                // Retorna as configurações padrões
                return new WidgetConfig(context);
            }
        }

        /**
         * Salva a instância de configuração de acordo com os valores definidos nela
         *
         * @param context     - objeto de contexto
         * @param appWidgetId - id do widget
         * @param obj         - configurações
         */
        public static void save(Context context, int appWidgetId, WidgetConfig obj) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. So updateAllWidgets, called right after this in saveEventToWidget,
            // already loads the new values.
            getPreferences(context).edit().putString(String.valueOf(appWidgetId), new Gson().toJson(obj)).apply();
        }
    }
}
