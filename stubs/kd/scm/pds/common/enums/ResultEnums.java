// Replacement of the sourcing platform module's codes of a check's result.
package kd.scm.pds.common.enums;

public enum ResultEnums {

    SUCCESS("200"), FAIL("500");

    private final String code;

    ResultEnums(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
