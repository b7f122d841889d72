// Replacement of the sourcing platform module's enrolment: the outcome of a batch of bid publishing.
package kd.scm.pds.common.enroll;

public class PdsEnrollContext {

    private boolean succed = true;
    private final StringBuilder message = new StringBuilder();

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public StringBuilder getMessage() {
        return message;
    }
}
