// Replacement of the sourcing platform module's result of a check: a code (ResultEnums) and data.
package kd.scm.pds.common.entity;

import kd.scm.pds.common.enums.ResultEnums;

public class Result<T> {

    private final String code;
    private final T data;

    private Result(String code, T data) {
        this.code = code;
        this.data = data;
    }

    public static <T> Result<T> success() {
        return new Result<>(ResultEnums.SUCCESS.getCode(), null);
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(ResultEnums.SUCCESS.getCode(), data);
    }

    public static <T> Result<T> failure(T data) {
        return new Result<>(ResultEnums.FAIL.getCode(), data);
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
