/*
 * Robolectric tests for the popup menu in its list, grid and grouped-grid styles. show() opens a
 * menu, runs pending looper work and checks that the popup sits directly below the anchor button.
 * Item taps reach the listener as menuId:position:title, and closing a grid menu reports
 * close:menuId. The last test checks that an empty title list is refused.
 */
package net.taltaria.lottery.widget.popmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taltaria.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopmenuViewTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * Records every callback as text, so one final assertion can check their order across all
     * three menus.
     */
    private final PopmenuView.PopupmenuClickListener listener = new PopmenuView.PopupmenuClickListener() {
        public void onClickMenuItem(int menuId, int position, String title) {
            heard.add(menuId + ":" + position + ":" + title);
        }

        public void closeMenu(int menuId) {
            heard.add("close:" + menuId);
        }
    };
    private final ArrayList<String> titles = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E"));
    private Activity activity;
    private Button anchor;

    private PopupWindow show(PopmenuView menu) {
        menu.show();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup's top edge lies directly under the anchor: the anchor's y in the window plus
        // its height.
        assertEquals(at[1] + anchor.getHeight(), lp.y);
        return popup;
    }

    private void tap(AbsListView list, int position) {
        // Passes the child view, its position and the same number as id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private int background(AbsListView list, int position) {
        return ((ColorDrawable) list.getChildAt(position).getBackground()).getColor();
    }

    @Test
    public void popupMenuInItsThreeStyles() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = show(new PopmenuView(activity, anchor, titles, listener, 1));
        AbsListView list = popup.getContentView().findViewById(R.id.lv_popup_list);
        // List style with selected index 1: that row has the lc_red color and the others have
        // color 0.
        assertEquals(activity.getResources().getColor(R.color.lc_red), background(list, 1));
        assertEquals(0, background(list, 0));
        // The five-argument list menu reports menu id 0 and gives no close callback when
        // dismissed.
        tap(list, 2);
        popup.dismiss();

        // Grid with selected index 3 and menu id 7: the selected cell is 0xFFEF9A9A and the others
        // 0xFFEEEEEE; dismiss reports close:7.
        PopmenuView grid = new PopmenuView(activity, anchor, titles, listener, 3, 7, PopmenuView.MENU_STYLE_GRID);
        list = show(grid).getContentView().findViewById(R.id.gv_popupmenu);
        assertEquals(0xFFEF9A9A, background(list, 3));
        assertEquals(0xFFEEEEEE, background(list, 0));
        tap(list, 4);
        grid.dismiss();

        // Group X starts at title 0 and group Y at title 2; selected title 2 (C) is at grid
        // position 9.
        popup = show(new PopmenuView(activity, anchor, titles, listener, 2, 9, PopmenuView.MENU_STYLE_GROUP_GRID,
                new String[] {"X", "Y"}, new Integer[] {0, 2}));
        list = popup.getContentView().findViewById(R.id.gv_group_popupmenu);
        // Rows of three: header X, then A B and a blank, header Y, then C D E.
        assertEquals("Y", ((TextView) list.getChildAt(6).findViewById(R.id.header)).getText().toString());
        // The header spans the grid's full width inside its padding.
        assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(),
                list.getChildAt(6).findViewById(R.id.header_layout).getWidth());
        assertEquals(0xFFEF9A9A, background(list, 9));
        // Position 10 is D, title index 3, so the listener hears "9:3:D"; tapping the popup's
        // content then closes it with close:9.
        tap(list, 10);
        popup.getContentView().performClick();

        assertEquals(Arrays.asList("0:2:C", "7:4:E", "close:7", "9:3:D", "close:9"), heard);
    }

    @Test
    public void emptyTitleListIsRefused() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A menu with no titles is refused when it is built.
        assertThrows(IllegalArgumentException.class,
                () -> new PopmenuView(activity, new View(activity), new ArrayList<String>(), listener, 0));
    }
}
