/*
 * Thin wrappers over android.util.Log: d and debug both log at debug level, e logs at error level
 * and info at info level, each under the caller's tag.
 */
package com.mobovee.utils;

import android.util.Log;

public final class LogUtils
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }
}
