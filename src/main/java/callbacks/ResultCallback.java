package callbacks;

/** Completes with a result, or with null and an error. */
public interface ResultCallback<A, B> {
    void complete(A result, B error);
}
