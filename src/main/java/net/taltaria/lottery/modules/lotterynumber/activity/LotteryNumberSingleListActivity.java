/*
 * Shows the draw history of one lottery, named by the LotteryNumber in the starting intent, as a
 * pull-to-refresh list loaded page by page. getList sends a GET with the lottery id and page, and
 * requestReceiver passes a good body to parseJson. parseJson replaces the rows when curPage is 1
 * or appends them otherwise, then hands the whole list to the adapter. curPage and
 * lotteryNumberList are the shared paging state: pulling down resets to page 1, and pulling up
 * works out the next page from the row count. Tapping a row opens the detail screen for that draw.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberSingleAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;

public class LotteryNumberSingleListActivity extends LCBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Item from the starting intent; its lotid sets the title, the adapter, each request and the
     * data given to the detail screen.
     */
    private LotteryNumber lotteryNumber;
    /**
     * Rows from all pages loaded so far, in request order; its size decides whether pull-up asks
     * for another page.
     */
    private List<LotteryNumber> lotteryNumberList = new ArrayList<LotteryNumber>();
    private PullToRefreshListView refreshListView;
    private LotteryNumberSingleAdapter lotteryListAdapter;
    private String reqUrl = "http://www.lottery-api.example/interface/lotList.php?";
    /**
     * Page of the latest request; parseJson treats 1 as a reload and clears the list before adding
     * rows.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotterynumber_single_list);

        super.setBackButton(this);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        // Must be present: the lines below use it without a null check.
        lotteryNumber = (LotteryNumber) getIntent().getSerializableExtra("lotteryNumber");

        titleTextView.setText("开奖列表" + " － " + LotteryNumberUtils.changeLotidToChinseseName(lotteryNumber.getLotid()));
        lotteryListAdapter = new LotteryNumberSingleAdapter(this, lotteryNumber.getLotid());
        refreshListView = (PullToRefreshListView) findViewById(R.id.listView_awardDetail);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                getList(true, curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows held, pulling up behaves like a reload from page 1.
                if (lotteryNumberList == null || lotteryNumberList.size() == 0) {//没有数据，重新加载
                    curPage = 1;
                    getList(true, curPage);
                    return;
                }

                // A row count that is not a multiple of the page size means the last page came
                // back short, so nothing is left to load; e.g. with a page size of 20, 45 rows
                // means page 3 held only 5. The indicator is closed 200 ms later through a Handler
                // rather than at once.
                if (curPage >= 1 && lotteryNumberList.size() > 0 && lotteryNumberList.size() % LotteryNumberUtils.PAGE_NUMBER != 0) {//已经加载全部数据
                    Toast.makeText(LotteryNumberSingleListActivity.this, "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 200);
                } else {
                    if (lotteryNumberList.size() % LotteryNumberUtils.PAGE_NUMBER == 0) {
                        // curPage becomes the page after the rows loaded so far, so parseJson sees a
                        // page above 1 and appends instead of clearing, and a page that failed is
                        // asked for again.
                        curPage = lotteryNumberList.size() / LotteryNumberUtils.PAGE_NUMBER + 1;
                        getList(true, curPage);
                    }
                }
            }
        });
        // The first load passes false so the blocking progress indicator shows; pull refreshes
        // pass true and use the list's own indicator.
        getList(false, 1);

        refreshListView.setOnItemClickListener(this);
        refreshListView.setAdapter(lotteryListAdapter);
    }

    private void getList(boolean isRefresh, int page) {
        if (!isRefresh) {
            super.startProgress(this);
        }
        ConnectionHelper conn = ConnectionHelper.obtainInstance();
        // The request id 0 is the value onResult checks before it parses anything.
        conn.httpGet(reqUrl+"lotid="+lotteryNumber.getLotid()+"&list="+page, 0, this.requestReceiver);
    }
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int status, int id, String result) {
            // Both indicators end before the checks, so they close on failure as well as on
            // success.
            refreshListView.onRefreshComplete();
            LotteryNumberSingleListActivity.super.stopProgress();
            // Anything but id 0, status 10200 and a non-empty body shows the network toast and
            // leaves the rows as they are.
            if (id == 0 && status == 10200 && result != null && result.length() > 0) {//返回结果正常
                if (result != null && result.length() > 0)
                {
                    parseJson(result);
                }
            } else {//网络问题或调用服务失败
                ToastUtils.toast(LotteryNumberSingleListActivity.this, "网络出现问题，请检查您的网络");
            }

        }
    };
    private void parseJson(String json) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            JsonParser parser = new JsonParser();
            // A body that is not a JSON array throws here, before the clear, so the rows already
            // held survive.
            JsonArray jsonArray = parser.parse(json).getAsJsonArray();
            if(curPage == 1){
                lotteryNumberList.clear();
            }
            for (int i = 0; i < jsonArray.size(); i++) {
                LotteryNumber lotteryNumber = new Gson().fromJson(jsonArray.get(i), LotteryNumber.class);
                lotteryNumberList.add(lotteryNumber);
            }
            // The adapter gets the whole accumulated list, not only the new page; e.g. with pages
            // of 20, it gets 40 rows after page 2.
            lotteryListAdapter.setData(lotteryNumberList, true);
        } catch (Exception e) {
            Log.d("LotteryNumberListActivity,failed when parse json: " + json + ",", e.getMessage());
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("run", 1);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this screen is hosted inside a parent activity, the back key goes to the parent.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        LotteryNumber lotteryNumberInner = (LotteryNumber)parent.getItemAtPosition(position);
        if(lotteryNumberInner != null){
            Intent intent = new Intent(this, LotteryNumberDetailActivity.class);
            // The row is stamped with this screen's lotid before it is sent, so the detail screen
            // gets the lottery id together with the draw.
            lotteryNumberInner.setLotid(lotteryNumber.getLotid());
            intent.putExtra("lotteryNumber",lotteryNumberInner);
            startActivity(intent);
        }
    }
}
