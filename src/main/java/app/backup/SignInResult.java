/*
 * Holds one sign-in outcome: an account on success, an exception on failure, or neither after
 * sign-out; each constructor sets at most one field.
 */
package app.backup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInResult {
    private Exception exception;
    private GoogleSignInAccount account;

    public SignInResult() { }

    public SignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public SignInResult(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }
}
