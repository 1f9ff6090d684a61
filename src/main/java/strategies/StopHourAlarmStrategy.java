/*
 * Handles the class-time alarm's stop action by asking AlarmeHorarioFService for its next
 * schedule; nothing else happens here.
 */
package strategies;

import android.content.Context;
import android.content.Intent;

import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeHorarioFService;

public class StopHourAlarmStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        AlarmeHorarioFService.requestNextSchedule(context);
    }
}
