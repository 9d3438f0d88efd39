/*
 * Both durations share show, which fetches GameSDK's Context on every call rather than keeping it,
 * so messages before and after the SDK gets a Context take different paths; SDKTest reads the
 * toasts through ShadowToast.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.c3733.sdk.GameSDK;

/**
 * 提示：显示在 GameSDK 的 Context 上；尚无 Context 时只记日志
 */
public class ToastUtil
{
    public static void showShortToast(String msg)
    {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg)
    {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration)
    {
        Context context = GameSDK.defaultSDK().getContext();
        if (context == null) {
            Log.i("ToastUtil", msg);
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }
}
