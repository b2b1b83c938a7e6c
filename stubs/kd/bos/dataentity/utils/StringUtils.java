/* Stand-in for the host's string helper of the data layer. */
package kd.bos.dataentity.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
