package net.taltaria.lottery.modules;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T: subclasses only build the rows.
 */
public abstract class LCBaseAdapter<T> extends BaseAdapter {

    private List<T> list = new ArrayList<T>();

    /** Shows the given list; refresh redraws the rows at once. */
    public void setData(List<T> list, boolean refresh) {
        this.list = list == null ? new ArrayList<T>() : list;
        if (refresh) notifyDataSetChanged();
    }

    public T getData(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return getData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
