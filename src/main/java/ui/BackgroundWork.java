package ui;

/**
 * Work run off the main thread by AsyncRunner, or called directly as a back-press handler.
 */
public interface BackgroundWork<T> {
    T doInBackground();
}
