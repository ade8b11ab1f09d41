/*
 * Outcome of an operation: success carries data and no code, and failure carries a ResultCode and
 * no data. Whether a code is present alone decides success.
 */
package com.miui.zeus.utils.network;

public class Result<T> {
    private final T data;
    private final ResultCode code;

    private Result(T data, ResultCode code) {
        this.data = data;
        this.code = code;
    }

    public static <T> Result<T> success(T data) {
        return new Result<T>(data, null);
    }

    public static <T> Result<T> failure(ResultCode code) {
        return new Result<T>(null, code);
    }

    public boolean isSuccessful() {
        // A success built with null data still counts as successful, because only the code is
        // checked.
        return code == null;
    }

    public T getData() {
        return data;
    }

    public ResultCode getCode() {
        return code;
    }
}
