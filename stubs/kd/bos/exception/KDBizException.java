/* Stand-in for the host's business error. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
