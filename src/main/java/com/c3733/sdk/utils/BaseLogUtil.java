/*
 * Logs messages at error level under the single tag C3733SDK.
 */
package com.c3733.sdk.utils;

import android.util.Log;

public class BaseLogUtil
{
    private static final String TAG = "C3733SDK";

    public static void e(String msg)
    {
        Log.e(TAG, msg);
    }
}
