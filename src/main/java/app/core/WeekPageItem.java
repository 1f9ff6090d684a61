package app.core;

/**
 * A page of a pager screen: reloads its data and follows the page slide (0 shown, 1 off screen).
 */
public interface WeekPageItem {
    void refresh();

    void onSlide(float offset);
}
