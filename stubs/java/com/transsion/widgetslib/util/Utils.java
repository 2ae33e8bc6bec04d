// Stand-in for the maker's widget library utilities (com.transsion.widgetslib.util.Utils): the
// platform's basic colour and the app theme.
package com.transsion.widgetslib.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.transsion.widgetslib.R;

public class Utils {

    /**
     * The theme's os_platform_basic_color, else the os_platform_basic_color colour resource;
     * throws Resources.NotFoundException when neither exists.
     */
    public static int getOsPlatformBasicColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.os_platform_basic_color, value, true)) {
            return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        return context.getColor(R.color.os_platform_basic_color);
    }

    /**
     * Sets theme on the activity; the stand-in has no OS variants, so the other two are not used.
     */
    public static void setAppTheme(Activity activity, int theme, int osTheme, int otherTheme) {
        activity.setTheme(theme);
    }
}
