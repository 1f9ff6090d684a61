/*
 * Robolectric tests of the remove-ads screen. One test taps its button and checks that no price or
 * loading view is shown, that the tap grants no premium state, and that a dialog shown by
 * SupportDialog survives activity recreation. The other stores the remove_ads flag directly in the
 * repository, then checks that opening the screen reports premium and turns ads off.
 */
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

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import agenda.AdGate;
import app.util.PremiumManager;
import ui.settings.alarm.DialogContainerFragment;
import ui.settings.alarm.SupportDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationImpl.class)
public class RemoveAdsPurchaseTest {
    private final ApplicationImpl app = (ApplicationImpl) RuntimeEnvironment.getApplication();

    @Test
    public void purchaseScreenShowsNoPriceAndNeverGrantsPurchase() {
        ActivityController<RemoverPropagandasActivity> controller = Robolectric.buildActivity(RemoverPropagandasActivity.class).setup();
        RemoverPropagandasActivity screen = controller.get();
        // Runs work that setup queued on the main looper before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.containerTvPreco).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.containerLoading).getVisibility());

        screen.findViewById(R.id.btContribuir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertFalse(PremiumManager.isPremium());
        // The screen sets RESULT_OK yet stays open and leaves premium off, so this result code
        // alone does not signal a purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // the thank-you dialog stays through a rotation
        SupportDialog.create(screen);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() replaces the activity, so the dialog is looked up on the new instance's
        // fragment manager, under the DialogContainerFragment class name tag.
        DialogFragment thanks = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(DialogContainerFragment.class.getName());
        assertNotNull(thanks.getDialog().findViewById(R.id.btOk));
    }

    @Test
    public void storedPurchaseSurvivesUnavailableBillingAndStopsAds() {
        MainActivity.setOpenCount(app, 10);
        // With the open count at 10 the gate allows ads, so the later false result comes from the
        // stored flag.
        assertTrue(AdGate.canShowAds(app));
        // Test code only: a purchase the billing stand-in never delivers.
        app.getRepository().setValue(app, "remove_ads", true, Boolean.class);

        Robolectric.buildActivity(RemoverPropagandasActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PremiumManager.isPremium(app));
        assertFalse(AdGate.canShowAds(app));
    }
}
