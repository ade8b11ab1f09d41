/*
 * Receives the stages of one operation: begin, hit, succeed, fail with a reason, end.
 */
package com.miui.zeus.utils.cache;

public interface Reporter {
    void begin();

    void hit();

    void succeed();

    void fail(String reason);

    void end();
}
