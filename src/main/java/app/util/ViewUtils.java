package app.util;

import android.app.Activity;

public class ViewUtils {

    /** Runs the action once the activity's content view has been laid out. */
    public static void postToContentView(Activity activity, Runnable action) {
        activity.findViewById(android.R.id.content).post(action);
    }
}
