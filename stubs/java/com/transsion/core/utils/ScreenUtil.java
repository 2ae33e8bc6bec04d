// Stand-in for the maker's core library screen helper (com.transsion.core.utils.ScreenUtil): dp to
// pixels with the display density of the context given to CoreUtil.init (the system's before that).
package com.transsion.core.utils;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.core.CoreUtil;

public class ScreenUtil {

    public static int dip2px(float dp) {
        Context context = CoreUtil.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
