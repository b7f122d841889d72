// Stand-in for the host platform's result of an operation: its success.
package kd.bos.entity.operate.result;

public class OperationResult {

    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Whether the host shows the result's message: the stand-in prints none. */
    public void setShowMessage(boolean showMessage) {
    }
}
