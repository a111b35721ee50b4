/*
 * Gives log messages a tag taken from the simple name of the calling class. logWithTag discards
 * every message, so log() only walks the stack.
 */
package com.privaria.utils;

public class LogUtils {

    public static void log(String log) {
        logWithTag(getCallerSimpleName(4), log);
    }

    public static void logWithTag(String TG, String log) {
        // 日志输出已关闭
    }

    public static String getCallerSimpleName(int deep) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // A depth outside the stack, or a class name that cannot be loaded, yields an empty
        // string.
        if (null != stacks && deep >= 0 && deep < stacks.length) {
            try {
                return Class.forName(stacks[deep].getClassName())
                        .getSimpleName();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
