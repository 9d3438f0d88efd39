/*
 * Tells whether the app's own manifest lists a permission, not whether it was granted at run time;
 * a failed package lookup or a manifest with no requests gives false.
 */
package com.c3733.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class PackageUtil
{
    /**
     * 应用清单文件是否申请了该权限
     */
    public static boolean checkRequestedPermission(Context context, String permission)
    {
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return permissions != null && Arrays.asList(permissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
