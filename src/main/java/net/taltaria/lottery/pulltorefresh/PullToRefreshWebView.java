/*
 * Wraps a LiveWebView, built without the layout's attributes, in the pull-to-refresh frame. A pull
 * down may start only while the page is scrolled to its very top, and a pull up never starts, even
 * in BOTH mode.
 */
package net.taltaria.lottery.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.LiveWebView;

/**
 * A LiveWebView that refreshes when pulled down at the top of the page.
 */
public class PullToRefreshWebView extends PullToRefreshBase<LiveWebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LiveWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new LiveWebView(context, null);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return false;
	}
}
