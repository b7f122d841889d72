// Replacement of the sourcing platform module's status codes of a bidding round.
package kd.scm.pds.common.enums;

public enum SrcVieStatusEnums {

    BEENEXAMINED("B"),
    CONFIRMED("C"),
    EVALUATING("D");

    private final String value;

    SrcVieStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
