// Stand-in for Google's sign-in screen and servers (Play services can't run here).
package standin.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;
import java.util.UUID;

/**
 * The library's sign-in activity (SignInHubStandIn) asks the app for "APPAUTH_SIGN_IN"; this screen
 * answers it with a signed-in account that has the drive.appdata scope and a token (its id token),
 * and stores the Drive stand-in server's address (the setting DRIVE_ROOT_URL).
 */
public class SignInStandInActivity extends Activity {

    public static final String DRIVE_ROOT_URL = "DRIVE_ROOT_URL";

    public EditText email;
    public EditText driveRootUrl;
    public Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setText("estudante@example.com");
        driveRootUrl = new EditText(this);
        driveRootUrl.setHint("Drive stand-in: http://127.0.0.1:8089/");
        driveRootUrl.setText(ApplicationImpl.getInstance().getRepository().getValue(this, DRIVE_ROOT_URL, "", String.class));
        signIn = new Button(this);
        signIn.setText("Entrar");
        // Any email signs in, with no password and no server check.
        signIn.setOnClickListener(v -> {
            ApplicationImpl.getInstance().getRepository().setValue(this, DRIVE_ROOT_URL, driveRootUrl.getText().toString().trim(), String.class);
            setResult(RESULT_OK, resultIntent(email.getText().toString().trim()));
            finish();
        });
        layout.addView(email);
        layout.addView(driveRootUrl);
        layout.addView(signIn);
        setContentView(layout);
    }

    /** The answer play-services-auth reads: a SignInAccount under "signInAccount". */
    public static Intent resultIntent(String email) {
        Parcel p = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 3);
        // The id comes from the email's hash masked to non-negative, so one email always gets the
        // same id, not one Google assigns.
        SafeParcelWriter.writeString(p, 2, String.valueOf(email.hashCode() & 0x7fffffff), false);
        // This random standin- value is not a token Google signed.
        SafeParcelWriter.writeString(p, 3, "standin-" + UUID.randomUUID(), false);
        SafeParcelWriter.writeString(p, 4, email, false);
        SafeParcelWriter.writeString(p, 5, email, false);
        SafeParcelWriter.writeLong(p, 8, System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
        SafeParcelWriter.writeString(p, 9, email, false);
        // These two scopes are granted whatever scopes the app requested.
        SafeParcelWriter.writeTypedList(p, 10, Arrays.asList(
                new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("email")), false);
        SafeParcelWriter.finishObjectHeader(p, header);
        p.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(p);
        p.recycle();

        p = Parcel.obtain();
        header = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeString(p, 4, email, false);
        SafeParcelWriter.writeParcelable(p, 7, account, 0, false);
        SafeParcelWriter.writeString(p, 8, account.getId(), false);
        SafeParcelWriter.finishObjectHeader(p, header);
        p.setDataPosition(0);
        SignInAccount signInAccount = SignInAccount.CREATOR.createFromParcel(p);
        p.recycle();
        return new Intent().putExtra("signInAccount", signInAccount);
    }
}
