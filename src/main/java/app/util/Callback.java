/*
 * Single-method listener that hands an asynchronous result back to its caller.
 */
package app.util;

public interface Callback<T> {
    void onResult(T result);
}
