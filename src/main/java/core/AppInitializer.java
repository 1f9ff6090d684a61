package core;

import android.app.Application;

/**
 * Start-up hook called by ApplicationImpl.onCreate. The outside services it would set up are
 * stand-ins in this build, so there is nothing to start here.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Application application) {
    }
}
