package com.c3733.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.c3733.sdk.Constant;
import com.c3733.sdk.SDKInterface;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.LightBroadcastManager;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the SDK's core library (core.jar, the maker's sign-in and billing SDK, not
 * rebuilt): guest sign-in, billing that answers unpaid.
 */
public class SDKCore implements SDKInterface
{
    private static final String TAG = "SDKCore";
    private final Context context;

    public SDKCore(Context context)
    {
        this.context = context;
    }

    @Override
    public void init()
    {
        LightBroadcastManager.getInstance().sendBroadcast(new Intent(Constant.Action.ACTION_INIT_SUCCESS));
    }

    @Override
    public void onInitComplete()
    {
    }

    @Override
    public void login(android.app.Activity activity, OnLoginListener listener)
    {
        SharedPreferences prefs = context.getSharedPreferences("sdk_core", Context.MODE_PRIVATE);
        String userId = prefs.getString("guest_id", null);
        if (userId == null) {
            userId = "guest-" + UUID.randomUUID();
            prefs.edit().putString("guest_id", userId).apply();
        }
        listener.loginSuccess(userId);
    }

    @Override
    public void logout()
    {
        LightBroadcastManager.getInstance().sendBroadcast(new Intent(Constant.Action.ACTION_LOGOUT));
    }

    @Override
    public void pay(android.app.Activity activity, PayParams params, OnPaymentListener listener)
    {
        listener.payError("unpaid: " + params.getProductname() + " " + params.getMoney());
    }

    @Override
    public void exit(android.app.Activity activity, OnExitListener listener)
    {
        listener.onExit();
        activity.finish();
    }

    @Override
    public Object extend(String name, Object... params)
    {
        return name + Arrays.toString(params);
    }

    @Override
    public void submitRoleInfo(RoleInfo roleInfo)
    {
        Log.i(TAG, "role " + roleInfo.getRoleId() + " " + roleInfo.getRoleName() + " level " + roleInfo.getRoleLevel()
                + " server " + roleInfo.getServerId() + " " + roleInfo.getServerName());
    }
}
