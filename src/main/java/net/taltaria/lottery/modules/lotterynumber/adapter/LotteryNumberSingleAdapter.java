/*
 * Shows one lottery's draw history: each row holds the issue, a shortened date and the winning
 * number, and for the 3d lottery an extra block of further numbers. The lottery id is fixed at
 * construction and chooses the layout for every row, so the row's own id is not consulted. Numbers
 * use the same one-comma split into two colored parts as the overview list, except that 3d numbers
 * are always shown whole.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;

public class LotteryNumberSingleAdapter extends LCBaseAdapter<LotteryNumber>{
    private static final String TAG = "LotteryNumberSingleAdapter";
    /**
     * Lottery id of the whole list, set once; the 3d branches below test this value.
     */
    private final String lotid;

    private final Context context;

    public LotteryNumberSingleAdapter(Context context, String lotid) {
        this.context = context;
        this.lotid = lotid;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LotteryNumber lotteryNumber = getData(position);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotterynumber_single, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        holder.termTextView.setText(lotteryNumber.getIssue());
        // The first two characters of riqi are dropped, so a 10-character value shows its last 8;
        // riqi must be non-null and at least 2 characters long, or substring throws.
        holder.dateTextView.setText(lotteryNumber.getRiqi().substring(2,lotteryNumber.getRiqi().length()));
        // 3d numbers are wrapped in one font tag and shown whole, even when they contain commas.
        if("3d".equals(lotid)){
            StringBuffer sb = new StringBuffer();
            sb.append("<html><body><font size=17px color='#666666'>");
            sb.append(lotteryNumber.getKjnum());
            sb.append("</font></body></html>");
            holder.numberTextView.setText(Html.fromHtml(sb.toString()));
        }else if(lotteryNumber.getKjnum().indexOf(",") > -1){
            String[] numbers = lotteryNumber.getKjnum().split(",");
            // Exactly one comma gives two colored parts joined by a plus; any other number of
            // commas shows the raw string.
            if(numbers.length  == 2 ){
                StringBuffer sb = new StringBuffer();
                sb.append("<html><body><font size=17px color='#98152a'>");
                sb.append(numbers[0]);
                sb.append("</font>");
                sb.append("<font color='#666666'>&nbsp;+&nbsp;</font>");
                sb.append("<font size=17px color='#227dbc'>");
                sb.append(numbers[1]);
                sb.append("</font></body></html>");
                holder.numberTextView.setText(Html.fromHtml(sb.toString()));
            }else{
                holder.numberTextView.setText(lotteryNumber.getKjnum());
            }

        }else{
            holder.numberTextView.setText(lotteryNumber.getKjnum());
        }
        // Only 3d rows show the extra block: LotteryNumberUtils formats sjh and sandan against the
        // row's kjnum, and the two other fields are cleared on each bind. Other lotteries hide the
        // block with GONE.
        if("3d".equals(lotid)){
            holder.otherLinearLayout.setVisibility(View.VISIBLE);
            LotteryNumberUtils.setLoteryNumberTextView(holder.otherTextView, lotteryNumber.getSjh(), lotteryNumber.getKjnum());

            holder.ll_lcgzm.setVisibility(View.VISIBLE);
            LotteryNumberUtils.setLoteryNumberTextView(holder.tv_sandan, lotteryNumber.getSandan(), lotteryNumber.getKjnum());

            holder.tv_shuangdan.setText("");
            holder.tv_dudan.setText("");
        }else{
            holder.otherLinearLayout.setVisibility(View.GONE);
        }

        return view;

    }
    void log(String msg) {
        Log.d(TAG, "" + msg);
    }
    /**
     * Looks up every row view once per inflated row, including the 3d-only views, whatever the
     * lottery.
     */
    class ViewHolder {
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            termTextView = (TextView) findView(R.id.tv_term_no);
            dateTextView = (TextView) findView(R.id.tv_date);
            numberTextView = (TextView) findView(R.id.tv_number);
            otherTextView = (TextView) findView(R.id.tv_other);
            otherLinearLayout = (LinearLayout) findView(R.id.ll_other);

            ll_lcgzm = (LinearLayout) findView(R.id.ll_lcgzm);
            tv_sandan = (TextView) findView(R.id.tv_sandan);
            tv_shuangdan = (TextView) findView(R.id.tv_shuangdan);
            tv_dudan = (TextView) findView(R.id.tv_dudan);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        View rootView;
        TextView termTextView;
        TextView dateTextView;
        TextView numberTextView;
        TextView otherTextView;
        LinearLayout otherLinearLayout;

        LinearLayout ll_lcgzm;
        TextView tv_sandan;
        TextView tv_shuangdan;
        TextView tv_dudan;

    }
}
