/*
 * Wraps a plain ListView in PullToRefreshBase and decides when a pull may begin. The base asks
 * isReadyForPullStart and isReadyForPullEnd, which defer to the static atStart and atEnd tests
 * that the expandable list also uses. setAdapter and setOnItemClickListener pass straight through
 * to the inner list.
 */
package net.taltaria.lottery.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return atStart(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return atEnd(getRefreshableView());
	}

	/**
	 * True for an empty list (no child at 0), or when position 0 is the first visible item and
	 * sits at or below the top padding; e.g. top padding 8 with a child top of 8 passes, but a
	 * child top of 3 fails.
	 */
	static boolean atStart(AbsListView list) {
		View first = list.getChildAt(0);
		return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}

	/**
	 * The mirror of atStart for the bottom edge: true when empty, or when the last adapter item is
	 * visible and its bottom lies within the height minus the bottom padding.
	 */
	static boolean atEnd(AbsListView list) {
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
