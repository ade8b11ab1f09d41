package com.xiaomi.analytics.util;

import com.valmeren.core.StringDecryptor2;

public class Logger
{
    /** 标签前缀 */
    private static final String tagPrefix = StringDecryptor2.decrypt("");

    /** 调试开关，默认关闭 */
    public static boolean debugEnabled = false;

    /**
     * 为 tag 添加前缀
     * 
     * @param tag 原始 tag
     * @return 添加前缀后的 tag
     */
    public static String withPrefix(String tag)
    {
        return tagPrefix + tag;
    }

    /**
     * verbose 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void verbose(String tag, String msg)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * verbose 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     * @param tr 异常
     */
    public static void verbose(String tag, String msg, Throwable tr)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * debug 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void debug(String tag, String msg)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * debug 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     * @param tr 异常
     */
    public static void debug(String tag, String msg, Throwable tr)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * info 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void info(String tag, String msg)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * info 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     * @param tr 异常
     */
    public static void info(String tag, String msg, Throwable tr)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * warn 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     */
    public static void warn(String tag, String msg)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }

    /**
     * warn 日志（仅在调试开启时计算带前缀的 tag，不输出内容）
     * 
     * @param tag 日志标签
     * @param msg 日志内容
     * @param tr 异常
     */
    public static void warn(String tag, String msg, Throwable tr)
    {
        if (debugEnabled) {
            withPrefix(tag);
        }
    }
}
