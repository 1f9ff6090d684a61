package app.util;

import android.os.AsyncTask;

import ui.BackgroundWork;

/**
 * Runs work off the main thread and hands its result to the callback (may be null) on the main
 * thread, unless the returned task was cancelled first.
 */
public final class AsyncRunner {
    private AsyncRunner() {
    }

    public static <T> AsyncTask<Void, Void, T> runAsync(final BackgroundWork<T> work, final Callback<T> callback) {
        return new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return work.doInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null)
                    callback.onResult(result);
            }
        }.execute();
    }
}
