/*
 * Helpers for SDK start-up. initPatch swaps a downloaded update.jar in as core.jar, and resetPatch
 * deletes core.jar so that checkSDKUpdate copies the bundled one again. checkMetaData copies the
 * two required manifest keys into GameSDK. initPatch only takes effect if it runs before
 * DexLoader.initCore.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.c3733.sdk.Constant;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.entity.MetaData;

import java.io.File;

public class InitUtil
{
    /**
     * Index 0 becomes the app id and index 1 the client key; the first missing key is the one
     * reported.
     */
    private static final String[] META_DATA_KEYS = {"SDK_APP_ID", "SDK_CLIENT_KEY"};

    /**
     * 热修复：SDK目录中有更新包（核心库下载的 update.jar）时，用它替换 core.jar
     */
    public static void initPatch(Context context)
    {
        File dir = DexLoader.getSDKDir(context);
        File update = new File(dir, Constant.Jars.UPDATE);
        if (update.exists()) {
            File core = new File(dir, Constant.Jars.CORE);
            // If the rename then fails, core.jar is already gone, and checkSDKUpdate copies the
            // bundled jar again.
            core.delete();
            if (update.renameTo(core)) {
                // The renamed file keeps update.jar's modification time, which checkSDKUpdate
                // compares with the app's last install or update.
                core.setReadOnly();
            }
        }
    }

    /**
     * 重置热修复：删除 core.jar，下次初始化重新复制自带的核心包
     */
    public static void resetPatch(Context context)
    {
        new File(DexLoader.getSDKDir(context), Constant.Jars.CORE).delete();
    }

    /**
     * 检查清单文件 meta-data：缺失时提示并广播初始化失败
     */
    public static boolean checkMetaData(android.app.Activity activity)
    {
        Bundle metaData = null;
        try {
            metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            BaseLogUtil.e("checkMetaData: " + e);
        }
        Object[] values = new Object[META_DATA_KEYS.length];
        for (int i = 0; i < META_DATA_KEYS.length; i++) {
            values[i] = metaData == null ? null : metaData.get(META_DATA_KEYS[i]);
            if (values[i] == null) {
                String msg = "请在AndroidManifest.xml中配置meta-data: " + META_DATA_KEYS[i];
                ToastUtil.showLongToast(msg);
                Intent intent = new Intent(Constant.Action.ACTION_INIT_FAILURE);
                intent.putExtra(Constant.Keys.INIT_FAILURE_MSG, msg);
                LightBroadcastManager.getInstance().sendBroadcast(intent);
                return false;
            }
        }
        // String.valueOf keeps numeric manifest values, which Android returns as numbers, e.g.
        // 1001 becomes "1001".
        GameSDK.defaultSDK().setMetaData(new MetaData(String.valueOf(values[0]), String.valueOf(values[1])));
        return true;
    }
}
