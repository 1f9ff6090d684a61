/*
 * Rebuilds a LiteSdkVersion from a parcel. It reads field headers until the end position given by
 * p3.b_2.v and dispatches on each header's id, so the fields can arrive in any order.
 */
package ads.client.bridge;

import android.os.Parcel;
import android.os.Parcelable;

public final class LiteSdkVersionCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int validate = p3.b_2.v(parcel);
    // These are the values used when an id never appears: 0, 0 and null. A repeated id overwrites
    // the earlier value.
    int versionCode = 0;
    int clientVersion = 0;
    String versionName = null;
    while (parcel.dataPosition() < validate) {
      int header = p3.b_2.o(parcel);
      switch (p3.b_2.l(header)) {
        case 1:
          versionCode = p3.b_2.q(parcel, header);
          break;
        case 2:
          clientVersion = p3.b_2.q(parcel, header);
          break;
        case 3:
          versionName = p3.b_2.f(parcel, header);
          break;
        // Ids other than 1 to 3 go to p3.b_2.u and set no field.
        default:
          p3.b_2.u(parcel, header);
          break;
      }
    }
    p3.b_2.k(parcel, validate);
    return new LiteSdkVersion(versionCode, clientVersion, versionName);
  }

  @Override
  public final Object[] newArray(int size) {
    return new LiteSdkVersion[size];
  }
}
