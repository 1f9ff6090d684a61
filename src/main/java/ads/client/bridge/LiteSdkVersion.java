/*
 * Parcelable holder of three version values. They are written under ids 1 to 3, and
 * LiteSdkVersionCreator reads them back by the same ids.
 */
package ads.client.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import p3.c_2;

/**
 * Version information of the lite SDK, sent across process boundaries.
 */
public final class LiteSdkVersion extends p3.a_2 {
  public static final Parcelable.Creator<LiteSdkVersion> CREATOR = new LiteSdkVersionCreator();

  private final int versionCode;
  private final int clientVersion;
  private final String versionName;

  /**
   * The no-argument form fills in fixed built-in constants, so every default instance carries the
   * same three values.
   */
  public LiteSdkVersion() {
    this(
        /* versionCode= */ 221310600,
        /* clientVersion= */ 221310000,
        /* versionName= */ "21.0.0");
  }

  public LiteSdkVersion(int versionCode, int clientVersion, String versionName) {
    this.versionCode = versionCode;
    this.clientVersion = clientVersion;
    this.versionName = versionName;
  }

  /**
   * This is the only getter; versionCode and versionName are reachable only through the parcel
   * form.
   */
  public int getClientVersion() {
    return clientVersion;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int beginning = c_2.a(dest);
    c_2.h(dest, 1, this.versionCode);
    c_2.h(dest, 2, this.clientVersion);
    c_2.n(dest, 3, this.versionName, false);
    c_2.b(dest, beginning);
  }
}
