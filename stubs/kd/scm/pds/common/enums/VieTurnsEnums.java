// Replacement of the sourcing platform module's bidding rounds.
package kd.scm.pds.common.enums;

public enum VieTurnsEnums {

    VIE01("1");

    private final String value;

    VieTurnsEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
