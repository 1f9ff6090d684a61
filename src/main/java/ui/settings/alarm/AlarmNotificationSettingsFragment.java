/*
 * Shows and edits the app's reminder settings: the default alert mode, the sounds, vibration and
 * duration of event and schedule alarms, the sounds of event and schedule notifications, and the
 * battery-optimization whitelist. onCreateView inflates the layout, styles the toolbar and wires a
 * click or change listener to each row. A change either writes a preference at once or opens a
 * picker or system settings screen. The refresh methods then read each value back into the row's
 * TextView or switch. Every method relies on the context and rootView fields set in onCreateView,
 * and refreshAll runs on each onResume so the rows show changes made in system settings or
 * pickers.
 */
package ui.settings.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;

import agenda.AppPreferences;
import app.util.AlarmPreferences;
import app.util.AppActions;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.NotificationUtils;
import app.util.AppFiles;
import app.util.UiUtils;
import callbacks.ActivityCallback;
import notification.EventAlarmChannelHelper;
import notification.ScheduleReminderChannelHelper;
import notification.EventReminderChannelHelper;
import listeners.ClickListener;
import app.theme.DarkModeChecker;

/**
 * Tela de configurações de alarmes e notificações.
 */
public class AlarmNotificationSettingsFragment extends Fragment {

    /**
     * Host activity, assigned in onCreateView; every preference read, string lookup and dialog in
     * this fragment uses it, so it is only valid after the view has been created.
     */
    private Context context;
    /**
     * Inflated layout that every refresh method searches with findViewById; refreshAll from
     * onResume depends on it being set first, which the fragment lifecycle provides because
     * onCreateView precedes onResume.
     */
    private View rootView;

    /**
     * Four distinct request codes that route a picker result to the preference key it belongs to;
     * the two notification codes go through the system ringtone picker and the two alarm codes go
     * through RingtoneFragment, and each kind returns its URI differently.
     */
    private final int REQUEST_SOM_NOTIFICACAO_EVENTO = 1, REQUEST_SOM_ALARME_EVENTO = 2, REQUEST_SOM_NOTIFICACAO_HORARIO = 3, REQUEST_SOM_ALARME_HORARIO = 4;

    /**
     * Saves the sound picked for whichever row started the request, and ignores cancelled results.
     * The screen is not redrawn here; refreshAll in onResume updates the rows once the fragment is
     * back in front.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the notification requests read this extra, which is how the system picker
            // returns its choice; a silent choice arrives as a null URI and is saved as is.
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            //NOTIFICACAO-EVENTO
            if (requestCode == REQUEST_SOM_NOTIFICACAO_EVENTO) {
                AlarmPreferences.saveRingtoneUri(context, ringtoneUri, "KEY_SOM_NOTIFICACAO_EVENTO");
            }
            //NOTIFICACAO-HORARIO
            if (requestCode == REQUEST_SOM_NOTIFICACAO_HORARIO) {
                AlarmPreferences.saveRingtoneUri(context, ringtoneUri, "KEY_SOM_NOTIFICACAO_HORARIO");
            }

            //ALARME-EVENTO
            if (requestCode == REQUEST_SOM_ALARME_EVENTO) {
                // The alarm requests come back from RingtoneFragment, which puts the chosen URI in
                // the intent data and flags whether it is a system sound.
                // prepareEventAlarmRingtone runs before any import, whichever kind of sound was
                // chosen.
                AppFiles.prepareEventAlarmRingtone();
                Uri ringtoneSelected = data.getData();
                boolean isRingtoneSystem = data.getBooleanExtra("RINGTONE_FROM_SYSTEM", false);

                // A sound that is not from the system is imported by AppFiles, and the URI it
                // returns is stored in place of the one picked, so the preference points at the
                // imported copy.
                if (!isRingtoneSystem) {
                    ringtoneSelected = AppFiles.importEventAlarmRingtone(context, ringtoneSelected);
                }

                AlarmPreferences.saveRingtoneUri(context, ringtoneSelected, "KEY_SOM_ALARME_EVENTO");
            }

            //ALARME-HORARIO
            if (requestCode == REQUEST_SOM_ALARME_HORARIO) {
                // Same steps as the event alarm above, but with the schedule alarm's prepare and
                // import helpers and preference key.
                AppFiles.prepareScheduleAlarmRingtone();
                Uri ringtoneSelected = data.getData();
                boolean isRingtoneSystem = data.getBooleanExtra("RINGTONE_FROM_SYSTEM", false);

                if (!isRingtoneSystem) {
                    ringtoneSelected = AppFiles.importScheduleAlarmRingtone(context, ringtoneSelected);
                }

                AlarmPreferences.saveRingtoneUri(context, ringtoneSelected, "KEY_SOM_ALARME_HORARIO");
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading every value here also picks up changes made outside the fragment, such as the
        // whitelist or a notification channel edited in system settings.
        refreshAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_config_alarme_e_notificacoes, container, false);

        // The primary theme color is lightened in dark mode and then used only for the toolbar;
        // the vibration switches below are tinted with the unlightened color.
        int currentPrimaryColor = MainActivity.getThemeColors(context).getPrimaryColor();

        if (DarkModeChecker.isDarkMode(context)) {
            currentPrimaryColor = ColorUtils.lighten(currentPrimaryColor);
        }

        String title = context.getString(R.string.alarmes_e_notificacoes);
        setupToolbar(title, currentPrimaryColor);

        // Both choices are fixed strings stored in the repository; refreshDefaultReminderMode maps
        // them back to labels and falls back to the notification mode when nothing is stored.
        rootView.findViewById(R.id.itemTipoPadraoLembrete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] items = new CharSequence[2];
                items[0] = context.getString(R.string.notificacao);
                items[1] = context.getString(R.string.alarme);

                new AlertDialog.Builder(context)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The list has exactly two items, so which is always 0 or 1 and
                                // one of the cases always sets the mode.
                                String defaultReminderMode = null;
                                switch (which) {
                                    case 0:
                                        defaultReminderMode = "MODO_ALERTA_NOTIFICACAO";
                                        break;

                                    case 1:
                                        defaultReminderMode = "MODO_ALERTA_ALARME";
                                        break;
                                }

                                ApplicationImpl.getInstance().getRepository().setValue(context, "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", defaultReminderMode, String.class);
                                // Calling refreshAll redraws the label, and the alarm symbol next
                                // to it, straight after the save.
                                refreshAll();
                            }
                        })
                        .show();
            }
        });

        View itemListaBranca = rootView.findViewById(R.id.itemListaBranca);
        // The battery-optimization whitelist screen exists only from API 23, so on older devices
        // the row is hidden; refreshWhitelistStatus also returns early there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemListaBranca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.mensagem_lista_branca_bateria)

                            .setPositiveButton(R.string.ok_maiusculo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                    startActivity(intent);
                                }
                            })

                            .show();

                    // show() does not block, so this flag is cleared as soon as the dialog
                    // appears, whether or not the user taps OK.
                    AppPreferences.setNotificationConfigAlertShown(false);
                }
            });
        } else {
            // Hidden rather than disabled, so older devices never see a row they cannot use.
            itemListaBranca.setVisibility(View.GONE);
        }


        //Atualiza a lista de problemas de notificações
        View itemProblemaNotificacao = rootView.findViewById(R.id.itemAjudaProblemaNotificacoes);
        // DeviceProblemHelp fills the help row and the device brand label; they are set once here,
        // not on each refresh.
        DeviceProblemHelp.setupHelpItem(context, itemProblemaNotificacao);

        TextView tvMarcaDispositivo = (TextView) itemProblemaNotificacao.findViewById(R.id.tvProblemaMarcaDispositivo);
        DeviceProblemHelp.showDeviceBrand(context, tvMarcaDispositivo);

        //Som Alarme-Evento
        rootView.findViewById(R.id.itemSomAlarmeEvento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 26 both guards are false, so older devices always reach the sound
                // picker. On API 26 and above, disabled app notifications send the user to the
                // app's notification settings, and a blocked default channel sends them to the
                // event alarm channel's settings. Both conditions also turn the row red in
                // refreshEventAlarmSound.
                if (NotificationUtils.areNotificationsDisabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationUtils.openAppNotificationSettings(context);
                } else if (NotificationUtils.isDefaultChannelBlocked(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = EventAlarmChannelHelper.getChannel(context);
                    // The channel opened here comes from EventAlarmChannelHelper, while the refresh check
                    // uses isDefaultChannelBlocked.
                    NotificationUtils.openChannelSettings(context, channel.getId());
                } else {
                    //Abre o fragmento para escolha do Som
                    Uri existingUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_ALARME_EVENTO");
                    // The current URI preselects a sound in RingtoneFragment, and the default URI
                    // is the fallback it offers; openRingtoneFragment calls toString on the
                    // default URI, so it must not be null.
                    Uri defaultUri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_ALARME_EVENTO");
                    openRingtoneFragment(REQUEST_SOM_ALARME_EVENTO, existingUri, defaultUri);
                }
            }
        });

        //Som Notificacao-Evento
        rootView.findViewById(R.id.itemSomNotificacaoEvento).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // From API 26 the notification sound belongs to the notification channel, so
                // instead of a picker the app explains this and opens the system settings. On OK
                // it opens the app-wide settings if all notifications are off, and the event
                // reminder channel's settings otherwise.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.mensagem_config_som_notificacoes))

                            .setPositiveButton(R.string.ok_maiusculo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (NotificationUtils.areNotificationsDisabled(context)) {
                                        NotificationUtils.openAppNotificationSettings(context);
                                    } else {
                                        NotificationChannel notificationChannel = EventReminderChannelHelper.getChannel(context);
                                        NotificationUtils.openChannelSettings(context, notificationChannel.getId());
                                    }
                                }
                            })

                            .show();


                } else {
                    //Abre o seletor de som
                    Uri existingUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_EVENTO");
                    // Below API 26 the sound is an app preference, chosen with the system ringtone
                    // picker; the result arrives in onActivityResult under
                    // REQUEST_SOM_NOTIFICACAO_EVENTO.
                    Uri defaultUri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_NOTIFICACAO_EVENTO");
                    launchRingtonePicker(REQUEST_SOM_NOTIFICACAO_EVENTO, existingUri, defaultUri);
                }
            }
        });


        //Som Alarme-Horario
        rootView.findViewById(R.id.itemSomAlarmeHorario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Abre o fragmento para escolha do Som
                Uri existingUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_ALARME_HORARIO");
                // Unlike the event alarm row, this one never checks whether notifications are
                // enabled, and the row is never shown in red.
                Uri defaultUri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_ALARME_HORARIO");
                openRingtoneFragment(REQUEST_SOM_ALARME_HORARIO, existingUri, defaultUri);
            }
        });

        //Som Notificacao-Horario
        rootView.findViewById(R.id.itemSomNotificacaoHorario).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same split by API level as the event notification row, but the OK button always
                // opens a channel screen, without checking whether app notifications are off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.mensagem_config_som_notificacoes))

                            .setPositiveButton(R.string.ok_maiusculo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                    // The channel is given as a literal id here, while
                                    // refreshScheduleNotificationSound reads its channel from
                                    // ScheduleReminderChannelHelper.
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "NOTIFICACOES_HORARIOS_CHANNEL_ID");
                                    context.startActivity(intent);
                                }
                            })

                            .show();


                } else {
                    //Abre o seletor de som
                    Uri existingUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_HORARIO");
                    // Below API 26 the system ringtone picker is used; the result is saved under
                    // KEY_SOM_NOTIFICACAO_HORARIO in onActivityResult.
                    Uri defaultUri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_NOTIFICACAO_HORARIO");
                    launchRingtonePicker(REQUEST_SOM_NOTIFICACAO_HORARIO, existingUri, defaultUri);
                }
            }
        });


        //Vibração Alarme-Evento
        SwitchCompat swVibracaoAlarmeEvento = (SwitchCompat) rootView.findViewById(R.id.swVibracaoAlarmeEvento);
        UiUtils.tintSwitch(context, MainActivity.getThemeColors(context).getPrimaryColor(), swVibracaoAlarmeEvento);
        // The listener is attached before refreshEventAlarmVibration calls setChecked, so when
        // loading the stored value changes the switch state, this listener fires and writes back
        // the value it just read.
        swVibracaoAlarmeEvento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately; there is no separate save step for this
                // screen.
                AlarmPreferences.setEventVibrationEnabled(context, isChecked);
            }
        });

        //Vibração Alarme-Horario
        SwitchCompat swVibracaoAlarmeHorario = (SwitchCompat) rootView.findViewById(R.id.swVibracaoAlarmeHorario);
        // Same wiring as the event switch: tinted with the unlightened primary color, and saved on
        // every change, including the one caused by loading the stored value.
        UiUtils.tintSwitch(context, MainActivity.getThemeColors(context).getPrimaryColor(), swVibracaoAlarmeHorario);
        swVibracaoAlarmeHorario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmPreferences.setScheduleVibrationEnabled(context, isChecked);
            }
        });

        //Duração Alarme-Evento
        rootView.findViewById(R.id.itemDuracaoAlarmeEvento).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the seconds chosen in the dialog, 15, 30 or 45. It stores
                // them, then redraws only this row instead of calling refreshAll.
                showDurationDialog(new Callback<Integer>() {
                    @Override
                    public void onResult(Integer seconds) {
                        AlarmPreferences.setEventAlarmDuration(context, seconds);
                        refreshEventAlarmDuration();
                    }
                });
            }
        });

        //Duração Alarme-Horario
        rootView.findViewById(R.id.itemDuracaoAlarmeHorario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same duration dialog, stored under the schedule alarm setting and shown in its
                // own row.
                showDurationDialog(new Callback<Integer>() {
                    @Override
                    public void onResult(Integer seconds) {
                        AlarmPreferences.setScheduleAlarmDuration(context, seconds);
                        refreshScheduleAlarmDuration();
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever getActivity() returns must implement ActivityCallback, or this cast throws
        // ClassCastException.
        if (item.getItemId() == android.R.id.home) {
            ((ActivityCallback) getActivity()).handleBack();
            // Returning true marks the Up arrow, enabled in setupToolbar, as handled; any other
            // item falls through to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws every row from stored preferences and channel state; called from onResume and after
     * the default reminder mode changes.
     */
    private void refreshAll() {
        refreshDefaultReminderMode();
        refreshEventNotificationSound();
        refreshEventAlarmSound();
        refreshScheduleNotificationSound();
        refreshScheduleAlarmSound();
        refreshWhitelistStatus();
        refreshEventAlarmVibration();
        refreshScheduleAlarmVibration();
        refreshEventAlarmDuration();
        refreshScheduleAlarmDuration();
    }

    private void refreshDefaultReminderMode() {
        ApplicationImpl app = ApplicationImpl.getInstance();
        // When no value is stored the repository is asked to return the notification mode, so a
        // fresh install shows "notification".
        String currentDefaultReminderMode = app.getRepository().getValue(context, "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", "MODO_ALERTA_NOTIFICACAO", String.class);

        String title;
        // Any string other than the alarm mode, including an unknown one, is shown with the
        // notification label.
        switch (currentDefaultReminderMode) {
            case "MODO_ALERTA_ALARME":
                title = context.getString(R.string.alarme);
                break;

            case "MODO_ALERTA_NOTIFICACAO":
            default:
                title = context.getString(R.string.notificacao);
                break;
        }

        View simboloMenu = rootView.findViewById(R.id.imgSimbolo);
        // The extra symbol is shown only in alarm mode and is hidden for every other value.
        boolean isAlarm = currentDefaultReminderMode.equals("MODO_ALERTA_ALARME");
        simboloMenu.setVisibility(isAlarm ? View.VISIBLE : View.GONE);


        TextView tvValorItemListaPadrao = (TextView) rootView.findViewById(R.id.tvValorItemPadraoLembrete);
        tvValorItemListaPadrao.setText(title);
    }

    private void refreshWhitelistStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The row shows green "configured" when the app ignores battery optimizations, and
        // otherwise the secondary text color with a red circle as a warning.
        boolean foiConfigurado = AppActions.isIgnoringBatteryOptimizations(context);
        TextView tvValorListaBranca = rootView.findViewById(R.id.tvValorConfiguracaoListaBranca);
        tvValorListaBranca.setText(foiConfigurado ? R.string.configurado : R.string.nao_configurado);
        tvValorListaBranca.setTextColor(context.getColor(foiConfigurado ? R.color.verde_base : R.color.material_secondary_text));

        View vCirculo = rootView.findViewById(R.id.vCirculo);
        if (!foiConfigurado) {
            vCirculo.setVisibility(View.VISIBLE);
            // The circle's background drawable is tinted red here each time the row is not
            // configured, rather than in the layout.
            Drawable drawable = vCirculo.getBackground();
            UiUtils.tintDrawable(drawable, context.getColor(R.color.vermelho_base));
        } else {
            vCirculo.setVisibility(View.GONE);
        }
    }

    /**
     * From API 26 the shown sound comes from the event reminder channel, because the system owns
     * it there; on older versions it comes from the app preference that onActivityResult writes.
     */
    private void refreshEventNotificationSound() {
        String title;

        int color = context.getResources().getColor(R.color.material_secondary_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = EventReminderChannelHelper.getChannel(this.context);
            title = describeRingtone(notificationChannel.getSound());

            // The red "notifications disabled" state takes priority over the channel's sound. A
            // low-importance channel is labelled silent but keeps the normal color. In any other
            // case the channel's own sound is described.
            if (NotificationUtils.areNotificationsDisabled(this.context) || NotificationUtils.isAlertChannelBlocked(this.context)) {
                title = context.getString(R.string.notificacoes_desabilitadas);
                color = context.getColor(R.color.vermelho_base);
            } else if (NotificationUtils.isChannelLowImportance(notificationChannel)) {
                //Canal de baixa prioridade: indicamos que não há som.
                title = context.getString(R.string.sem_som);
            }
        } else {
            Uri ringtoneUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_EVENTO");
            title = describeRingtone(ringtoneUri);
        }

        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorSomNotificacaoEvento);
        tvValor.setText(title);
        tvValor.setTextColor(color);
    }

    /**
     * Works like refreshEventNotificationSound but on the schedule reminder channel. It has no
     * disabled state and never sets a text color, so the label keeps its layout color.
     */
    private void refreshScheduleNotificationSound() {
        String title;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ScheduleReminderChannelHelper.getChannel(context);

            // The importance check below can override this label; for example, a channel with a
            // sound but importance lower than default is still shown as having no sound.
            title = describeRingtone(notificationChannel.getSound());

            //Abaixo da importância padrão o canal não emite som.
            if (notificationChannel.getImportance() < NotificationManager.IMPORTANCE_DEFAULT) {
                title = getString(R.string.sem_som);
            }
        } else {
            Uri ringtoneUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_NOTIFICACAO_HORARIO");
            title = describeRingtone(ringtoneUri);
        }

        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorSomNotificacaoHorario);
        tvValor.setText(title);
    }

    /**
     * The custom alarm sound always comes from app preferences, whatever the API level. The label
     * is replaced by "notifications disabled" in red under the same two conditions that make the
     * row's click open system settings.
     */
    private void refreshEventAlarmSound() {
        Uri ringtoneUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_ALARME_EVENTO");
        String title = describeRingtone(ringtoneUri);
        int color = context.getResources().getColor(R.color.material_secondary_text);

        if (NotificationUtils.areNotificationsDisabled(context) || NotificationUtils.isDefaultChannelBlocked(context)) {
            title = getString(R.string.notificacoes_desabilitadas);
            color = context.getResources().getColor(R.color.vermelho_base);
        }

        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorSomAlarmeEvento);
        tvValor.setText(title);
        tvValor.setTextColor(color);
    }

    /**
     * Only shows the stored sound; schedule alarms have no disabled or blocked state on this
     * screen.
     */
    private void refreshScheduleAlarmSound() {
        Uri ringtoneUri = AlarmPreferences.resolveRingtoneUri(context, "KEY_SOM_ALARME_HORARIO");
        String title = describeRingtone(ringtoneUri);

        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorSomAlarmeHorario);
        tvValor.setText(title);
    }

    private void refreshEventAlarmVibration() {
        boolean isEnabled = AlarmPreferences.isEventVibrationEnabled(context);
        SwitchCompat swVibracao = (SwitchCompat) rootView.findViewById(R.id.swVibracaoAlarmeEvento);
        // Called on each resume; any state change here also triggers the listener set in
        // onCreateView.
        swVibracao.setChecked(isEnabled);
    }

    private void refreshScheduleAlarmVibration() {
        boolean isEnabled = AlarmPreferences.isScheduleVibrationEnabled(context);
        SwitchCompat swVibracao = (SwitchCompat) rootView.findViewById(R.id.swVibracaoAlarmeHorario);
        swVibracao.setChecked(isEnabled);
    }

    private void refreshEventAlarmDuration() {
        int seconds = AlarmPreferences.getEventAlarmDuration(context);
        String unit = context.getString(R.string.segundos);
        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorDuracaoAlarmeEvento);
        // The stored number is joined to the localized unit, so 30 becomes "30 " plus the unit
        // string; no plural or rounding rules are applied.
        tvValor.setText(seconds + " " + unit);
    }

    private void refreshScheduleAlarmDuration() {
        int seconds = AlarmPreferences.getScheduleAlarmDuration(context);
        String unit = context.getString(R.string.segundos);
        TextView tvValor = (TextView) rootView.findViewById(R.id.tvValorDuracaoAlarmeHorario);
        // Same formatting as refreshEventAlarmDuration, with the schedule alarm's stored duration.
        tvValor.setText(seconds + " " + unit);
    }

    /**
     * <p>Configura a barra de ferramentas do fragmento.</p>
     *
     * @param title Texto do título da barra de ferramentas.
     * @param color Cor de fundo da barra de ferramentas.
     */
    private void setupToolbar(String title, int color) {
        // Without this call, the Up arrow would never reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The fragment installs its own toolbar as the support action bar, so the host must be an
        // AppCompatActivity or these casts fail.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ActionBar barraDeAcao = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (barraDeAcao != null) {
            barraDeAcao.setTitle(title);
            barraDeAcao.setDisplayHomeAsUpEnabled(true);
        }

        // The app bar gets the possibly lightened primary color, and the status bar gets a darker
        // shade of that same color so the two look related.
        AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        appBar.setBackgroundColor(color);

        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    private void showDurationDialog(final Callback<Integer> callback) {
        // Both the displayed labels and the stored value come from this array, so the index of a
        // tapped item maps straight back to seconds; for example, tapping the second item gives
        // which = 1 and 30 seconds.
        final Integer[] durationTimes = new Integer[3];
        durationTimes[0] = 15;
        durationTimes[1] = 30;
        durationTimes[2] = 45;

        String uniSegundos = context.getString(R.string.segundos);

        //Formata os valores em segundos
        CharSequence[] items = new CharSequence[3];
        // Each label is the number plus the unit, for example "15 " plus the localized word for
        // seconds.
        for (int i = 0; i < durationTimes.length; i++) {
            items[i] = durationTimes[i] + " " + uniSegundos;
        }

        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is called only when an item is tapped; dismissing the
                        // dialog saves nothing.
                        int seconds = durationTimes[which];
                        callback.onResult(seconds);
                    }
                })
                .show();
    }

    /**
     * Used only below API 26 for the two notification sounds. It opens the system ringtone picker
     * limited to notification sounds, with both silent and default entries offered, and the
     * current and default URIs preselected.
     */
    private void launchRingtonePicker(int requestCode, Uri existingUri, Uri defaultUri) {
        String title = context.getString(R.string.escolha_som);
        final String mensagem = context.getString(R.string.buscar_som);

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri);
        // Wrapping the picker in a chooser lets the user pick which app handles it; the request
        // code still comes back to onActivityResult.
        startActivityForResult(Intent.createChooser(intent, mensagem), requestCode);
    }

    /**
     * Alarm sounds go through RingtoneFragment inside ContainerFragmentsActivity instead of the
     * system picker. Its result comes back with the intent data and RINGTONE_FROM_SYSTEM extra
     * that onActivityResult reads for the alarm requests.
     */
    private void openRingtoneFragment(int requestCode, Uri existingUri, Uri defaultUri) {

        Bundle bundle = new Bundle();
        // URIs are passed as strings; a missing current URI becomes an empty string instead of
        // null.
        bundle.putString(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri != null ? existingUri.toString() : "");
        bundle.putString(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri.toString());

        ContainerFragmentsActivity.startFragmentForResult(this, RingtoneFragment.class.getName(), bundle, requestCode);
    }

    /**
     * Turns a sound URI into a row label using the state that AlarmPreferences reports for it; any
     * state other than 0, 1 or 2 keeps the "-" placeholder.
     */
    private String describeRingtone(Uri ringtoneUri) {
        int ringtoneState = AlarmPreferences.getRingtoneState(context, ringtoneUri);
        String title = "-";

        switch (ringtoneState) {
            //Som padrão
            case 1:
                title = context.getString(R.string.som_padrao);
                break;

            //Sem som
            case 0:
                title = getString(R.string.sem_som);
                break;

            //Som personalizado: exibe o nome do arquivo sem a extensão
            case 2:
                // A null file name also leaves "-" in place.
                String fileName = AppFiles.getRingtoneFileName(context, ringtoneUri);
                if (fileName != null) {
                    int separatorIndex = fileName.lastIndexOf('.');
                    // Only the last extension is cut and a leading dot is kept: "bell.mp3" gives
                    // "bell", "a.b.mp3" gives "a.b", and ".ogg" stays ".ogg" because its dot is at
                    // index 0.
                    title = separatorIndex > 0 ? fileName.substring(0, separatorIndex) : fileName;
                }

                break;
        }

        return title;
    }

}
