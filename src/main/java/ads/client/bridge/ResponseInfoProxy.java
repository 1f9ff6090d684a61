/*
 * Client side of ResponseInfo. Each getter sends its own transaction code, matching
 * ResponseInfoStub's switch: 1 adapter class name, 2 response id, 3 adapter responses, 4 loaded
 * adapter info and 5 extras. It takes the single value from the reply and recycles the reply
 * before returning.
 */
package ads.client.bridge;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ng;
import com.google.android.gms.internal.ads.pg;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder proxy for the IResponseInfo interface.
 */
public final class ResponseInfoProxy extends ng implements ResponseInfo {
  ResponseInfoProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.internal.client.IResponseInfo");
  }

  @Override
  public AdapterResponseInfoParcel getLoadedAdapterResponseInfo() {
    Parcel data = l0(4, L());
    AdapterResponseInfoParcel loadedAdapterResponseInfo =
        (AdapterResponseInfoParcel) pg.a(data, AdapterResponseInfoParcel.CREATOR);
    data.recycle();
    return loadedAdapterResponseInfo;
  }

  @Override
  public String getResponseId() {
    // Strings come back as written, and a null the stub wrote is read back as null.
    Parcel data = l0(2, L());
    String responseId = data.readString();
    data.recycle();
    return responseId;
  }

  @Override
  public String getMediationAdapterClassName() {
    Parcel data = l0(1, L());
    String className = data.readString();
    data.recycle();
    return className;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List getAdapterResponses() {
    // createTypedArrayList returns null when the stub wrote a null list, so callers can receive
    // either null or an empty list.
    Parcel data = l0(3, L());
    ArrayList list = data.createTypedArrayList(AdapterResponseInfoParcel.CREATOR);
    data.recycle();
    return list;
  }

  @Override
  public Bundle getResponseExtras() {
    Parcel data = l0(5, L());
    Bundle extras = (Bundle) pg.a(data, Bundle.CREATOR);
    data.recycle();
    return extras;
  }
}
