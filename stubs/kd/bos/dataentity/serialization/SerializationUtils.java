/* Stand-in for the host's serializer: JSON text through the host's JSON helper. */
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;

import kd.bos.util.JSONUtils;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        try {
            return JSONUtils.cast(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String toJsonString(Object value) {
        try {
            return JSONUtils.toString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
