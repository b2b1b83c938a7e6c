/* Stand-in for the host's JSON helper, on Jackson. */
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JSONUtils() {
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public static String toString(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
