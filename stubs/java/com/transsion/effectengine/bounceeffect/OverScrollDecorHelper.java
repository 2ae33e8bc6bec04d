// Stand-in for the maker's bounce effect library (com.transsion.effectengine.bounceeffect.
// OverScrollDecorHelper): no bounce, the view just keeps the platform's over-scroll glow on.
package com.transsion.effectengine.bounceeffect;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class OverScrollDecorHelper {

    public static void setUpOverScroll(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    public static void setUpOverScroll(ListView listView) {
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
