// Replacement of the sourcing platform module's preset source flows (numbers of pds_flowconfig).
package kd.scm.pds.common.enums;

public enum PdsFlowConfigEnum {

    QUICK_PUR("SYS_QUICK");

    private final String code;

    PdsFlowConfigEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
