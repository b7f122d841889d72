// Replacement of the sourcing platform module's payment status codes of a supplier's fee.
package kd.scm.pds.common.enums;

public enum PayStatusEnums {

    TOPAY("A"),
    TOCONFIRM("B"),
    CONFIRMED("C"),
    EXEMPT("D"),
    REJECTED("E"),
    RETURNED("F"),
    TRANSFERRED("G"),
    CARRIEDOVER("H");

    private final String value;

    PayStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
