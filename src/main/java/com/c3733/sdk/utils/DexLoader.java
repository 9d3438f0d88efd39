/*
 * Loads the SDK's core classes at run time from core.jar in the app's private sdk directory.
 * checkSDKUpdate puts the bundled jar there when needed, and initCore builds a class loader over
 * whatever file is there. loadCoreApi and loadProxy then create objects by class name through that
 * loader. The loaders map is the only state, so initCore must run after the copy and before either
 * load call.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.c3733.sdk.Constant;
import com.c3733.sdk.ProxyActivity;
import com.c3733.sdk.SDKInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * 动态库加载：核心包 core.jar 复制到SDK目录，由 DexClassLoader 加载
 */
public class DexLoader
{
    private static final String CORE_LOADER = "core";
    /**
     * Needs a public constructor taking a Context, which loadCoreApi looks up.
     */
    private static final String CORE_API = "com.c3733.sdk.core.SDKCore";
    private static DexLoader instance = new DexLoader();
    private final Map<String, ClassLoader> loaders = new HashMap<>();

    public static DexLoader getInstance()
    {
        return instance;
    }

    /**
     * SDK目录：core.jar 及热修复的 update.jar 所在
     */
    static File getSDKDir(Context context)
    {
        return context.getDir("sdk", Context.MODE_PRIVATE);
    }

    /**
     * 加载所需的目录和类加载器均取自各方法的参数，这里无需保存状态
     */
    public DexLoader init(Context context)
    {
        return this;
    }

    /**
     * SDK目录没有核心包，或应用在复制之后安装/更新过时，复制自带的核心包；结束时总是广播更新完成
     */
    public void checkSDKUpdate(android.app.Activity activity)
    {
        File core = new File(getSDKDir(activity), Constant.Jars.CORE);
        try {
            long installed = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
            // Example: the jar was copied at time 100 and the app updated at 200, so 100 < 200 and
            // the bundled jar is copied again; setReadOnly below leaves the copy's time as it is.
            if (!core.exists() || core.lastModified() < installed) {
                // Deleted first because a read-only copy from an earlier run cannot be opened for
                // writing.
                core.delete();
                try (InputStream in = DexLoader.class.getResourceAsStream(Constant.Jars.ASSETS_DIR + Constant.Jars.CORE);
                     OutputStream out = new FileOutputStream(core)) {
                    if (in == null) {
                        throw new IOException("no " + Constant.Jars.ASSETS_DIR + Constant.Jars.CORE);
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Android 14 起不加载可写的 dex
                core.setReadOnly();
            }
        } catch (Exception e) {
            BaseLogUtil.e("checkSDKUpdate: " + e);
        }
        LightBroadcastManager.getInstance().sendBroadcast(new Intent(Constant.Action.ACTION_UPDATE_DONE));
    }

    public DexLoader initCore(Context context)
    {
        File core = new File(getSDKDir(context), Constant.Jars.CORE);
        if (core.exists()) {
            // The app's class loader is the parent, so SDKInterface, ProxyActivity and the params
            // classes resolve to the app's own copies, and the casts below succeed.
            loaders.put(CORE_LOADER, new DexClassLoader(core.getPath(), null, null, context.getClassLoader()));
        } else {
            loaders.remove(CORE_LOADER);
        }
        return this;
    }

    public SDKInterface loadCoreApi(Context context)
    {
        try {
            return (SDKInterface) loaders.get(CORE_LOADER).loadClass(CORE_API)
                    .getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            BaseLogUtil.e("loadCoreApi: " + e);
            return null;
        }
    }

    public ProxyActivity loadProxy(android.app.Activity activity, String loaderName, String proxyName)
    {
        try {
            ProxyActivity proxy = (ProxyActivity) loaders.get(loaderName).loadClass(proxyName)
                    .getConstructor().newInstance();
            proxy.init(activity);
            return proxy;
        } catch (Throwable e) {
            BaseLogUtil.e("loadProxy " + loaderName + " " + proxyName + ": " + e);
            return null;
        }
    }
}
