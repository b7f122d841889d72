package kd.scm.src.common.enums;

/**
 * 评委否决
 */
public enum SrcVetoEnum {

    /** 未否决 */
    NO("0", "否"),
    /** 否决 */
    YES("1", "是");

    private final String code;
    private final String message;

    SrcVetoEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The name of the code; an unknown code gives "". */
    public static String getMessageByCode(String code) {
        for (SrcVetoEnum item : values()) {
            if (item.code.equals(code)) {
                return item.message;
            }
        }
        return "";
    }
}
