package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loads the icon images kept in the app's assets folders. */
public class IconLoader {

    /** The icon, or null when the name is null or no such asset exists. */
    public static Drawable loadDrawable(Context context, String folder, String name) {
        if (name == null) return null;
        try (InputStream in = context.getAssets().open(folder + "/" + name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file names in the folder, sorted. */
    public static List<String> listIcons(Context context, String folder) {
        try {
            List<String> names = new ArrayList<>(Arrays.asList(context.getAssets().list(folder)));
            java.util.Collections.sort(names);
            return names;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
