/*
 * Lets the user choose which of eight fixed lottery types send push notices to this device. The
 * server's current choice is read (request id 0), and its comma-separated lotids are stored in
 * preferences and used to rebuild the rows. updateLotteryNumberList replaces a row in place. On
 * leaving, whether by the back button or the back key, checkChangedSetting joins the selected ids
 * and compares the result with the stored lotids. It sends a save (request id 1) only when they
 * differ, and the screen finishes once that reply arrives.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import net.taltaria.common.R;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberPushSettingAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberPushSetting;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberReadJpush;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberSaveJpush;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;

public class LotteryNumberPushSettingActivity extends LCBaseActivity implements View.OnClickListener {
	
	public static final String TAG = LotteryNumberPushSettingActivity.class.getSimpleName();
	
	private LotteryNumberPushSettingAdapter lotteryListAdapter;
	private PullToRefreshListView refreshListView; 
	/**
	 * Replaced by a new list each time initSetingItems runs, so any row edits made before the rows
	 * are rebuilt are lost.
	 */
	private ArrayList<LotteryNumberPushSetting> lotteryNumberList = new ArrayList<LotteryNumberPushSetting>();
	private boolean dataLoaded = false; 
	private String lotids; //存放状态为订阅的彩种的英文标识，用英文逗号分割"ssq,dlt,pl5"
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_push_setting);

		// The back button goes through checkChangedSetting rather than finish, so a change is
		// saved before leaving.
		Button backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkChangedSetting();
			}
		});

		LinearLayout ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryNumberPushSettingActivity.this, LotteryNumberHelpActivity.class);
				startActivity(intent);
			}
		});



		TextView tv_help = (TextView)findViewById(R.id.tv_help);
		tv_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryNumberPushSettingActivity.this,
						LotteryNumberHelpActivity.class);
				startActivity(intent);				
			}
		});
				
		lotteryListAdapter = new LotteryNumberPushSettingAdapter(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView_awardDetail);

		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		refreshListView.setAdapter(lotteryListAdapter);
		String cacheJson = PreferencesUtils.getString(this,"preference_lottery_number");
		parseJson(cacheJson,0);
		// The rows built below take this value, so it must be read before initSetingItems runs.
		lotids = PreferencesUtils.getString(this,"preference_lottery_number_push_setting");

		if(!StringUtils.isEmpty(cacheJson) && dataLoaded){
			initSetingItems();
		}	
		// The server setting is always fetched behind the progress dialog, and its reply rebuilds
		// the rows.
		getList(false);	
	}
	
	/**
	 * 更新lotteryNumberList
	 * @param lotteryNumberPushSetting
	 * @param i
	 */
	public void updateLotteryNumberList(LotteryNumberPushSetting  lotteryNumberPushSetting,int i) {
		// i must be in the range 0 to size-1. Otherwise remove throws IndexOutOfBoundsException.
		lotteryNumberList.remove(i);
		lotteryNumberList.add(i,lotteryNumberPushSetting);
	}
	
	/**
	 * 检查是否修改了设置，如果修改了，就提交
	 */
	private void checkChangedSetting(){
		// Ids are joined in row order. For example, if the ssq and dlt rows have value 1, the
		// result is "ssq,dlt". Any row value other than 1 counts as unsubscribed.
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<lotteryNumberList.size();i++){
			LotteryNumberPushSetting lotteryNumberPushSetting = lotteryNumberList.get(i);
			if(lotteryNumberPushSetting.getValue() == 1){
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(lotteryNumberPushSetting.getLotId());
			}
		}
		// Before the rows are built (no read reply yet, or a failed one) there is nothing to save.
		// A null lotids never equals the built string, so an empty selection of built rows is
		// saved. A stored list in a different order also counts as a change.
		if(!lotteryNumberList.isEmpty() && !sb.toString().equals(lotids)){
			saveList(sb.toString());	
		} else {
			finish();
		}
	}
	
	private void initSetingItems(){
		// A new list is built, so the adapter is handed a fresh reference each time.
		lotteryNumberList = new ArrayList<LotteryNumberPushSetting>();
		// Each row gets a display title, its id and the full lotids string.
		lotteryNumberList.add(new LotteryNumberPushSetting("\u798f\u5f693D\u8bd5\u673a\u53f7", "sjh",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u798f\u5f693D\u5f00\u5956\u53f7\u7801", "3d",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u53cc\u8272\u7403\u5f00\u5956\u53f7\u7801", "ssq",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u6392\u5217\u4e09\u5f00\u5956\u53f7\u7801", "pl3",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u6392\u5217\u4e94\u5f00\u5956\u53f7\u7801", "pl5",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u5927\u4e50\u900f\u5f00\u5956\u53f7\u7801", "dlt",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u4e03\u4e50\u5f69\u5f00\u5956\u53f7\u7801", "qlc",lotids));
		lotteryNumberList.add(new LotteryNumberPushSetting("\u4e03\u661f\u5f69\u5f00\u5956\u53f7\u7801", "qxc",lotids));
	
		lotteryListAdapter.setData(lotteryNumberList,true);	
	}
	
	/**
	 * 读取推送设置，下拉刷新时不显示进度框
	 */
	private void getList(boolean isFresh) {
		// The progress dialog is skipped on pull-down, as in the result list.
		if(!isFresh){
			super.startProgress(this);
		}
		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		// The device id fills a path segment. Id 0 sends the reply to the read branch.
		conn.httpGet(Constants.LOTTERY_NUMBER_GET_PUSH_SETTING 
				+ "/appname/lclebi/deviceid/"
				+ Utils.getDeviceID(LotteryNumberPushSettingActivity.this) + "/deviceos/android", 0, requestReceiver);

	}
	
	private void saveList(String lotids) {
		// The lotids parameter shadows the field. The field is not updated here, because the
		// screen finishes after the save reply.
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		// The ids are appended to the path as they are. An empty selection leaves the path ending
		// in "/lotids/".
		conn.httpGet(Constants.LOTTERY_NUMBER_SAVE_PUSH_SETTING 
				+ "/appname/lclebi/deviceid/"
				+ Utils.getDeviceID(LotteryNumberPushSettingActivity.this) + "/deviceos/android"
				+ "/lotids/" + lotids, 1, requestReceiver);
	}
	
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String rawResponses) {
			if (resultCode == 10200 && rawResponses != null && rawResponses.length() > 0) {
				parseJson(rawResponses, requestId);
				if(requestId == 0){
					try {	
						// The read reply is parsed a second time as LotteryNumberReadJpush. Its
						// lotids are stored, then read back, so the field matches the stored value
						// that later comparisons use.
						LotteryNumberReadJpush lotteryNumberInner = new Gson().fromJson(rawResponses,LotteryNumberReadJpush.class);
						PreferencesUtils.putString(LotteryNumberPushSettingActivity.this,
								"preference_lottery_number_push_setting",lotteryNumberInner.getMsg().getLotids());
						lotids = PreferencesUtils.getString(LotteryNumberPushSettingActivity.this,
								"preference_lottery_number_push_setting");
						initSetingItems();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				} else if(requestId == 1){
					try {
						LotteryNumberSaveJpush lotteryNumberInner = new Gson().fromJson(rawResponses,LotteryNumberSaveJpush.class);
						// A negative status shows a failure toast, but the screen closes either
						// way.
						if(lotteryNumberInner.getStatus() < 0 ){
							ToastUtils.toast(LotteryNumberPushSettingActivity.this, "\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
						} 
						finish();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}	
				}						
			} else {
				ToastUtils.toast(LotteryNumberPushSettingActivity.this, "\u7f51\u7edc\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
				// A failed save still closes the screen so leaving does not get stuck. A failed
				// read keeps the screen open.
				if(requestId == 1){
					finish();
				}
			}
			// Runs on every path, closing the pull indicator and the progress dialog for both
			// requests.
			refreshListView.onRefreshComplete();
			LotteryNumberPushSettingActivity.super.stopProgress();
		}
	};

	
	private void parseJson(String json, int resultId){
		if(StringUtils.isBlank(json)){
			return;
		}
	}

	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save a value that indicates app is running.
		outState.putInt("run", 1);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is never passed to super. checkChangedSetting decides whether to save first
		// or finish at once.
		boolean retProcessed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			checkChangedSetting();
			
		} else {
			retProcessed = super.onKeyDown(keyCode, event);
		}
		return retProcessed;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
