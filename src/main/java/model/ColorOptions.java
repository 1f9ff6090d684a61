package model;

/**
 * Preset colours of the colour picker grid (5 per row).
 */
public class ColorOptions {

    public static final String[] COLORS = {
            "#3498db", "#4BA9EF", "#1abc9c", "#28a745", "#8edf1a",
            "#f1c40f", "#e67e22", "#e74c3c", "#e91e63", "#9b59b6",
            "#673ab7", "#3f51b5", "#795548", "#7f8c8d", "#454545"
    };
}
