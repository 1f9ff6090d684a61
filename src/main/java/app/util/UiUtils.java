/*
 * Static helpers the screens share. They cover null-tolerant emptiness checks, window bar colours,
 * and tinting progress bars, drawables and switches with a given colour or the saved theme colour.
 * They also colour tagged dividers recursively, hide the keyboard, convert dp and px, build
 * pressed-state drawables and play a pop-in scale animation.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collection;
import java.util.Map;

/** View, bar and drawable helpers shared by the screens. */
public class UiUtils {

    /** The fragment's arguments, or an empty bundle when it has none. */
    public static Bundle getFragmentArgs(Fragment fragment) {
        Bundle args = fragment.getArguments();
        // Callers can read defaults from the result without a null check, but values put into a
        // fresh bundle are not stored on the fragment.
        return args != null ? args : new Bundle();
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        // null counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The colour replaces the status bar colour of the activity's window.
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }

    public static int getThemeColor(Context context) {
        // The primary colour saved in preferences, read through MainActivity's cached ColorUtils.
        return MainActivity.getThemeColors(context).getPrimaryColor();
    }

    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        // The same tint is used for indeterminate and determinate modes, so the bar looks the same
        // either way.
        ColorStateList tint = ColorStateList.valueOf(getThemeColor(context));
        progressBar.setIndeterminateTintList(tint);
        progressBar.setProgressTintList(tint);
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintSwitch(Context context, int color, SwitchCompat switchView) {
        // State sets are matched in order, and the empty set matches anything, so checked must
        // come first.
        int[][] states = {{android.R.attr.state_checked}, {}};
        // Checked thumbs take the given colour; any other state gets a fixed light grey.
        switchView.setThumbTintList(new ColorStateList(states, new int[]{color, Color.parseColor("#ECECEC")}));
        // The checked track is the colour at alpha 128 (about half of 255). Unchecked tracks get a
        // fixed translucent black.
        switchView.setTrackTintList(new ColorStateList(states, new int[]{withAlpha(color, 128), Color.parseColor("#42000000")}));
    }

    /** Paints the views tagged "divider" under root. */
    public static void colorDividers(Context context, View root, int color) {
        // equals on the literal handles views with a null tag.
        if ("divider".equals(root.getTag()))
            root.setBackgroundColor(color);
        // Walks the whole subtree depth first, so dividers nested at any level are painted.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                colorDividers(context, group.getChildAt(i), color);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int dpToPx(float dp) {
        // Uses the system display density, not a context's. At density 2.0, 16 dp gives 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(float px) {
        // The inverse, rounded: at density 2.0, 33 px gives 17 dp.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int withAlpha(int color, int alpha) {
        // Replaces the colour's alpha with a value from 0 to 255 and keeps its RGB.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }

    public static StateListDrawable createPressedStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first, because the empty state set would otherwise match every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /** Grows the view from nothing to full size with a small overshoot. */
    public static void popInButton(View view) {
        // Starts at zero scale, so the view is invisible until the 300 ms animation runs.
        // OvershootInterpolator makes it pass full size briefly before settling at 1.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(300).start();
    }
}
