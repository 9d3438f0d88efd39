/*
 * DexLoader.loadCoreApi creates the implementation reflectively through a public constructor
 * taking a Context, so every implementation needs one; results go back through the listeners,
 * except for extend, which returns its answer directly.
 */
package com.c3733.sdk;

import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

/**
 * 动态库SDK入口：核心包（core.jar）实现，GameSDK 转发调用
 */
public interface SDKInterface
{
    void init();

    void onInitComplete();

    void login(android.app.Activity activity, OnLoginListener listener);

    void logout();

    void pay(android.app.Activity activity, PayParams params, OnPaymentListener listener);

    void exit(android.app.Activity activity, OnExitListener listener);

    Object extend(String name, Object... params);

    void submitRoleInfo(RoleInfo roleInfo);
}
