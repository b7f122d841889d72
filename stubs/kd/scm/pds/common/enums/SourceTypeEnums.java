// Replacement of the sourcing platform module's source types (numbers of the source type base data).
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {

    BID("C010"),
    BID2("C020"),
    BID3("C030"),
    BID4("C031"),
    NEGOTIATE_SOLE("C040"),
    NEGOTIATE_SOLE2("C050"),
    VIE("C060"),
    ELECTRONIC_AUCTION("C070"),
    DIRECT_PUR("C080"),
    SELL_OFF("C090"),
    CONFIRM_PRICE("C100"),
    NET_PUR("C110"),
    INTERNAL_SALE("C120"),
    INPUT_PRICE("C130"),
    SCHEME_AWARD("C140"),
    SCHEME_AWARD2("C150");

    private final String value;

    SourceTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The number of the source type of that name (BID, VIE, ...), null for none. */
    public static String getValue(String name) {
        for (SourceTypeEnums type : values()) {
            if (type.name().equals(name)) {
                return type.value;
            }
        }
        return null;
    }

    /** The name of the source type of that number, null for none. */
    public static String getName(String value) {
        for (SourceTypeEnums type : values()) {
            if (type.value.equals(value)) {
                return type.name();
            }
        }
        return null;
    }
}
