/*
 * Logging sink with four severity levels, each taking a message and optionally a Throwable.
 */
package com.miui.zeus.log;

public interface Printer {
    void info(String msg);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);

    void wtf(String msg);

    void wtf(String msg, Throwable t);
}
