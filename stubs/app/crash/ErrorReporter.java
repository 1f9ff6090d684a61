// Stand-in for the outside crash-reporting service: nothing is reported.
package app.crash;

import android.content.Context;

public class ErrorReporter {
    public static void init(Context context) {
    }
}
