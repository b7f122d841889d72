// Stand-in for the host platform's options of an operation.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    private final java.util.Map<String, String> variables = new java.util.LinkedHashMap<>();

    /** A named value the caller hands to the operation and its plug-ins. */
    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
