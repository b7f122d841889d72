package kd.scm.src.common.enums;

/**
 * 评分方式
 */
public enum SrcScoreTypeEnum {

    /** 是或否 */
    FIT("1", "按符合项评分"),
    /** 填写分值 */
    VALUE("2", "按评估值评分");

    private final String code;
    private final String message;

    SrcScoreTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The name of the code; an unknown code gives "". */
    public static String getMessageByCode(String code) {
        for (SrcScoreTypeEnum item : values()) {
            if (item.code.equals(code)) {
                return item.message;
            }
        }
        return "";
    }
}
