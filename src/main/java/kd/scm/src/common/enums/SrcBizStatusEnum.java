/*
 * Business states of a sourcing project and its flow nodes. Each is stored as a one-letter code
 * read through getVal, from A for not started to E for ended.
 */
package kd.scm.src.common.enums;

/**
 * 寻源项目及其流程节点的业务状态
 */
public enum SrcBizStatusEnum {

    /** 未开始 */
    NOTSTART("A"),
    /** 进行中 */
    PROCESSING("B"),
    /** 已处理 */
    HANDLED("C"),
    /** 作废 */
    DISCARD("D"),
    /** 已终止 */
    ENDED("E");

    private final String val;

    SrcBizStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
