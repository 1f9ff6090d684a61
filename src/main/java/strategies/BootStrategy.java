package strategies;

import android.content.Context;
import android.content.Intent;

import ringtone.AlarmRefresher;

/** After a reboot every pending reminder is armed again. */
public class BootStrategy implements ActionStrategy {

    @Override
    public void execute(Context context, Intent intent) {
        new AlarmRefresher().refresh(context);
    }
}
