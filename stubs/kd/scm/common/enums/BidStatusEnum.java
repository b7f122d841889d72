// Replacement of the supplier-relationship common module's bid status codes.
package kd.scm.common.enums;

public enum BidStatusEnum {

    BEENEXAMINED("B");

    private final String val;

    BidStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
