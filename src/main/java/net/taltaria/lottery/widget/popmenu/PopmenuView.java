/*
 * Shows menuTitles in a PopupWindow dropped below fromView, laid out as a list, a full-width grid
 * or a grid split into titled sections. The full constructor validates its arguments and calls
 * iniPopupWindow once, so the window and adapter exist before show, dismiss or isShowing; the
 * one-argument constructor only stores the context. Item taps reach PopupmenuClickListener as
 * menuId, position and title, and grid styles also report closeMenu on dismissal. The inner
 * MenusAdapter reads the outer type and selectedMenuItem to pick item layouts and highlight the
 * selected entry.
 */
package net.taltaria.lottery.widget.popmenu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import java.util.ArrayList;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.widget.astickyheader.SimpleSectionedGridAdapter;
import net.taltaria.lottery.widget.astickyheader.SimpleSectionedGridAdapter.Section;

/**
 * 编辑设置菜单组件
 */
public class PopmenuView extends View {

    /**
     * 列表样式
     */
    public static final int MENU_STYLE_LIST = 1;
    /**
     * Values for the type field; iniPopupWindow builds a window only for these three styles.
     */
    public static final int MENU_STYLE_GRID = 2;
    public static final int MENU_STYLE_GROUP_GRID = 3;
    public static final int COLUMN_GROUP_GRID = 3;

    private PopupWindow pwMyPopWindow; // popupwindow
    private ListView lvPopupList; // popupwindow中的ListView
    private MenusAdapter menusAdapter;
    private ArrayList<String> menuTitles = new ArrayList<String>(); // popupwindow对应的List
                                                                    // <String>

    private int NUM_OF_VISIBLE_LIST_ROWS = 10; // popupwindow中可见的最多item个数
    private GridView gridView;
    private GridView gridGroupView;
    private String[] mHeaderNames = {};
    /**
     * Parallel to mHeaderNames: entry i is the item index where section i starts.
     */
    private Integer[] mHeaderPositions = {};
    /**
     * Filled from the two header arrays in iniPopupWindow and handed to SimpleSectionedGridAdapter
     * as an array.
     */
    private ArrayList<Section> sections = new ArrayList<Section>();
    private Context context;
    private View fromView;
    private PopupmenuClickListener popupmenuClickListener;
    /**
     * Passed back in every listener callback so a single listener can tell several menus apart.
     */
    private int menuId = 0;
    private int type = MENU_STYLE_LIST;
    /**
     * Index of the highlighted item; MenusAdapter compares each drawn position against it.
     */
    private int selectedMenuItem;

    public PopmenuView(Context context) {
        super(context);
        this.context = context;
    }

    public PopmenuView(Context context, View fromView, ArrayList<String> menuTitles,
            PopupmenuClickListener popupmenuClickListener, int selectedMenuItem) {
        this(context, fromView, menuTitles, popupmenuClickListener, selectedMenuItem, 0,
                MENU_STYLE_LIST);
    }

    public PopmenuView(Context context, View fromView, ArrayList<String> menuTitles,
            PopupmenuClickListener popupmenuClickListener, int selectedMenuItem, int menuId,
            int menuStyle) {
        this(context, fromView, menuTitles, popupmenuClickListener, selectedMenuItem, menuId,
                menuStyle, null, null);
    }

    /**
     * Rejects a null context, fromView or listener and null or empty titles, then builds the popup
     * at once. The header arrays matter only for MENU_STYLE_GROUP_GRID, and headerNames needs at
     * least as many entries as headerPositions, since both are read with the same index.
     */
    public PopmenuView(Context context, View fromView, ArrayList<String> menuTitles,
            PopupmenuClickListener popupmenuClickListener, int selectedMenuItem, int menuId,
            int type, String[] headerNames, Integer[] headerPositions) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("The context can't empty");
        }
        if (fromView == null) {
            throw new IllegalArgumentException("The fromView can't empty");
        }
        if (popupmenuClickListener == null) {
            throw new IllegalArgumentException("The popupmenuClickListener can't empty");
        }
        if (menuTitles == null || menuTitles.size() == 0) {
            throw new IllegalArgumentException("The menuTitles can't empty");
        }

        this.context = context;
        this.fromView = fromView;
        this.menuTitles = menuTitles;
        this.popupmenuClickListener = popupmenuClickListener;
        this.selectedMenuItem = selectedMenuItem;
        this.menuId = menuId;
        this.type = type;
        // 分组名字
        this.mHeaderNames = headerNames;
        // 分组间隔
        this.mHeaderPositions = headerPositions;
        iniPopupWindow();
    }

    public void dismiss() {
        pwMyPopWindow.dismiss();
    }

    public boolean isShowing() {
        return pwMyPopWindow.isShowing();
    }

    public void show() {
        pwMyPopWindow.showAsDropDown(this.fromView);
    }

    /**
     * Stores the new highlight after showing; only the list style refreshes its adapter, and a
     * negative index skips the refresh.
     */
    public void show(int selectedMenuItem) {
        pwMyPopWindow.showAsDropDown(this.fromView);
        this.selectedMenuItem = selectedMenuItem;
        if (selectedMenuItem > -1 && this.type == MENU_STYLE_LIST) {
            menusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化弹出菜单
     */
    private void iniPopupWindow() {

        if (this.type == MENU_STYLE_LIST) {
            // ListView样式
            View layout = LayoutInflater.from(context).inflate(R.layout.view_popupmenu_list, null,
                    false);
            lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);

            // PopupWindow
            pwMyPopWindow = new PopupWindow(layout);
            // 响应点击其他地方也会消失，并做出对应的操作
            pwMyPopWindow.setFocusable(true);

            menusAdapter = new MenusAdapter(context);
            lvPopupList.setAdapter(menusAdapter);
            menusAdapter.setData(menuTitles, true);
            lvPopupList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index menuTitles directly, since the list shows one title per row
                    // in order.
                    popupmenuClickListener.onClickMenuItem(menuId, position,
                            menuTitles.get(position));
                }
            });

            // Measuring with unspecified specs (0, 0) gives the list's natural size, which sets
            // the popup width and the per-row height below.
            lvPopupList.measure(0, 0);
            pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
            int row = NUM_OF_VISIBLE_LIST_ROWS;

            if (menuTitles.size() < NUM_OF_VISIBLE_LIST_ROWS) {
                row = menuTitles.size();
            }
            // Height is (measured height + 8) times the row count, capped at
            // NUM_OF_VISIBLE_LIST_ROWS: 3 titles give 3 rows, 12 titles give 10.
            pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 8) * row);
            // 设置PopupWindow背景
            pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupmenu));
        } else if (this.type == MENU_STYLE_GRID) {
            // GridView样式
            View layout = LayoutInflater.from(context).inflate(R.layout.view_popupmenu_grid, null,
                    false);
            // Clicks on the layout that the grid cells do not take close the popup; item clicks go
            // to the grid listener instead.
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwMyPopWindow.dismiss();
                }
            });
            gridView = (GridView) layout.findViewById(R.id.gv_popupmenu);

            // PopupWindow
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 屏幕的宽度
            int windWidth = wm.getDefaultDisplay().getWidth();
            // The popup spans the full display width and the display height minus 100 pixels.
            int windHeight = wm.getDefaultDisplay().getHeight() - 100;
            pwMyPopWindow = new PopupWindow(layout, windWidth, windHeight);
            // 响应点击其他地方也会消失，并做出对应的操作
            pwMyPopWindow.setFocusable(true);

            menusAdapter = new MenusAdapter(context);
            gridView.setAdapter(menusAdapter);
            menusAdapter.setData(menuTitles, true);
            // Grid styles report closeMenu on every dismissal, including outside touches and calls
            // to dismiss().
            pwMyPopWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupmenuClickListener.closeMenu(menuId);
                }
            });
            gridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupmenuClickListener.onClickMenuItem(menuId, position, menuTitles.get(position));
                }
            });
            // 设置PopupWindow背景
            pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_popupmenu_grid));
        } else if (this.type == MENU_STYLE_GROUP_GRID) {
            // GroupGridView样式
            View layout = LayoutInflater.from(context).inflate(R.layout.view_popupmenu_group_grid,
                    null, false);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwMyPopWindow.dismiss();
                }
            });
            gridGroupView = (GridView) layout.findViewById(R.id.gv_group_popupmenu);

            // PopupWindow
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // 屏幕的宽度
            int windWidth = wm.getDefaultDisplay().getWidth();
            int windHeight = wm.getDefaultDisplay().getHeight() - 100;
            pwMyPopWindow = new PopupWindow(layout, windWidth, windHeight);
            // 响应点击其他地方也会消失，并做出对应的操作
            pwMyPopWindow.setFocusable(true);
            menusAdapter = new MenusAdapter(context);

            // Each header position i pairs with mHeaderNames[i]; with no positions the grid gets
            // no sections.
            if (mHeaderPositions != null) {
                for (int i = 0; i < mHeaderPositions.length; i++) {
                    sections.add(new Section(mHeaderPositions[i], mHeaderNames[i]));
                }
            }

            // The sectioned adapter wraps menusAdapter and adds header cells, so grid positions no
            // longer equal title indices.
            SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(context, menusAdapter,
                    R.layout.view_popupmenu_header, R.id.header_layout, R.id.header);
            simpleSectionedGridAdapter.setGridView(gridGroupView);
            simpleSectionedGridAdapter.setSections(sections.toArray(new Section[0]));
            gridGroupView.setAdapter(simpleSectionedGridAdapter);
            menusAdapter.setData(menuTitles, true);
            pwMyPopWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    popupmenuClickListener.closeMenu(menuId);
                }
            });
            gridGroupView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the clicked grid position, which counts header cells, back to the
                    // title index before reading menuTitles.
                    int localPosition=simpleSectionedGridAdapter.sectionedPositionToPosition(position);
                    popupmenuClickListener.onClickMenuItem(menuId, localPosition, menuTitles.get(localPosition));
                }
            });
            // 设置PopupWindow背景
            pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_popupmenu_grid));
        }

        // Applied to whichever style was built, so touches outside the window also dismiss it.
        pwMyPopWindow.setOutsideTouchable(true);
    }

    /**
     * 处理被点击了的item项
     */
    public interface PopupmenuClickListener {
        public void onClickMenuItem(int menuId, int position, String title);

        public void closeMenu(int menuId);
    }

    /**
     * Inflates a new item view on each getView call without reusing convertView, then styles it by
     * whether position equals selectedMenuItem.
     */
    class MenusAdapter extends LCBaseAdapter<String> {

        private final Context context;
        private static final String TAG = "MenusAdapter";

        public MenusAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            String title = getData(position);
            // The list style uses the list item layout, and both grid styles share the grid item
            // layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    type == MENU_STYLE_LIST ? R.layout.item_popupmenu_list
                            : R.layout.item_popupmenu_grid, parent, false);

            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            holder.titleTextView.setText(title);
            // 选中的是哪一项
            if (type == MENU_STYLE_LIST) {
                if (position == selectedMenuItem) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.lc_red));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(
                            R.drawable.transparent));
                }

            } else {
                if (position == selectedMenuItem) {
                    view.setBackgroundResource(R.drawable.bt_lottype_selected);
                } else {
                    view.setBackgroundResource(R.drawable.bt_lottype_normal);
                }
            }
            return view;
        }

        void log(String message) {
            Log.d(TAG, "" + message);
        }
        /**
         * Holds the row's title TextView and is stored as the item view's tag.
         */
        class ViewHolder {
            View rootView;
            TextView titleTextView;
            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.titleTextView = (TextView) findView(R.id.tv_title);
            }

            public View findView(int resId) {
                return rootView.findViewById(resId);
            }
        }
    }


}
