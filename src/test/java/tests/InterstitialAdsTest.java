/*
 * Robolectric tests for when an interstitial ad is shown. The time of the last showing is stored
 * in the app repository under SHOWN_AT, and the tests read it after finishing each screen. open()
 * launches ContainerFragmentsActivity with a plain Fragment and idles the main looper so any ad
 * can load. The tests check three cases: no ad below ten opens, an ad at ten opens, and no repeat
 * within four hours. The fourth case is that a loaded ad stays hidden once remove_ads is set.
 */
package tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class)
public class InterstitialAdsTest {
    private static final String SHOWN_AT = "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL";
    private final ApplicationImpl app = (ApplicationImpl) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Opens a screen the way the app does; the ad, if any, loads once the content is laid out. */
    private ContainerFragmentsActivity open() {
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(app, Fragment.class.getName(), null);
        ActivityController<ContainerFragmentsActivity> c = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private long shownAt() {
        // Returns 0 when no ad has ever been shown.
        return app.getRepository().getValue(app, SHOWN_AT, 0L, Long.class);
    }

    @Test
    public void adShownFromTenthVisitAndNotAgainWithinFourHours() {
        // With the open count at 9 the stamp stays 0. At 10 an ad is shown and the stamp becomes
        // positive.
        MainActivity.setOpenCount(app, 9);
        open().finish();
        assertEquals(0L, shownAt());

        MainActivity.setOpenCount(app, 10);
        open().finish();
        long first = shownAt();
        assertTrue(first > 0);

        // Backdates the stamp by one hour (3600000 ms). Opening again leaves it unchanged, so no
        // ad is shown inside the four-hour span.
        long oneHourEarlier = first - 3600000L;
        app.getRepository().setValue(app, SHOWN_AT, oneHourEarlier, Long.class);
        open().finish();
        assertEquals(oneHourEarlier, shownAt());
    }

    @Test
    public void loadedAdNotShownAfterPurchase() {
        MainActivity.setOpenCount(app, 10);
        ContainerFragmentsActivity screen = open();
        // Test code only: a purchase the billing stand-in never delivers.
        app.getRepository().setValue(app, "remove_ads", true, Boolean.class);
        // The ad loaded when the screen opened, but remove_ads was set before finishing, so the
        // stamp stays 0.
        screen.finish();
        assertEquals(0L, shownAt());
    }
}
