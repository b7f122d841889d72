// Stand-in for the host platform's error of a property an object's type does not have.
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ORMDesignException(String message) {
        super(message);
    }
}
