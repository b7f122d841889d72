// Replacement of the sourcing platform module's negotiation types.
package kd.scm.pds.common.enums;

public enum SrcNegotiatetypeEnums {

    ONLINE("1"),
    OFFLINE_PACKAGE("2"),
    OFFLINE_PURLIST("3"),
    ONLINE_VIE("4");

    private final String value;

    SrcNegotiatetypeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
