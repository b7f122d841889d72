// Replacement of the sourcing platform module's kinds of letters to suppliers (noticetype of
// pds_noticesupplier), which are also the result codes of a decision's supplier rows.
package kd.scm.pds.common.enums;

public enum PdsLettersTypeEnum {

    WIN("1", "中标"),
    FAIL("2", "未中标"),
    PREWIN("3", "预中标"),
    INVITE("4", "邀请"),
    CANDIDATE("5", "候选中标");

    private final String value;
    private final String name;

    PdsLettersTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The kind of that value, or null. */
    public static PdsLettersTypeEnum fromVal(String value) {
        for (PdsLettersTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
