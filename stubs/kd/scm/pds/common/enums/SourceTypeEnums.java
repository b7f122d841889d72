// Replacement of the sourcing platform module's source types (numbers of the source type base data).
package kd.scm.pds.common.enums;

public enum SourceTypeEnums {

    NEGOTIATE_SOLE("C040"),
    NEGOTIATE_SOLE2("C050"),
    VIE("C060"),
    ELECTRONIC_AUCTION("C070"),
    DIRECT_PUR("C080"),
    SELL_OFF("C090"),
    CONFIRM_PRICE("C100"),
    NET_PUR("C110"),
    INTERNAL_SALE("C120"),
    INPUT_PRICE("C130");

    private final String value;

    SourceTypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
