// Stand-in for the host platform's business exception: its message is shown to the user and the
// action that raised it stops.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
