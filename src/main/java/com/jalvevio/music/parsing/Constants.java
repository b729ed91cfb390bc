package com.jalvevio.music.parsing;

import android.content.Context;
import android.content.pm.PackageManager;

public class Constants {

    /**
     * Whether the device was online at the last onResume of a screen.
     */
    public static boolean IS_INTERNET = false;

    /**
     * Whether the Play Store app is installed.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
