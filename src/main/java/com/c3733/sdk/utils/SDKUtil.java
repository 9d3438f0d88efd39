/*
 * Reads the failure text from an init-failure broadcast's extras, giving the default when the
 * extras or the key are missing.
 */
package com.c3733.sdk.utils;

import android.os.Bundle;

import com.c3733.sdk.Constant;

public class SDKUtil
{
    private static final String DEFAULT_INIT_FAILURE_MSG = "初始化失败";

    public static String getInitFailureMessage(Bundle extras)
    {
        if (extras == null) {
            return DEFAULT_INIT_FAILURE_MSG;
        }
        return extras.getString(Constant.Keys.INIT_FAILURE_MSG, DEFAULT_INIT_FAILURE_MSG);
    }
}
