// Replacement of the sourcing platform module's quotation rounds.
package kd.scm.pds.common.enums;

public enum QuoteTurnsEnums {

    NEGOTIATE00("1");

    private final String value;

    QuoteTurnsEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
