// Replacement of the sourcing platform module's status codes of a purchase list row.
package kd.scm.pds.common.enums;

public enum ProjectStatusEnums {

    TOQUOTE("B"),
    QUOTED("C"),
    OPENED("C"),
    DECIDED("E"),
    SIGNED("F"),
    CLOSED("G"),
    INVALID("I");

    private final String value;

    ProjectStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
