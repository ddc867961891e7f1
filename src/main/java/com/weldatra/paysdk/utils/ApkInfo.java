/*
 * Returns the version code of an installed package. If the package is not installed it throws
 * NameNotFoundException, which the caller must handle.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {

    /** The installed version code of packageName. */
    public static int versionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    }
}
