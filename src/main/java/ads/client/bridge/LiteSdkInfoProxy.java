/*
 * Client side of LiteSdkInfo with two calls. Code 1 yields a LiteSdkVersion built with its
 * CREATOR, and code 2 yields an adapter creator taken from a binder in the reply. Each call
 * recycles the reply only after its result has been read out.
 */
package ads.client.bridge;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ng;
import com.google.android.gms.internal.ads.pg;
import com.google.android.gms.internal.ads.u90;
import com.google.android.gms.internal.ads.v90;

/**
 * Binder proxy for the ILiteSdkInfo interface.
 */
public final class LiteSdkInfoProxy extends ng implements LiteSdkInfo {
  LiteSdkInfoProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
  }

  @Override
  public LiteSdkVersion getLiteSdkVersion() {
    Parcel data = l0(1, L());
    LiteSdkVersion version = (LiteSdkVersion) pg.a(data, LiteSdkVersion.CREATOR);
    data.recycle();
    return version;
  }

  @Override
  public v90 getAdapterCreator() {
    Parcel data = l0(2, L());
    v90 adapterCreator = u90.w5(data.readStrongBinder());
    data.recycle();
    return adapterCreator;
  }
}
