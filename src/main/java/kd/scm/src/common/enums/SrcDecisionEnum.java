/*
 * Contract types of an award, stored as code "1" for a two-party contract and "2" for a
 * multi-party contract.
 */
package kd.scm.src.common.enums;

/**
 * 定标合同类型
 */
public enum SrcDecisionEnum {

    /** 双方合同：中标供应商独自签约 */
    TWO_SIDES("1"),
    /** 多方合同：其他签约方共同签约 */
    MULTI_SIDES("2");

    private final String code;

    SrcDecisionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
