// Stand-in for Google sign-in's Play-services side: play-services-auth's sign-in activity.
package standin.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * Play-services-auth's own sign-in activity, started under its name (manifest alias). Without
 * Play services the library asks it for no sign-in at all (NO_IMPL); here it asks the app's
 * sign-in (APPAUTH_SIGN_IN), which SignInStandInActivity answers; the library then stores the
 * account as after a real sign-in.
 */
public class SignInHubStandIn extends SignInHubActivity {

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if ("com.google.android.gms.auth.NO_IMPL".equals(intent.getAction()))
            intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
        return intent;
    }
}
