/*
 * Shows one dot per page in a centred row. setViewPager(count) rebuilds the dots and selects the
 * first, and setCurrentItem marks the dot for a page as selected so its drawable can show that
 * state.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import net.taltaria.common.R;
import net.taltaria.lottery.util.DPUtils;

/** A row of dots, one a page; the current page's dot is the selected (filled) one. */
public class CirclePageIndicator extends LinearLayout {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(int count) {
        removeAllViews();
        // Dots are 8 dp square with 4 dp on each side, so neighbours sit 8 dp apart; at density 2
        // that means 16 px dots and 8 px margins.
        int size = DPUtils.Dp2Px(getContext(), 8);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.indicator_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        setCurrentItem(0);
    }

    public void setCurrentItem(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            // An item outside 0 to count-1 leaves every dot unselected.
            getChildAt(i).setSelected(i == item);
        }
    }
}
