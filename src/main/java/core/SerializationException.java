/*
 * Unchecked exception carrying only a message, for failed serialization.
 */
package core;

public class SerializationException extends RuntimeException {
    public SerializationException(String message) {
        super(message);
    }
}
