package standin.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * Stand-in for Google sign-in (Play services can't run here): play-services-auth's own sign-in
 * activity, started under its name (manifest alias). Without Play services the library asks it for
 * no sign-in at all (NO_IMPL); here it asks the app's sign-in (APPAUTH_SIGN_IN), which
 * SignInStandInActivity answers; the library then stores the account as after a real sign-in.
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
