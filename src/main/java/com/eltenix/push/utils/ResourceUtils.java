/*
 * Resolves a resource id by name in the app's own package, giving 0 when nothing matches. A null
 * drawable name instead returns the application's icon from ApplicationInfo. A null name for any
 * other type, or a failed lookup, yields 0.
 */
package com.eltenix.push.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ResourceUtils {

    public static int getApplicationResourceId(Context context, String resType, String resName) {
        int resId = 0;

        if (resName != null) {
            Resources resources = context.getResources();
            resId = resources.getIdentifier(resName, resType, context.getPackageName());
        } else if (resType.equalsIgnoreCase("drawable")) {
            try {
                PackageManager pckMan = context.getPackageManager();
                ApplicationInfo application = pckMan.getApplicationInfo(context.getPackageName(), 0);

                resId = application.icon;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resId;
    }

}
