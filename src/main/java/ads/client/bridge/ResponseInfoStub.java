/*
 * Receiving side of ResponseInfo. Each transaction code calls one getter of the subclass and
 * returns its value in the reply, using the same numbering that ResponseInfoProxy sends. Every
 * case calls the getter first and then writes the no-exception marker before the value, so an
 * exception thrown by the getter happens before anything is written.
 */
package ads.client.bridge;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.ads.og;
import com.google.android.gms.internal.ads.pg;

import java.util.List;

/**
 * Binder stub that dispatches IResponseInfo transactions.
 */
public abstract class ResponseInfoStub extends og implements ResponseInfo {
  public ResponseInfoStub() {
    super("com.google.android.gms.ads.internal.client.IResponseInfo");
  }

  @Override
  protected final boolean v5(int transactId, Parcel data, Parcel reply, int flags) {
    switch (transactId) {
      case 1: {
        String className = getMediationAdapterClassName();
        reply.writeNoException();
        reply.writeString(className);
        return true;
      }
      case 2: {
        String responseId = getResponseId();
        reply.writeNoException();
        reply.writeString(responseId);
        return true;
      }
      case 3: {
        List adapterResponses = getAdapterResponses();
        reply.writeNoException();
        // writeTypedList records a null list as null, and the proxy turns it back into null.
        reply.writeTypedList(adapterResponses);
        return true;
      }
      case 4: {
        AdapterResponseInfoParcel adapterInfo = getLoadedAdapterResponseInfo();
        reply.writeNoException();
        pg.f(reply, adapterInfo);
        return true;
      }
      case 5: {
        Bundle extras = getResponseExtras();
        reply.writeNoException();
        pg.f(reply, extras);
        return true;
      }
      // Unknown codes return false and leave the reply empty.
      default:
        return false;
    }
  }
}
