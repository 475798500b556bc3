/*
 * Thin wrapper over android.util.Log that writes under tag "xdsy" with HEAD prefixed to each
 * message. It drops any call whose log_tag is not 19, so the tag-20 calls used elsewhere print
 * nothing.
 */
package com.rallator.sdk.tools;

import android.util.Log;

public class LogUtils
{
    private static final String TAG = "xdsy";
    private static final String HEAD = "(SDK_4.1.0)";
    private static final boolean isDebug = false;

    // only messages tagged 19 are written to the log
    public static void i(int log_tag, String msg)
    {
        if (log_tag == 19)
            Log.i(TAG, HEAD + msg);
    }

    /**
     * Same tag-19 filter as i, written at error level.
     */
    public static void e(int log_tag, String msg)
    {
        if (log_tag == 19)
            Log.e(TAG, HEAD + msg);
    }

    /**
     * Same tag-19 filter as i, written at warning level.
     */
    public static void w(int log_tag, String msg)
    {
        if (log_tag == 19)
            Log.w(TAG, HEAD + msg);
    }
}
