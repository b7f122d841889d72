/*
 * Result of the bargaining open check. succed starts true and is set false by a blocking check,
 * and message collects the tip text callers append to.
 */
package kd.scm.src.common.negopen;

/**
 * 议价开标上下文：能否开标及开标提示信息
 */
public class SrcNegOpenContext {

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
