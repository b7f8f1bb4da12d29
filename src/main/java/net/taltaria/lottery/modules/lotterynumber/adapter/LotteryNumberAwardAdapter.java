/*
 * Shows prize tiers, one row per LotteryNumberAward, with the tier name, count and amount taken as
 * text straight from the model.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberAward;

public class LotteryNumberAwardAdapter extends LCBaseAdapter<LotteryNumberAward> {
    private static final String TAG = "LotteryNumberAwardAdapter";

    /**
     * The context argument is not kept; rows get their inflater from the parent view's context.
     */
    public LotteryNumberAwardAdapter(Context context) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LotteryNumberAward lotteryNumberAward = getData(position);
        // Each call inflates a fresh row and holder; convertView is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotterynumber_award, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        // All three values are set exactly as the model returns them, with no formatting.
        holder.awardsTextView.setText(lotteryNumberAward.getAwards());
        holder.numberTextView.setText(lotteryNumberAward.getNumber());
        holder.amountTextView.setText(lotteryNumberAward.getAmount());
        return view;

    }

    void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    /**
     * Holds the three text views of a row, looked up once from the inflated root.
     */
    class ViewHolder {
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            awardsTextView = (TextView) findView(R.id.tv_awards);
            numberTextView = (TextView) findView(R.id.tv_number);
            amountTextView = (TextView) findView(R.id.tv_amount);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        View rootView;
        TextView awardsTextView;
        TextView numberTextView;
        TextView amountTextView;
    }
}
