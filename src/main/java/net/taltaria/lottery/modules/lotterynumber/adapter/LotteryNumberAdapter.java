/*
 * Renders a list of latest draws, one row per lottery, and opens that lottery's draw history when
 * a row is tapped. getView inflates a row and fills it from the LotteryNumber at that position:
 * name, issue, date, winning number, an extra line, and a logo picked by lottery id. The winning
 * number is split into two colored parts when it holds exactly one comma. The context given to the
 * constructor is used to start the history screen.
 */
package net.taltaria.lottery.modules.lotterynumber.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.LCBaseAdapter;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberSingleListActivity;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;

public class LotteryNumberAdapter extends LCBaseAdapter<LotteryNumber> {
    private static final String TAG = "LotteryNumberAdapter";
    /**
     * Used only to start the history screen from row clicks.
     */
    private final Context context;

    public LotteryNumberAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LotteryNumber lotteryNumber = getData(position);
        // A new row and holder are created on every call; convertView is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lotterynumber, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lotteryNumber != null) {
                    // The item is passed under the key lotteryNumber, the same key the history
                    // screen reads in onCreate.
                    Intent intent = new Intent(context, LotteryNumberSingleListActivity.class);
                    intent.putExtra("lotteryNumber", lotteryNumber);
                    context.startActivity(intent);
                }
            }
        });
        holder.nameTextView.setText(lotteryNumber.getLotteryName());
        holder.termTextView.setText(lotteryNumber.getIssue() + "期");
        holder.dateTextView.setText(lotteryNumber.getRiqi());
        // getKjnum must be non-null here. Exactly one comma gives two parts shown in two colors
        // around a plus sign, e.g. 01 02 03,04 becomes 01 02 03 + 04; no comma or several commas
        // show the raw string.
        if (lotteryNumber.getKjnum().indexOf(",") > -1) {
            String[] numbers = lotteryNumber.getKjnum().split(",");
            if (numbers.length == 2) {
                StringBuffer sb = new StringBuffer();
                sb.append("<html><body><font size=17px color='#98152a'>");
                sb.append(numbers[0]);
                sb.append("</font>");
                sb.append("<font color='#666666'>&nbsp;+&nbsp;</font>");
                sb.append("<font size=17px color='#227dbc'>");
                sb.append(numbers[1]);
                sb.append("</font></body></html>");
                holder.numberTextView.setText(Html.fromHtml(sb.toString()));
            } else {
                holder.numberTextView.setText(lotteryNumber.getKjnum());
            }

        } else {
            holder.numberTextView.setText(lotteryNumber.getKjnum());
        }
        // The 3d lottery shows its sjhIssue followed by sjnum in the extra line; every other
        // lottery shows jiangchi, or nothing when it is null.
        if ("3d".equals(lotteryNumber.getLotid())) {

            StringBuffer sb = new StringBuffer();
            sb.append("<html><body><font size=17px color='#666666'>");
            sb.append(lotteryNumber.getSjhIssue());
            sb.append("</font>");
            sb.append("<font size=17px color='#98152a'>");
            sb.append(lotteryNumber.getSjnum());
            sb.append("</font></body></html>");
            holder.otherTextView.setText(Html.fromHtml(sb.toString()));
        } else {
            holder.otherTextView.setText(lotteryNumber.getJiangchi()!= null ? lotteryNumber.getJiangchi() : "");
        }

        // The logo resource is chosen from the lottery id by LotteryNumberUtils.
        holder.imageView.setImageResource(LotteryNumberUtils.getResidByLotid(lotteryNumber.getLotid()));

        return view;

    }

    void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    /**
     * Looks up each child view of a row once, so getView can fill them field by field.
     */
    class ViewHolder {
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            nameTextView = (TextView) findView(R.id.tv_name);
            termTextView = (TextView) findView(R.id.tv_term_no);
            dateTextView = (TextView) findView(R.id.tv_date);
            numberTextView = (TextView) findView(R.id.tv_number);
            otherTextView = (TextView) findView(R.id.tv_other);
            imageView = (ImageView) findView(R.id.iv_logo);
        }

        public View findView(int id) {
            return rootView.findViewById(id);
        }

        View rootView;
        TextView nameTextView;
        TextView termTextView;
        TextView dateTextView;
        TextView numberTextView;
        TextView otherTextView;
        ImageView imageView;
    }
}
