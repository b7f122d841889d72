// Replacement of the sourcing platform module's win rules (numbers of the win rule base data).
package kd.scm.pds.common.enums;

public enum WinRuleEnums {

    PACKAGE_AMOUNT_LOW("R003"),
    PACKAGE_AVERAGE_LOW("R004");

    private final String value;

    WinRuleEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
