/*
 * Saved state that carries a set of Bundles, each under a String key, beside its superclass state.
 * writeToParcel writes the entry count, then all keys as one string array, then all Bundles as one
 * typed array. The private constructor reads them back in that order and pairs the i-th key with
 * the i-th Bundle.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import o.g_2;

/**
 * Estado salvo que guarda Bundles extras por chave.
 */
public class ExtendableSavedState extends f0.a_2 {
    public final g_2<String, Bundle> states;

    /**
     * Lê o estado salvo do Parcel, na ordem gravada por {@link #writeToParcel}.
     *
     * @param source O parcel de origem.
     */
    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        // The superclass reads its part first, matching super.writeToParcel running first when
        // writing.
        super(source, loader);

        int size = source.readInt();
        // The array is allocated with the written count before readStringArray fills it. For
        // example, two entries give size 2, then two keys, then two Bundles.
        String[] keys = new String[size];
        source.readStringArray(keys);

        Bundle[] values = new Bundle[size];
        source.readTypedArray(values, Bundle.CREATOR);

        states = new g_2<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], values[i]);
        }
    }

    /**
     * Cria um estado vazio sobre o estado da superclasse.
     *
     * @param superState O estado da superclasse.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);

        states = new g_2<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        final int size = states.size();
        dest.writeInt(size);

        final String[] keys = new String[size];
        final Bundle[] values = new Bundle[size];

        for (int i = 0; i < size; i++) {
            // i(i) and m(i) fill the key and the Bundle for the same index, keeping the two arrays
            // aligned.
            keys[i] = states.i(i);
            values[i] = states.m(i);
        }

        dest.writeStringArray(keys);
        dest.writeTypedArray(values, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    // Without a loader, null is passed on to the superclass constructor.
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
