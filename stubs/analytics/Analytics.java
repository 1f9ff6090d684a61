// Stand-in for the app's analytics service (an outside event-logging backend): records nothing.
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

public class Analytics {

    public Analytics(Context context) {
    }

    public static Analytics getInstance() {
        return ApplicationImpl.getInstance().getAnalytics();
    }

    public void logEvent(String name, AnalyticsParams params) {
    }

    public void logScreen(String screen, Bundle savedInstanceState, AnalyticsParams params) {
    }
}
