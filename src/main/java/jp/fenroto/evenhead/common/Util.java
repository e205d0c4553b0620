/*
 * Turns a Serializable value into single-line Base64 text and back again, using Java object
 * serialization over in-memory byte streams. Both directions turn an IOException or a
 * ClassNotFoundException into an IllegalArgumentException, so a caller handles one unchecked
 * exception type.
 */
package jp.fenroto.evenhead.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class Util {

    private Util() {
    }

    /**
     * Serializes obj, null included, into Base64 text that preferences can keep.
     */
    public static String SerializableToBase64(Serializable obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream at the end of the try flushes its buffer into bytes, so
        // toByteArray below reads the whole stream.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reverses SerializableToBase64. The empty text of a cleared state gives null.
     */
    public static Serializable SerializableFromBase64(String str) {
        // Serializing null still writes a stream header, so text made by SerializableToBase64 is
        // never empty.
        if (str.isEmpty()) return null;
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)))) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
