/*
 * Runs two usage snippets under Robolectric and checks what each one visibly does. The first is a
 * popup grid menu anchored on a button, whose item click writes the chosen title onto that button.
 * The second is a pull-to-refresh list fragment hosted in a fragment activity. The single test
 * builds each activity and drains the main looper so queued work, such as the popup showing and
 * the fragment commit, has run. It then inspects the resulting views.
 */
package net.taltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.taltaria.lottery.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** The two README examples (between the marks), run as written. */
public class ReadmeExamplesTest {

    public static class MenuActivity extends Activity {
        /**
         * Package-visible so the test can click it and read back the title the menu writes onto
         * it.
         */
        Button lotteryButton;
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            lotteryButton = new Button(this);
            setContentView(lotteryButton);
            // ---- README example 1 ----
            ArrayList<String> titles = new ArrayList<String>(Arrays.asList("双色球", "大乐透", "福彩3D"));
            // Titles are indexed by grid position, so the test's click on position 1 delivers
            // "大乐透", the second entry, as the title.
            final PopmenuView menu = new PopmenuView(this, lotteryButton, titles, new PopmenuView.PopupmenuClickListener() {
                @Override
                public void onClickMenuItem(int menuId, int position, String title) {
                    lotteryButton.setText(title);
                }

                @Override
                public void closeMenu(int menuId) {
                }
            }, 0, 1, PopmenuView.MENU_STYLE_GRID);
            // The menu is shown only on a button click, so no popup exists until the test performs
            // one.
            lotteryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.show();
                }
            });
            // ---- end ----
        }
    }

    // ---- README example 2 ----
    public static class DrawsFragment extends PullToRefreshListFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // These two entries are what the test later counts as the list's two child rows.
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                    new String[] {"双色球", "大乐透"}));
            // Each refresh is ended at once with nothing loaded, so a pull only shows and then
            // clears the refresh state.
            getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshView.onRefreshComplete();
                }
            });
        }
    }

    public static class DrawsActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment goes into android.R.id.content, the id the test passes to
            // findFragmentById; commit only queues the transaction, so the fragment exists only
            // after the looper runs.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DrawsFragment()).commit();
        }
    }
    // ---- end ----

    @Test
    public void examples() {
        MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
        a.lotteryButton.performClick();
        // Lets the click's queued work run so the popup is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow application records the last popup window shown; the grid is found by its id
        // in the common library's resources.
        GridView g = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(net.taltaria.common.R.id.gv_popupmenu);
        // Position 1 and id 1 select the second title, which the listener copies onto the button.
        g.performItemClick(g.getChildAt(1), 1, 1);
        assertEquals("大乐透", a.lotteryButton.getText().toString());

        DrawsActivity d = Robolectric.buildActivity(DrawsActivity.class).setup().get();
        // Runs the queued fragment commit so the fragment and its list view exist.
        shadowOf(Looper.getMainLooper()).idle();
        DrawsFragment f = (DrawsFragment) d.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(2, f.getListView().getChildCount());
        assertTrue(f.getPullToRefreshListView().isShown());
    }
}
