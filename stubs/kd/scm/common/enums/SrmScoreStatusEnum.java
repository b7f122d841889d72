// Replacement of the supplier-relationship common module's status of a scorer's task.
package kd.scm.common.enums;

public enum SrmScoreStatusEnum {

    UNSCORED("A", "待评分"), SCORED("B", "已评分");

    private final String value;
    private final String name;

    SrmScoreStatusEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The status of that value; an unknown value counts as not scored. */
    public static SrmScoreStatusEnum fromVal(String value) {
        return SCORED.value.equals(value) ? SCORED : UNSCORED;
    }
}
