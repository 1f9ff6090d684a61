/*
 * Client side of AdLoadCallback. Each callback method goes out under a transaction code that
 * matches AdLoadCallbackStub's switch: 1 for a successful load and 2 for a failure that carries an
 * AdErrorParcel.
 */
package ads.client.bridge;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ng;
import com.google.android.gms.internal.ads.pg;

/**
 * Binder proxy for the IAdLoadCallback interface.
 */
public final class AdLoadCallbackProxy extends ng implements AdLoadCallback {
  AdLoadCallbackProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.internal.client.IAdLoadCallback");
  }

  @Override
  public void onAdLoaded() {
    F0(1, L());
  }

  @Override
  public void onAdFailedToLoad(AdErrorParcel error) {
    Parcel data = L();
    pg.e(data, error);
    F0(2, data);
  }
}
