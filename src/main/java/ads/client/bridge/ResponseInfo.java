package ads.client.bridge;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

/**
 * Information about an ad response, exchanged over a binder.
 */
public interface ResponseInfo extends IInterface {
  /**
   * Through ResponseInfoProxy each getter is a synchronous binder call and may block on the other
   * process.
   */
  Bundle getResponseExtras();

  AdapterResponseInfoParcel getLoadedAdapterResponseInfo();

  String getResponseId();

  String getMediationAdapterClassName();

  List getAdapterResponses();
}
