/*
 * Logging level enum whose only constant is ALL.
 */
package com.miui.zeus.log.internal;

public enum LogLevel {
    ALL
}
