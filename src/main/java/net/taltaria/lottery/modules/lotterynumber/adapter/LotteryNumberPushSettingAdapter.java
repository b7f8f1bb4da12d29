/*
 * Backs the push-notification settings list: each row shows a lottery name and a checkbox that is
 * checked when the item's value is 1. Tapping a row flips the model's value, flips the checkbox,
 * and reports the changed item and its position back to the settings activity through
 * updateLotteryNumberList.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberPushSettingActivity;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberPushSetting;

public class LotteryNumberPushSettingAdapter extends LCBaseAdapter<LotteryNumberPushSetting> {
    private static final String TAG = "LotteryNumberAdapter";
    private final LotteryNumberPushSettingActivity lotteryNumberPushSettingActivity;

    public LotteryNumberPushSettingAdapter(LotteryNumberPushSettingActivity lotteryNumberPushSettingActivity) {
        this.lotteryNumberPushSettingActivity = lotteryNumberPushSettingActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LotteryNumberPushSetting lotteryNumber = getData(position);
        // Each call inflates a new row; the holder is final so the click listener can reach the
        // checkbox.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotterynumber_push_setting, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lotteryNumber != null) {
                    // Only 1 counts as on: 1 becomes 0, and any other value becomes 1.
                    if(lotteryNumber.getValue() == 1){
                        lotteryNumber.setValue(0);
                    }else{
                        lotteryNumber.setValue(1);
                    }
                    // The checkbox is toggled from its own state; binding set it from value == 1,
                    // so after the flip above the two agree.
                    holder.pushCheckbox.setChecked(!holder.pushCheckbox.isChecked());
                    // The activity gets the same model object, already changed, together with its
                    // row position.
                    lotteryNumberPushSettingActivity.updateLotteryNumberList(lotteryNumber, position);
                }
            }
        });
        holder.nameTextView.setText(lotteryNumber.getLotName());
        holder.pushCheckbox.setChecked(lotteryNumber.getValue() == 1);
        return view;

    }

    void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    class ViewHolder {
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            nameTextView = (TextView) findView(R.id.tv_name);
            pushCheckbox = (CheckBox) findView(R.id.cb_push);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        View rootView;
        TextView nameTextView;
        CheckBox pushCheckbox;
    }
}
