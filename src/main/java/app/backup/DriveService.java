/*
 * Wraps a Google Drive API client that works only in the app-data space, the per-app folder in the
 * user's Drive. The client is built once per instance from a signed-in account. It then serves
 * listing, upload, download and deletion. Each of these runs a synchronous HTTP request and
 * reports failure as an IOException. No state is kept beyond the client.
 */
package app.backup;

import android.content.Context;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class DriveService {
    private final Drive drive;

    public DriveService(Context context, GoogleSignInAccount account) {
        drive = createDrive(context, account);
    }

    public static Drive createDrive(Context context, GoogleSignInAccount account) {
        // The credential requests only the drive.appdata scope, the same string getDriveScope
        // returns, so the two must change together.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context,
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata")
        );
        credential.setSelectedAccount(account.getAccount());
        Drive.Builder builder = new Drive.Builder(
                new NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                credential)
                .setApplicationName(context.getString(R.string.app_name));
        // The setting DRIVE_ROOT_URL points the client at the Drive stand-in server (stubs/), which
        // takes the stand-in sign-in's token.
        String rootUrl = ApplicationImpl.getInstance().getRepository().getValue(context, "DRIVE_ROOT_URL", "", String.class);
        // When the DRIVE_ROOT_URL setting is non-empty, requests go to that root URL instead. The
        // initializer set here replaces the OAuth credential, so each request carries the
        // account's ID token as a bearer token.
        if (!rootUrl.isEmpty()) {
            builder.setRootUrl(rootUrl).setHttpRequestInitializer(
                    request -> request.getHeaders().setAuthorization("Bearer " + account.getIdToken()));
        }
        return builder.build();
    }

    public static Scope getDriveScope() {
        return new Scope("https://www.googleapis.com/auth/drive.appdata");
    }

    public void deleteFiles(String... ids) throws IOException {
        // Deletes one file per request, in order. If one request fails, the exception ends the
        // loop and the files before it stay deleted.
        for (String id : ids) {
            Drive.Files.Delete deletion = drive.files().delete(id);
            deletion.execute();
        }
    }

    public java.io.File downloadFile(String id, java.io.File destination)
            throws IOException {
        // The destination file is truncated and overwritten, and the stream is closed even when
        // the download throws.
        try (FileOutputStream os = new FileOutputStream(destination)) {
            drive.files().get(id).executeMediaAndDownloadTo(os);
        }
        return destination;
    }

    public FileList listFiles() throws IOException {
        // Only the first page is fetched, so at most 100 files come back, sorted by name
        // descending within the app-data space.
        return drive.files().list()
                .setOrderBy("name desc")
                .setSpaces("appDataFolder")
                .setPageSize(100).execute();
    }

    public String uploadFile(java.io.File file, String name, String mimeType) throws IOException {
        com.google.api.services.drive.model.File driveFile = new com.google.api.services.drive.model.File()
                .setParents(Collections.singletonList("appDataFolder"))
                .setName(name);

        FileContent fileContent = new FileContent(mimeType, file);
        // setFields("id") limits the response to the new file's id, which is all this method
        // returns.
        driveFile = drive.files().create(driveFile, fileContent)
                .setFields("id").execute();

        return driveFile.getId();
    }
}
