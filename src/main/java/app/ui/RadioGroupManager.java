/*
 * Gives RadioButtons in different containers single-choice behavior. Each registered button's
 * click goes to select, which checks only that button among all registered ones and records it.
 */
package app.ui;

import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one of several RadioButtons checked when they sit in separate containers.
 */
public class RadioGroupManager {

    private final List<RadioButton> buttons = new ArrayList<>();
    private RadioButton selected;

    public void register(final RadioButton button, boolean checked) {
        buttons.add(button);
        button.setOnClickListener(v -> select(button));
        if (checked) select(button);
    }

    public void select(RadioButton button) {
        for (RadioButton b : buttons) {
            b.setChecked(b == button);
        }
        // Stored even for a button that was never registered; every registered button is then
        // unchecked.
        selected = button;
    }

    public RadioButton getSelected() {
        return selected;
    }
}
