// Replacement of the sourcing platform module's business nodes of a source flow (their numbers).
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {

    COMPETE("src_compete"),
    COMPARE("src_compare"),
    BATCHDECISION("src_batchdecision");

    private final String value;

    PdsBizNodeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
