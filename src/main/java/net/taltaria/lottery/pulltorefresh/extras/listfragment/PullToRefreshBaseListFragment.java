/*
 * ListFragment whose onCreateView builds the standard layout, then swaps its ListView for the
 * subclass's pull-to-refresh view at the same position with the same layout params. The inner list
 * takes android.R.id.list, so ListFragment's own lookup finds it as the fragment's list.
 */
package net.taltaria.lottery.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;

/**
 * A ListFragment whose list is the pull-to-refresh list that onCreatePullToRefreshListView returns.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends ListView>> extends ListFragment {

	private T mPullToRefreshListView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super layout must contain a view with android.R.id.list; otherwise list is null and
		// the lines below fail.
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
		mPullToRefreshListView.getRefreshableView().setId(android.R.id.list);
		parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
		return layout;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public final T getPullToRefreshListView() {
		return mPullToRefreshListView;
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
