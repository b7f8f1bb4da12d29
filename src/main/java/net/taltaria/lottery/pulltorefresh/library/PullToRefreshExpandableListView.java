/*
 * Puts an ExpandableListView inside the PullToRefreshBase frame and reuses PullToRefreshListView's
 * static atStart and atEnd tests, so a pull is offered only when the list sits at its top or
 * bottom edge.
 */
package net.taltaria.lottery.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * A pull-to-refresh ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// ExpandableListView is an AbsListView, so the same edge test applies unchanged.
		return PullToRefreshListView.atStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshListView.atEnd(getRefreshableView());
	}
}
