package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are built by getView, like a list adapter's rows: pages the pager
 * removes come back as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> recycled = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.add((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
