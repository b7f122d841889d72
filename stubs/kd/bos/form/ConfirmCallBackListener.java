// Stand-in for the host platform's call-back of a confirmation, known by its id.
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    /** The call-back that the plug-in given answers. */
    public ConfirmCallBackListener(String callBackId, kd.bos.form.plugin.AbstractFormPlugin plugin) {
        this(callBackId);
    }

    public String getCallBackId() {
        return callBackId;
    }
}
