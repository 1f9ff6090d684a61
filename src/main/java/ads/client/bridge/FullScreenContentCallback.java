package ads.client.bridge;

import android.os.IInterface;

/**
 * Callbacks for full screen ad content, exchanged over a binder.
 */
public interface FullScreenContentCallback extends IInterface {
  void onAdDismissedFullScreenContent();

  void onAdClicked();

  void onAdShowedFullScreenContent();

  void onAdImpression();

  /**
   * Only this callback carries data; FullScreenContentCallbackStub decodes it from transaction
   * code 1.
   */
  void onAdFailedToShowFullScreenContent(AdErrorParcel adError);
}
