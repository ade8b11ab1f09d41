/*
 * Reasons a Result can fail, read back through Result.getCode.
 */
package com.miui.zeus.utils.network;

public enum ResultCode {
    NULL_RESPONSE,
    INVALID_RESPONSE,
    SERVER,
    NO_CONTENT,
    EXCEPTION
}
