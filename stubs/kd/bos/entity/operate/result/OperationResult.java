// Stand-in for the host platform's result of an operation: success and the messages recorded.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Whether the host shows the result's message: the stand-in prints none. */
    public void setShowMessage(boolean showMessage) {
    }

    public List<String> getMessages() {
        return messages;
    }
}
