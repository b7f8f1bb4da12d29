/*
 * Converts dp to whole pixels using the screen density.
 */
package net.taltaria.lottery.util;

import android.content.Context;

public class DPUtils {

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 gives (int) 15.5,
        // which is 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
