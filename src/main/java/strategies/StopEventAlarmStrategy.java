/*
 * Handles the event alarm's stop action by asking AlarmeEventoFService for its next event; nothing
 * else happens here.
 */
package strategies;

import android.content.Context;
import android.content.Intent;

import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeEventoFService;

public class StopEventAlarmStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        AlarmeEventoFService.requestNextEvent(context);
    }
}
