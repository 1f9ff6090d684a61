/*
 * Controls a single interstitial ad held in static state. loadInterstitialIfDue requests a new ad
 * only when more than four hours separate now from the last stored show time. The load callback
 * fills interstitialAd. showInterstitialAd shows it, records the show time, and the ad's callbacks
 * clear the field once it is dismissed or fails to show. While the ad is on screen, the music
 * stream is set to a volume derived from the ringer and zen settings, and it goes back to its
 * earlier level afterwards.
 */
package agenda;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;

import java.util.Calendar;
import java.util.Locale;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Classe estática que controla a exibição de anúncios interstitial.
 */

public class InterstitialAds {

    /**
     * Null means no ad is ready. Only the load callback sets it, and it is cleared after dismissal
     * or a show failure.
     */
    private static InterstitialAd interstitialAd;
    private static boolean isMobileAdsInitialized;

    /**
     * originalVolume is the music stream level before the ad; targetVolume is the level applied
     * while it shows.
     */
    private static class VolumeState {
        int targetVolume = 0;
        int originalVolume = 0;
    }

    /**
     * The target starts equal to the current music volume and drops to 0 when the zen_mode global
     * setting is nonzero or the ringer is silent or vibrate. An exception keeps whatever values
     * were set before it, down to both being zero.
     */
    @SuppressWarnings("deprecation")
    private static VolumeState readVolumeState() {
        final VolumeState volumeState = new VolumeState();
        try {
            final Application application = ApplicationImpl.getInstance();

            final AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
            volumeState.originalVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
            volumeState.targetVolume = volumeState.originalVolume;

            try {
                // This read has its own try, so a missing setting still lets the ringer check run.
                if (Settings.Global.getInt(application.getContentResolver(), "zen_mode") != 0) {
                    volumeState.targetVolume = 0;
                }

            } catch (Exception ignored) {
            }

            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == android.media.AudioManager.RINGER_MODE_SILENT || ringerMode == android.media.AudioManager.RINGER_MODE_VIBRATE) {
                volumeState.targetVolume = 0;
            }

        } catch (Exception ignored) {
        }
        return volumeState;
    }

    private static void initMobileAds() {
        if (!isMobileAdsInitialized) {
            // Inicializa o SDK
            MobileAds.initialize(ApplicationImpl.getInstance()
            );
            isMobileAdsInitialized = true;
        }
    }

    private static void loadInterstitialAd() {
        // A loaded ad blocks a new request. If loading fails the field stays null, so the next due
        // call tries again.
        if (interstitialAd == null) {
            initMobileAds();
            InterstitialAd.load(ApplicationImpl.getInstance(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitialAd = ad;
                        }
                    });
        }
    }

    public static void loadInterstitialIfDue() {
        long lastShowTime =
                ApplicationImpl.getInstance().getRepository().getValue(ApplicationImpl.getInstance(), "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL", 0L, Long.class);
        long currentTime = Calendar.getInstance(Locale.US).getTimeInMillis();
        // 14400000 ms is 4 × 60 × 60 × 1000. For example, a last show time of 0, the default, lets
        // any current time qualify, and abs also lets a stored time more than four hours ahead of
        // the clock qualify.
        long fourHoursInMillis = 14400000;
        if (Math.abs(currentTime-lastShowTime) > fourHoursInMillis)
            loadInterstitialAd();
    }

    private static void restoreMusicVolume(final int volumeInt) {
        try {
            AudioManager audioManager =
                    (AudioManager) ApplicationImpl.getInstance().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeInt, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Mostra um anúncio interstitial.
     */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                private VolumeState volumeState;
                // Nulling volumeState after restoring makes any repeated call, from either closing
                // callback, a no-op.
                private void restoreVolume() {
                    if (volumeState != null) {
                        restoreMusicVolume(volumeState.originalVolume);
                        volumeState = null;
                    }
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    interstitialAd = null;
                    restoreVolume();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    interstitialAd = null;
                    restoreVolume();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // Codigo executado quando a Activity com o interstitial é exibido.
                    volumeState = readVolumeState();
                    // Sets the stream to the target, which is 0 under silent, vibrate or zen, and
                    // the unchanged level otherwise.
                    restoreMusicVolume(volumeState.targetVolume);
                }

            });
            interstitialAd.show(activity);
            // The time is stored right after show() is called, not when the ad appears, and
            // loadInterstitialIfDue compares against it.
            ApplicationImpl.getInstance().getRepository()
                    .setValue(ApplicationImpl.getInstance(),
                        "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL",
                        Calendar.getInstance(Locale.US).getTimeInMillis(),
                        Long.class);
        }
    }

}
