// Replacement of the supplier-relationship common module's bill statuses (the values of billstatus).
package kd.scm.common.enums;

public enum BillStatusEnum {

    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C"),
    CLOSED("D");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
