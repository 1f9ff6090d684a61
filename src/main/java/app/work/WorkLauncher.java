/*
 * Contract for starting a task by id with context and data, returning a future.
 */
package app.work;

import android.content.Context;

import concurrent.WorkFuture;

import java.util.UUID;

public interface WorkLauncher {
    WorkFuture<Void> launch(Context context, UUID taskId, androidx.work.b_2 data);
}
