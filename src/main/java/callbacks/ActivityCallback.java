package callbacks;

import ui.BackgroundWork;

/**
 * Implemented by the activities that host the app's fragments.
 */
public interface ActivityCallback {
    void handleBack();

    void setBackPressHandler(BackgroundWork<Boolean> handler);

    void close();
}
