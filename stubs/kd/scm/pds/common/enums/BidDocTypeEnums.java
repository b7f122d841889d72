// Replacement of the sourcing platform module's kinds of bid document (packfiletype): bid, business,
// enrollment, quote and aptitude reply documents.
package kd.scm.pds.common.enums;

public enum BidDocTypeEnums {

    BID_DOC("1"),
    BIZ_DOC("2"),
    ENROLL_DOC("6"),
    QUOTE_DOC("8"),
    APT_DOC("5");

    private final String value;

    BidDocTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
