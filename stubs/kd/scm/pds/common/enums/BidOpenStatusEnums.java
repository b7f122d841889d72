// Replacement of the sourcing platform module's bid opening status codes of a project.
package kd.scm.pds.common.enums;

public enum BidOpenStatusEnums {

    NOOPEN("A"),
    NEGOTIATE("B"),
    DECISION("C"),
    ARCHIVED("D"),
    TERMINATED("E");

    private final String value;

    BidOpenStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
