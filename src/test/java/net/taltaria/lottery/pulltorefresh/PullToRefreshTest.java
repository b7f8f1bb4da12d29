/*
 * Robolectric tests for the pull-to-refresh list views and the list fragments that host them. Each
 * test adds a fragment or view to a fresh FragmentActivity, fakes drags through pull(), and
 * records listener calls in heard. The listeners finish each refresh at once, so more pulls can
 * follow. The last test checks which pulls count: a short drag does nothing, a pull up counts only
 * in Mode.BOTH, and setRefreshing(true) reports a pull down.
 */
package net.taltaria.lottery.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.taltaria.lottery.pulltorefresh.extras.listfragment.PullToRefreshExpandableListFragment;
import net.taltaria.lottery.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * Each test instance builds its own activity, so fragments and views from one test never reach
     * another.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private void add(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so the fragment's views exist before the test sets adapters or
        // listeners.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Drags from y `from` to y `to` (in four events) and lets go. */
    private static void pull(View view, float from, float to) {
        // Four events: DOWN at from, a MOVE a quarter of the way, a MOVE to the end and UP there;
        // e.g. 10 to 200 moves through 57.5.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, from + (to - from) / 4},
                {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], 50, e[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <V extends View> PullToRefreshBase.OnRefreshListener<V> listener() {
        return new PullToRefreshBase.OnRefreshListener<V>() {
            public void onRefresh(PullToRefreshBase<V> refreshView) {
                heard.add("refresh");
                // Finishing the refresh at once returns the view to its idle state, so later pulls
                // can start a refresh again.
                refreshView.onRefreshComplete();
            }
        };
    }

    @Test
    public void listFragmentShowsItsPullToRefreshList() {
        PullToRefreshListFragment fragment = new PullToRefreshListFragment();
        add(fragment);
        fragment.setListAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"一", "二"}));
        fragment.getPullToRefreshListView().setOnRefreshListener(this.<ListView>listener());
        shadowOf(Looper.getMainLooper()).idle();

        PullToRefreshListView view = fragment.getPullToRefreshListView();
        // The fragment's list is the same object as the inner list of its pull-to-refresh view.
        assertSame(view.getRefreshableView(), fragment.getListView());
        assertTrue(view.isShown());
        assertEquals(2, fragment.getListView().getChildCount());
        pull(view, 10, 200);
        assertEquals(List.of("refresh"), heard);
    }

    @Test
    public void expandableListFragmentShowsItsPullToRefreshList() {
        PullToRefreshExpandableListFragment fragment = new PullToRefreshExpandableListFragment();
        add(fragment);
        List<Map<String, String>> groups = List.of(Collections.singletonMap("name", "福彩"));
        ExpandableListView list = fragment.getPullToRefreshListView().getRefreshableView();
        list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_expandable_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}, List.of(groups), android.R.layout.simple_list_item_1,
                new String[] {"name"}, new int[] {android.R.id.text1}));
        fragment.setListShown(true);
        fragment.getPullToRefreshListView().setOnRefreshListener(this.<ExpandableListView>listener());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(list.isShown());
        // The single group starts collapsed, so the list shows one row.
        assertEquals(1, list.getChildCount());
        pull(fragment.getPullToRefreshListView(), 10, 200);
        assertEquals(List.of("refresh"), heard);
    }

    @Test
    public void pullsRefreshOnlyPastTheHeaderAndUpOnlyInModeBoth() {
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"一"}));
        activity.setContentView(view);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("down");
                refreshView.onRefreshComplete();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("up");
                refreshView.onRefreshComplete();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        // A 40 px pull down is too short to refresh, so nothing is heard.
        pull(view, 10, 50);
        // In the view's default mode a pull up is ignored.
        pull(view, 300, 100);
        view.setMode(PullToRefreshBase.Mode.BOTH);
        pull(view, 300, 100);
        // Starting a refresh from code with setRefreshing(true) calls the pull-down listener,
        // which adds "down" after the earlier "up".
        view.setRefreshing(true);
        assertEquals(List.of("up", "down"), heard);
    }
}
