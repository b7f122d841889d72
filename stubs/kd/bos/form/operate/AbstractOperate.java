// Stand-in for the host platform's operation: known by its key.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    private final String operateKey;

    private final java.util.Map<String, Object> parameter = new java.util.HashMap<>();

    private final kd.bos.dataentity.OperateOption option = kd.bos.dataentity.OperateOption.create();

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** What the plug-ins hand on to the operation and to each other while it runs. */
    public java.util.Map<String, Object> getParameter() {
        return parameter;
    }

    /** The options the plug-ins set for the operation. */
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }
}
