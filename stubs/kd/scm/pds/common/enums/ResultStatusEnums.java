// Replacement of the sourcing platform module's results of a supplier's quote row (the letter kinds
// of PdsLettersTypeEnum: won, lost).
package kd.scm.pds.common.enums;

public enum ResultStatusEnums {

    WIN("1"), LOSE("2");

    private final String value;

    ResultStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
