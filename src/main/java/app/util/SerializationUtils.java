/*
 * Converts Serializable objects to byte arrays and back with Java object streams. Any failure on
 * either side becomes the project's SerializationException or DeserializationException, carrying
 * the original exception's text.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import core.DeserializationException;
import core.SerializationException;

public class SerializationUtils {

    public static byte[] serialize(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, which flushes the object stream's buffered
        // bytes into the array.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (Exception e) {
            // Catches every Exception, including a non-serializable member deep in the object
            // graph.
            throw new SerializationException(e.toString());
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Returns a plain Object; the caller must cast it to the type it wrote.
            return in.readObject();
        } catch (Exception e) {
            throw new DeserializationException(e.toString());
        }
    }
}
