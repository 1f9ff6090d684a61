/*
 * Turns broadcast actions into ActionStrategy objects and runs the chosen one off the main thread.
 * onReceive picks the strategy, calls goAsync so the broadcast stays open, and finishes it from a
 * new thread after execute returns. createIntent builds explicit intents aimed at this receiver,
 * and strategyForAction matches their action strings; the system time-change and boot broadcasts
 * map to DayTurnStrategy and BootStrategy.
 */
package com.bratavio.agendadoestudanteplus.Sistema.ActionReceiver;

import strategies.ActionStrategy;
import strategies.BootStrategy;
import strategies.ConcludeEventStrategy;
import strategies.EventsTomorrowStrategy;
import strategies.EventNotificationStrategy;
import strategies.HourNotificationStrategy;
import strategies.StopEventAlarmStrategy;
import strategies.StopHourAlarmStrategy;
import strategies.DayTurnStrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ActionStrategy strategy = strategyForAction( intent.getAction() );

        // goAsync lets onReceive return while the work continues; finish must be called on this
        // same PendingResult, which the thread does after execute.
        PendingResult pendingResult = goAsync();

        new Thread(){

            @Override
            public void run(){

                strategy.execute( context, intent );

                pendingResult.finish();
            }

        }.start();

    }

    private ActionStrategy strategyForAction( String action ){

        switch( action ){

            case "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_EVENTO":
                return new EventNotificationStrategy();

            case "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_EVENTO":
                return new StopEventAlarmStrategy();

            case "com.exampledev.agendadoestudanteplus_STRATEGY_NOTIFICACAO_HORARIO":
                return new HourNotificationStrategy();

            case "com.exampledev.agendadoestudanteplus_STRATEGY_PARAR_ALARME_HORARIO":
                return new StopHourAlarmStrategy();

            case "com.exampledev.agendadoestudanteplus_STRATEGY_EVENTOS_AMANHA":
                return new EventsTomorrowStrategy();

            // No return here, so a system clock change falls through and is handled like the app's
            // own day-turn action.
            case Intent.ACTION_TIME_CHANGED:

            case "com.exampledev.agendadoestudanteplus_STRATEGY_VIRADA_DO_DIA":
                return new DayTurnStrategy();

            case "com.exampledev.agendadoestudanteplus_STRATEGY_CONCLUI_EVENTO_PELA_NOTIFICATION":
                return new ConcludeEventStrategy();

            case Intent.ACTION_BOOT_COMPLETED:
                return new BootStrategy();

            default:
                return null;

        }

    }

    public static Intent createIntent( Context c, String action ){

        Intent action_intent = new Intent( action );
        // setClass makes the intent explicit, so it reaches only this receiver.
        action_intent.setClass( c, ActionReceiver.class );

        return action_intent;
    }

}
