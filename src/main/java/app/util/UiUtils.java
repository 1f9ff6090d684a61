package app.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Collection;
import java.util.Map;

public class UiUtils {

    /** The fragment's arguments, or an empty bundle when it has none. */
    public static Bundle getFragmentArgs(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null ? args : new Bundle();
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
