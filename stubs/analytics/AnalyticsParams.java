// Stand-in for the analytics service's event parameters (see Analytics).
package analytics;

import android.os.Bundle;

public class AnalyticsParams {
    private final Bundle values = new Bundle();

    public AnalyticsParams put(String key, String value) {
        values.putString(key, value);
        return this;
    }
}
