/*
 * Bill states of a sourcing project, stored as code A for staging, B for submitted and C for
 * audited.
 */
package kd.scm.src.common.enums;

/**
 * 寻源项目单据状态
 */
public enum SrcProjectEnum {

    /** 暂存 */
    STAGING("A"),
    /** 已提交 */
    SUBMIT("B"),
    /** 已审核 */
    AUDIT("C");

    private final String code;

    SrcProjectEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
