/*
 * Unchecked exception carrying only a message, for failed deserialization.
 */
package core;

public class DeserializationException extends RuntimeException {
    public DeserializationException(String message) {
        super(message);
    }
}
