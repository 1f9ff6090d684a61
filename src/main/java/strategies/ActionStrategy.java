package strategies;

import android.content.Context;
import android.content.Intent;

/** The work ActionReceiver runs for one broadcast action, off the main thread. */
public interface ActionStrategy {
    void execute(Context context, Intent intent);
}
