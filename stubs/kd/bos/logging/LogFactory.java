/* Stand-in for the host's log factory, on java.util.logging. */
package kd.bos.logging;

import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return Logger.getLogger(type.getName())::info;
    }
}
