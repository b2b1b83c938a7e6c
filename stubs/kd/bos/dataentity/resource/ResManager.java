/* Stand-in for the host's multilingual text lookup: it gives the default text it is handed. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
