package ads.client.bridge;

import android.os.IInterface;

/**
 * Callback for the result of an ad load, exchanged over a binder.
 */
public interface AdLoadCallback extends IInterface {
  void onAdLoaded();

  /**
   * Transaction codes 1 and 2 in the stub and proxy map to these methods, in that order.
   */
  void onAdFailedToLoad(AdErrorParcel loadAdError);
}
