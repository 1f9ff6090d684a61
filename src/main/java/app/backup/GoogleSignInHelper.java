/*
 * Runs Google sign-in with the Drive app-data scope for an Activity and reports each outcome as a
 * SignInResult through a single Callback. startSignIn() opens the sign-in screen. The activity
 * then passes the returned Intent to handleSignInResult(), which yields a result holding either
 * the account or the exception. signOut() yields an empty result when the sign-out task completes.
 */
package app.backup;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import app.util.Callback;

public class GoogleSignInHelper {
    private final Activity activity;
    private final Callback<SignInResult> callback;
    private GoogleSignInClient signInClient;

    public GoogleSignInHelper(Activity activity, Callback<SignInResult> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(DriveService.getDriveScope())
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(activity.getApplicationContext(), options);
    }

    private void onSignInSuccess(GoogleSignInAccount account) {
        callback.onResult(new SignInResult(account));
    }

    private void onSignInFailure(Exception e) {
        callback.onResult(new SignInResult(e));
    }

    private void onSignOut(Void v) {
        callback.onResult(new SignInResult());
    }

    /**
     * Both the Play services exception and the Drive client's IO wrapper count as errors the user
     * can resolve through a system prompt.
     */
    public static boolean isRecoverableError(Exception e) {
        return e instanceof UserRecoverableAuthException
                || e instanceof UserRecoverableAuthIOException;
    }

    public void handleSignInResult(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(this::onSignInSuccess)
                .addOnFailureListener(this::onSignInFailure);
    }

    public void startSignIn() {
        signInClient = buildSignInClient();
        // The result returns through the activity's onActivityResult under request code 100, and
        // that Intent is the one handleSignInResult expects.
        activity.startActivityForResult(signInClient.getSignInIntent(), 100);
    }

    public void signOut() {
        signInClient = buildSignInClient();
        // The account is cleared on the device before Google is told, so a failed call (no Play
        // services) still ends signed out.
        signInClient.signOut().addOnCompleteListener(task -> onSignOut(null));
    }
}
