/*
 * Receiving side of FullScreenContentCallback. Each transaction code is mapped to one abstract
 * callback, and the numbering does not follow the interface's declaration order: 1 is failed to
 * show, 2 impression, 3 clicked, 4 showed and 5 dismissed.
 */
package ads.client.bridge;

import android.os.Parcel;

import com.google.android.gms.internal.ads.og;
import com.google.android.gms.internal.ads.pg;

/**
 * Binder stub that dispatches IFullScreenContentCallback transactions.
 */
public abstract class FullScreenContentCallbackStub extends og
    implements FullScreenContentCallback {
  public FullScreenContentCallbackStub() {
    super("com.google.android.gms.ads.internal.client.IFullScreenContentCallback");
  }

  @Override
  protected final boolean v5(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 1: {
        // Only code 1 carries data: an AdErrorParcel built with its CREATOR before the callback
        // runs.
        AdErrorParcel adError = (AdErrorParcel) pg.a(data, AdErrorParcel.CREATOR);
        pg.c(data);
        onAdFailedToShowFullScreenContent(adError);
        break;
      }
      case 2: {
        onAdImpression();
        break;
      }
      case 3: {
        onAdClicked();
        break;
      }
      case 4: {
        onAdShowedFullScreenContent();
        break;
      }
      case 5: {
        onAdDismissedFullScreenContent();
        break;
      }
      default:
        return false;
    }

    reply.writeNoException();
    return true;
  }
}
