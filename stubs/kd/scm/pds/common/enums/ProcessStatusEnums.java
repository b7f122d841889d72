// Replacement of the sourcing platform module's business process status codes of a bill.
package kd.scm.pds.common.enums;

public enum ProcessStatusEnums {

    NOTSTARTED("A"),
    PROCESSING("B"),
    PROCESSED("C"),
    CLOSED("D");

    private final String value;

    ProcessStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
