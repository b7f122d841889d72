package kd.scm.src.common.enums;

/**
 * 评分指标的属性
 */
public enum SrcPropertyEnum {

    /** 评委打分 */
    SUBJECTIVE("1", "主观"),
    /** 系统计算 */
    OBJECTIVE("2", "客观");

    private final String code;
    private final String message;

    SrcPropertyEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The name of the code; an unknown code gives "". */
    public static String getMessageByCode(String code) {
        for (SrcPropertyEnum item : values()) {
            if (item.code.equals(code)) {
                return item.message;
            }
        }
        return "";
    }
}
