// Stand-in for the commerce SDK's app helper (com.cs.bd.commerce.util.AppUtils): the package of the
// home (launcher) app that handles the HOME intent, null when none does.
package com.cs.bd.commerce.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class AppUtils {

    public static String getDefaultLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }
}
