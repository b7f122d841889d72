// Stand-in for the host platform's options of an operation.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    /** A named value the caller hands to the operation and its plug-ins (none reads it, so the stand-in does not keep it). */
    public void setVariableValue(String name, String value) {
    }
}
