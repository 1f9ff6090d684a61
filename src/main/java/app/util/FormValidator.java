package app.util;

public final class FormValidator {
    private FormValidator() {
    }

    /** True when the text has something other than white space. */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }
}
