package kd.scm.src.common.enums;

/**
 * 采购标的的定标结果：值与名称
 */
public enum SrcPurListResultEnum {

    /** 中标 */
    WIN("1", "中标"),
    /** 备选 */
    BACKUP("2", "备选"),
    /** 落选 */
    FAIL("3", "落选"),
    /** 不推荐 */
    NOTRECOMMEND("4", "不推荐"),
    /** 培育 */
    CULTIVATE("5", "培育"),
    /** 合格 */
    QUALIFIED("6", "合格"),
    /** 名称不是定标结果 */
    NONE("-1", "");

    private final String value;
    private final String name;

    SrcPurListResultEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The result of that name; an unknown name gives NONE (value "-1"). */
    public static SrcPurListResultEnum fromName(String name) {
        for (SrcPurListResultEnum item : values()) {
            if (item != NONE && item.name.equals(name)) {
                return item;
            }
        }
        return NONE;
    }

    /** The result of that value, or null. */
    public static SrcPurListResultEnum fromVal(String value) {
        for (SrcPurListResultEnum item : values()) {
            if (item != NONE && item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The name of the value; an unknown value gives "". */
    public static String getNameByValue(String value) {
        SrcPurListResultEnum item = fromVal(value);
        return item == null ? "" : item.name;
    }
}
