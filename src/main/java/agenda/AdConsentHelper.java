package agenda;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Carrega o anúncio interstitial após o consentimento do usuário.
 */

public class AdConsentHelper {

    private static void runIfConsentGiven(ConsentInformation consentInfo, Runnable action, FormError e) {
        // The action runs only if consentInfo.canRequestAds() is true after the form closes. The form result
        // passed in is not inspected.
        if (consentInfo.canRequestAds()) {
            action.run();
        }
    }

    private static void showConsentFormAndRun(Activity activity, ConsentInformation consentInfo, Runnable action) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, result -> runIfConsentGiven(consentInfo, action, result));
    }

    private static void ignoreFormError(FormError e) {
        // erros do formulário de consentimento são ignorados
    }

    /**
     * Solicita o consentimento e, se os anúncios forem permitidos, carrega o interstitial uma única vez.
     */
    public static void showInterstitialAfterConsent(Activity activity) {
        Runnable onReady = new Runnable() {
            // onReady can be reached both from the update callback and from the direct check
            // below. getAndSet makes the load run at most once.
            final AtomicBoolean done = new AtomicBoolean(false);
            @Override
            public void run() {
                if (done.getAndSet(true)) return;
                InterstitialAds.loadInterstitialIfDue();
            }
        };
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(activity);

        consentInfo.requestConsentInfoUpdate(activity,
                params,
                () -> showConsentFormAndRun(activity, consentInfo, onReady),
                e -> ignoreFormError(e)
        );
        // This is checked right away as well, without waiting for the callback passed to requestConsentInfoUpdate.
        if (consentInfo.canRequestAds()) {
            onReady.run();
        }
    }

}
