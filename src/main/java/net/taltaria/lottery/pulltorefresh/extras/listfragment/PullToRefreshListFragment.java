/*
 * Supplies the base list fragment with a new PullToRefreshListView created from the host activity,
 * ignoring the inflater and saved state.
 */
package net.taltaria.lottery.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
