/*
 * Receiving side of AdLoadCallback. Incoming transaction codes are mapped onto the abstract
 * callbacks a subclass implements: code 1 calls onAdLoaded and code 2 calls onAdFailedToLoad.
 */
package ads.client.bridge;

import android.os.Parcel;

import com.google.android.gms.internal.ads.og;
import com.google.android.gms.internal.ads.pg;

/**
 * Binder stub that dispatches IAdLoadCallback transactions.
 */
public abstract class AdLoadCallbackStub extends og implements AdLoadCallback {
  public AdLoadCallbackStub() {
    super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
  }

  @Override
  protected final boolean v5(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 1: {
        onAdLoaded();
        break;
      }
      // The error object is built from the incoming data with AdErrorParcel.CREATOR before the
      // callback runs.
      case 2: {
        AdErrorParcel adError = (AdErrorParcel) pg.a(data, AdErrorParcel.CREATOR);
        pg.c(data);
        onAdFailedToLoad(adError);
        break;
      }
      // Unknown codes return false and leave the reply untouched; only handled codes reach
      // writeNoException below.
      default:
        return false;
    }

    reply.writeNoException();
    return true;
  }
}
