// Replacement of the sourcing platform module's bid opening control: the result of the checks.
package kd.scm.pds.common.opencontrol;

public class PdsOpenControlContext {

    private boolean succed = true;
    private final StringBuilder message = new StringBuilder();

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    /** The reasons the checks found, one a line. */
    public StringBuilder getMessage() {
        return message;
    }
}
