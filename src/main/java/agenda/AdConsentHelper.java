package agenda;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import w4.c_2;

/**
 * Carrega o anúncio interstitial após o consentimento do usuário.
 */

public class AdConsentHelper {

    private static void runIfConsentGiven(c_2 consentInfo, Runnable action, w4.e_2 e) {
        // The action runs only if consentInfo.a() is true after the form closes. The form result
        // passed in is not inspected.
        if (consentInfo.a()) {
            action.run();
        }
    }

    private static void showConsentFormAndRun(Activity activity, c_2 consentInfo, Runnable action) {
        w4.f_2.b(activity, result -> runIfConsentGiven(consentInfo, action, result));
    }

    private static void ignoreFormError(w4.e_2 e) {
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
        w4.d_2 params = new w4.d_2.a_2().a();
        c_2 consentInfo = w4.f_2.a(activity);

        consentInfo.b(activity,
                params,
                () -> showConsentFormAndRun(activity, consentInfo, onReady),
                e -> ignoreFormError(e)
        );
        // This is checked right away as well, without waiting for the callback passed to b.
        if (consentInfo.a()) {
            onReady.run();
        }
    }

}
