/*
 * Supplies the three paths of a ClientApiCall that creates an ad overlay for an activity.
 * callRemote asks the given ClientApi, callLocal builds the overlay in process, and fallback only
 * records usage under ad_overlay and returns null. callLocal uses a flag to choose between a
 * creator loaded by class name and the owner's own creator. Any failure on the class-name path is
 * reported through an exception reporter that callLocal installs on the owner, and the result
 * stays null.
 */
package ads.client.bridge;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.by;
import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.ed0;
import com.google.android.gms.internal.ads.fd0;
import com.google.android.gms.internal.ads.hd0;
import com.google.android.gms.internal.ads.id0;
import com.google.android.gms.internal.ads.pk0;
import com.google.android.gms.internal.ads.qk0;
import com.google.android.gms.internal.ads.tx;

/**
 * Creates an ad overlay for an activity, either through the client API or directly.
 */
final class AdOverlayCreationTask extends ClientApiCall {
    final ClientApiBroker owner;
    final Activity activity;

    AdOverlayCreationTask(ClientApiBroker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected final Object fallback() {
        ClientApiBroker.recordUsage(this.activity, "ad_overlay");
        return null;
    }

    @Override
    public final Object callRemote(ClientApi clientApi) {
        return clientApi.createAdOverlay(v3.b_2.c3(this.activity));
    }

    @Override
    public final Object callLocal() {
        fd0 adOverlay = null;
        by.c(this.activity);
        tx flag = by.b8;
        // The flag decides whether the overlay creator is loaded from the Chimera module.
        if ((Boolean) AdsConfig.getFlags().b(flag)) {
            try {

                v3.a_2 wrappedActivity = v3.b_2.c3(this.activity);
                adOverlay = ed0.w5(((id0) qk0
                        .b(this.activity, "com.google.android.gms.ads.ChimeraAdOverlayCreatorImpl", hd0::w5))
                        .zze(wrappedActivity));
            } catch (RemoteException | NullPointerException | pk0 e) {
                // The reporter is installed on the owner first, so the report on the next line
                // goes through a reporter built from the application context.
                ClientApiBroker.setExceptionReporter(this.owner, de0.c(this.activity.getApplicationContext()));
                ClientApiBroker.getExceptionReporter(this.owner).a(e, "ClientApiBroker.createAdOverlay");
            }

        } else {
            adOverlay = ClientApiBroker.getAdOverlayCreator(this.owner).c(this.activity);
        }

        // Null when the class-name path threw.
        return adOverlay;
    }
}
