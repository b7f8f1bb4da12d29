/*
 * Advances the pager one page at a time on a Handler loop. startAutoScroll posts the runnable
 * after interval ms, and each run moves to the next page and reposts itself with the interval
 * current at that moment.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that, once started, moves on one page every interval (ms). */
public class AutoScrollViewPager extends ViewPager {

    private long interval;
    private final Handler handler = new Handler();
    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing any pending post first keeps repeated starts from stacking into several loops.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, interval);
    }
}
