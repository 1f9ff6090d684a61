// Stand-in for the outside performance-monitoring service: nothing is measured.
package app.perf;

import android.content.Context;

public class PerformanceMonitor {
    public static void init(Context context) {
    }
}
