/*
 * Pager adapter that shows one remote image per LotteryNumber in a banner and forwards taps to the
 * list activity. When infinite looping is on, getCount reports Integer.MAX_VALUE and getPosition
 * folds any page index back into the list with a modulo, so the pager can keep scrolling forward.
 * Otherwise pages map one to one onto the list. Looping is off until setInfiniteLoop is called.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberListActivity;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;

/**
 * Infinite viewpager adapter.
 */
public class LotteryNumberBannerAdapter extends RecyclingPagerAdapter {
    private Context context;
    private List<LotteryNumber> imageIdList;
    /**
     * List length captured once at construction and used as the modulo in getPosition.
     */
    private int size;
    private LotteryNumberListActivity activity;
    private boolean isInfiniteLoop;
    public LotteryNumberBannerAdapter(Context context, List<LotteryNumber> imageIdList,LotteryNumberListActivity activity) {
        this.context = context;
        this.imageIdList = imageIdList;
        this.size = imageIdList.size();
        this.activity = activity;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // E.g. with 3 items, page 7 maps to item 1.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LotteryNumber lotteryNumber = imageIdList.get(getPosition(position));
        // Reused page views keep their inflated layout; only new ones are inflated and tagged.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotterynumber_banner, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        AQuery aq = new AQuery(convertView).id(R.id.image).progress(R.id.progress);
        // AQuery loads the image into R.id.image and shows R.id.progress while it loads; the two
        // true flags turn on its memory and file caches.
        aq.image(lotteryNumber.getPic(), true, true);

        // The listener is replaced on every bind, so a recycled view reports the item it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lotteryNumber!= null){
                    activity.bannerClick(lotteryNumber);
                }
            }
        });

        return convertView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public LotteryNumberBannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        // Returns the adapter so the setter can be chained after construction.
        return this;
    }

    private static class ViewHolder {
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            imageView = (ImageView) findView(R.id.image);
            progressBar = (ProgressBar) findView(R.id.progress);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        View rootView;
        ImageView imageView;
        ProgressBar progressBar;
    }
}
