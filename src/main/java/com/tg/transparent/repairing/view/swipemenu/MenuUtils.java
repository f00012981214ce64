/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel: 8 dp at density
 * 1.5 gives 12.5, truncated to 12.
 */
package com.tg.transparent.repairing.view.swipemenu;

import android.content.Context;

public class MenuUtils {

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
