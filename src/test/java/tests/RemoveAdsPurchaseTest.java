package tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.Activities.RemoverPropagandasActivity;
import com.bratavio.agendadoestudanteplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import agenda.AdGate;
import app.util.PremiumManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class)
public class RemoveAdsPurchaseTest {
    private final ApplicationImpl app = (ApplicationImpl) RuntimeEnvironment.getApplication();

    @Test
    public void purchaseScreenShowsNoPriceAndNeverGrantsPurchase() {
        RemoverPropagandasActivity screen = Robolectric.buildActivity(RemoverPropagandasActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.containerTvPreco).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.containerLoading).getVisibility());

        screen.findViewById(R.id.btContribuir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertFalse(PremiumManager.isPremium());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void storedPurchaseSurvivesUnavailableBillingAndStopsAds() {
        MainActivity.setOpenCount(app, 10);
        assertTrue(AdGate.canShowAds(app));
        // Test code only: a purchase the billing stand-in never delivers.
        app.getRepository().setValue(app, "remove_ads", true, Boolean.class);

        Robolectric.buildActivity(RemoverPropagandasActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PremiumManager.isPremium(app));
        assertFalse(AdGate.canShowAds(app));
    }
}
