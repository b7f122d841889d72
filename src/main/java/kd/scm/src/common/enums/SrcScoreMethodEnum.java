package kd.scm.src.common.enums;

/**
 * 评分指标的打分方式
 */
public enum SrcScoreMethodEnum {

    /** 合格即满分 */
    FITTED("1", "合格制"),
    /** 按分值打分 */
    SCORE("2", "打分制");

    private final String code;
    private final String message;

    SrcScoreMethodEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The name of the code; an unknown code gives "". */
    public static String getMessageByCode(String code) {
        for (SrcScoreMethodEnum item : values()) {
            if (item.code.equals(code)) {
                return item.message;
            }
        }
        return "";
    }
}
