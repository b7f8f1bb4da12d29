/*
 * Shows the latest lottery draw results in a pull-to-refresh list, with an auto-scrolling banner
 * pager above it. onCreate first renders cached JSON from preferences, then requests fresh data.
 * Both the list request (id 0) and the banner request (id 1) reply to one shared receiver, which
 * hands the body to parseJson and caches it under the matching preference key only when it parses.
 * parseJson refills lotteryNumberList or lotteryNumberBanners in place and pushes them to the list
 * adapter or the pager. On each visit, a dialog may also ask the user to open the push
 * subscription screen.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.http.Authcode;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberAdapter;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberBannerAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.AutoScrollViewPager;
import net.taltaria.lottery.widget.CirclePageIndicator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotteryNumberListActivity extends LCBaseActivity implements View.OnClickListener {
	
	private AutoScrollViewPager viewPager;//广告图片轮播
	private  CirclePageIndicator  indic;
	private LotteryNumberAdapter lotteryListAdapter;
	private PullToRefreshListView refreshListView; 
	/**
	 * Rows shown by the list adapter. It is cleared and refilled in place on each successful list
	 * parse, and entries whose lotid is "sjh" are never added to it.
	 */
	private List<LotteryNumber> lotteryNumberList = new ArrayList<LotteryNumber>();
	/**
	 * Banner entries, created in onCreate before any parse. Banner pages are built from it, and
	 * the page listener reads its size for the indicator.
	 */
	private List<LotteryNumber> lotteryNumberBanners;
	/**
	 * Set true only after a list parse succeeds. Set false whenever any parse throws, including a
	 * banner parse.
	 */
	private boolean dataLoaded = false; 
	private RelativeLayout rl_banner;
	private TextView tv_push;
	/**
	 * Compares the running package name with one fixed name. The banner click handler depends on
	 * the result.
	 */
	private boolean isLebi(){
		return CommonUtil.getPackname(this).equals("net.taltaria.lebi");

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_list);
		super.setBackButton(this);
		
		tv_push = (TextView)findViewById(R.id.tv_push);
		tv_push.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryNumberListActivity.this,
						LotteryNumberPushSettingActivity.class);
				startActivity(intent);				
			}
		});
				
		lotteryNumberBanners = new ArrayList<LotteryNumber>();		
		lotteryListAdapter = new LotteryNumberAdapter(this);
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
		// An empty or missing cache makes parseJson return false at once, so dataLoaded stays
		// false and a full fetch follows.
		String cacheJson = PreferencesUtils.getString(this,"preference_lottery_number");

		parseJson(cacheJson,0);
		// With no usable cache, the list is fetched behind the progress dialog. Otherwise the
		// cached rows are already on screen, and the list is only put into its refreshing state.
		if(StringUtils.isEmpty(cacheJson) || !dataLoaded){
			getList(false);	
		} else {
			refreshListView.setRefreshing(true);
		}	
		rl_banner = (RelativeLayout) findViewById(R.id.rl_banner);
		// intiBanner must run before the banner parse below, because parseJson for id 1 uses indic
		// and viewPager, which stay null until intiBanner assigns them.
		intiBanner();
		// Cached banners are shown first. getBannerData then replaces them when a reply parses.
		parseJson(PreferencesUtils.getString(this,"preference_lottery_number_banner"),1);
		getBannerData();

		checkLotteryNumberPush();
	}
	
	/**
	 * The dialog appears while the stored choice is null, empty or ends with "later". Each of the
	 * three buttons stores "set", "no" or "later", so only "set" and "no" stop the prompt. Only
	 * the "set" button also opens the push setting screen.
	 */
	private void checkLotteryNumberPush(){
		String reminde = PreferencesUtils.getString(this,"preference_lottery_number_push_setting_remind");
		//判断，如果没有提醒过，就每次打开应用到本页面时，都提醒。如果选择了提醒我下次说，也每次都提醒。
		if(reminde == null || reminde.length() == 0 || reminde.endsWith("later")){
	        new AlertDialog.Builder(this)
	        .setTitle("\u63a8\u9001\u8ba2\u9605")
	        .setMessage(
	                        "\u4e50\u5f69\u7f51APP\u53ef\u4ee5\u7b2c\u4e00\u65f6\u95f4\u63a8\u9001\u5f00\u5956\u4fe1\u606f\u5566\uff01\u662f\u5426\u8981\u53bb\u8ba2\u9605\u60a8\u5173\u6ce8\u7684\u5f69\u79cd\uff1f")
	        .setNegativeButton("\u73b0\u5728\u5c31\u53bb", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	        				PreferencesUtils.putString(LotteryNumberListActivity.this,"preference_lottery_number_push_setting_remind",
	        						"set");
	        				Intent intent = new Intent(LotteryNumberListActivity.this,
	        						LotteryNumberPushSettingActivity.class);
	        				startActivity(intent);
	                }
	        })
	        .setPositiveButton("\u6211\u4e0d\u9700\u8981", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();	
	        				PreferencesUtils.putString(LotteryNumberListActivity.this,"preference_lottery_number_push_setting_remind",
	        						"no");
	                }
	        }).setNeutralButton("\u4e0b\u6b21\u518d\u8bf4", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();	
        				PreferencesUtils.putString(LotteryNumberListActivity.this,"preference_lottery_number_push_setting_remind",
        						"later");
                }
        })
	        .show();
		}
	}
	
	/**
	 * 获取开奖列表，下拉刷新时不显示进度框
	 */
	private void getList(boolean isFresh) {
		// A pull-down refresh already shows its own indicator, so the progress dialog is only
		// started for the first load.
		if(!isFresh){
			super.startProgress(this);
		}
		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		ArrayList<NameValuePair> nvpCode = new ArrayList<NameValuePair>();
		// Request id 0 sends the reply to the list branch of the receiver and parseJson. No
		// parameters are posted.
		conn.httpPost("http://www.lottery-data.example/interface/KJdata.php?action=all", 0, nvpCode, requestReceiver);
	}

	/**
	 * Handles the replies to both requests. The requestId passed to httpPost picks the parse
	 * branch and the cache key.
	 */
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String rawResponses) {
			// Only code 10200 with a non-empty body counts as success. A body that parses is cached
			// under the key matching its requestId.
			if (resultCode == 10200 && rawResponses != null && rawResponses.length() > 0) {
				if(parseJson(rawResponses, requestId)){
					if(requestId == 0){
						PreferencesUtils.putString(LotteryNumberListActivity.this,"preference_lottery_number",rawResponses);									
					} else {
						PreferencesUtils.putString(LotteryNumberListActivity.this,"preference_lottery_number_banner",rawResponses);
					}
				}								
			} else {
				ToastUtils.toast(LotteryNumberListActivity.this, "\u7f51\u7edc\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
			}
			// Runs for both success and failure, and for the banner reply as well, so the pull
			// indicator and any progress dialog are always closed.
			refreshListView.onRefreshComplete();
			LotteryNumberListActivity.super.stopProgress();
		}
	};

	
	/**
	 * resultId 0 rebuilds the result list, and 1 rebuilds the banners. A blank string, or one that
	 * is not a JSON array, leaves the current data untouched and returns false.
	 */
	private boolean parseJson(String json, int resultId){
		if(StringUtils.isBlank(json)){
			return false;
		}
		try {
			JsonParser parser = new JsonParser();  
			// A malformed body throws JsonSyntaxException. A body whose root is not an array
			// throws IllegalStateException. Both are caught below.
			JsonArray jsonArray = parser.parse(json).getAsJsonArray();
			if(resultId == 0){
				lotteryNumberList.clear();
				LotteryNumber lotteryNumberSJH = null;
				LotteryNumber lotteryNumber3D = null;	
				for(int i=0;i<jsonArray.size();i++){
					LotteryNumber lotteryNumber = new Gson().fromJson(jsonArray.get(i),LotteryNumber.class);		
					// The pool amount is rewritten with a unit using integer division. For
					// example, 123456789 is above 99999999 and becomes 1 with the largest unit.
					// 56789 becomes 5 with the middle unit. 500 stays 500 with the base unit. Text
					// that parseLong rejects, including values outside the long range, is logged
					// and left unchanged.
					if(!StringUtils.isBlank(lotteryNumber.getJiangchi())) {
						try {
							long intOfJianchi = Long.parseLong(lotteryNumber.getJiangchi());
							if(intOfJianchi  > 99999999l) {
								lotteryNumber.setJiangchi("\u5956\u6c60:" + intOfJianchi / (10000l*10000l) + "\u4ebf\u5143");
							}else if(intOfJianchi  > 9999l) {
								lotteryNumber.setJiangchi("\u5956\u6c60:" + intOfJianchi / 10000l + "\u4e07\u5143");
							}else {
								lotteryNumber.setJiangchi("\u5956\u6c60:" + intOfJianchi + "\u5143");
							}
						}catch(NumberFormatException e) {
							Log.d("LotteryNumberListActivity: failed when parse \u5956\u6c60 to int", e.getMessage());
						}
					}
					// "sjh" entries are kept out of the list and held aside to be merged into the
					// "3d" row. If several appear, the last one is used, and likewise for "3d".
					if(!"sjh".equals(lotteryNumber.getLotid())) {
						lotteryNumberList.add(lotteryNumber);
						if("3d".equals(lotteryNumber.getLotid())) {
							lotteryNumber3D = lotteryNumber;
						}
					}else {
						lotteryNumberSJH = lotteryNumber;
					}
					
				}
				// The merge happens only when both entries arrived in the same array.
				if(lotteryNumber3D != null && lotteryNumberSJH != null) {
					String issue = lotteryNumberSJH.getIssue();
					if(issue != null && issue.length() == 7) { //如会出现2015303，那么只保留303作为期号就行了
						issue = issue.substring(4);
					}
					issue = issue + "\u671f\u8bd5\u673a\u53f7\uff1a";
					lotteryNumber3D.setSjhIssue(issue);
					lotteryNumber3D.setSjnum(lotteryNumberSJH.getKjnum());
				
				}
				if(isLebi()){
					lotteryListAdapter.setData(lotteryNumberList,true);
				} else {
					lotteryListAdapter.setData(lotteryNumberList,true);	
				}
				// Set only after the adapter has the new rows, so a throw earlier in the loop
				// leaves it false.
				dataLoaded = true;
			} else if(resultId == 1){
				// Refilled from scratch on each successful banner parse.
				lotteryNumberBanners.clear();
				for(int i=0;i<jsonArray.size();i++){
					LotteryNumber lotteryNumber = new Gson().fromJson(jsonArray.get(i),LotteryNumber.class);			
					lotteryNumberBanners.add(lotteryNumber);									
				}	
	    		// An empty array leaves the previous pager adapter in place. The indicator gets
	    		// the real banner count, while the adapter pages in an infinite loop.
	    		if(lotteryNumberBanners!=null&&lotteryNumberBanners.size() > 0){
	    			indic.setViewPager(lotteryNumberBanners.size());
	    			viewPager.setAdapter(new LotteryNumberBannerAdapter(this,
	    					lotteryNumberBanners,this).setInfiniteLoop(true));		
	    		}
			}
			return true;
		} catch (JsonSyntaxException | IllegalStateException e) {
			// Any parse failure, for either id, makes the next cache check treat the list as not
			// loaded.
			dataLoaded = false;
			Log.d("LotteryNumberListActivity,failed when parse json: " + json +",", e.getMessage());
			return false;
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
		// When this activity is embedded in a parent activity, the back key is handed to the
		// parent instead of closing this screen.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void intiBanner(){
		int screenWidth = Utils.getScreenWidth(this);

		// The banner height keeps a 22:7 shape using integer math. For a 1080 px screen, 1080*7/22
		// is 343, truncated from 343.6.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth*7/22);
		params.setMargins(0,0,0,0);
		params.addRule(RelativeLayout.BELOW,R.id.rl_header);
		rl_banner.setLayoutParams(params);

		viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
	    indic = (CirclePageIndicator) findViewById(R.id.viewflowindic);
	    indic.setCurrentItem(0);
	    viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	    // The pager advances every 3000 ms.
	    viewPager.setInterval(3000);
	    viewPager.startAutoScroll();
	    viewPager.setCurrentItem(0);	
	}
	
	private void getBannerData(){
		ConnectionHelper conn = ConnectionHelper.obtainInstance();	
		List<NameValuePair>nvp =  new ArrayList<NameValuePair>();
		// The from and version pairs are joined by LoginRegisterUtils and encoded by Authcode with
		// a fixed key. The result is posted as a single "code" parameter.
		nvp.add(new BasicNameValuePair("from", "LB_AND"));
		nvp.add(new BasicNameValuePair("version", "1"));
		List<NameValuePair>nvpCode =  new ArrayList<NameValuePair>();
		nvpCode.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "LEBI_URLCODE_API")));	
		// Request id 1 sends the reply to the banner branch and the banner cache key.
		conn.httpPost("http://lebi.lottery-data.example/index.php?s=/Api/News/list", 1, nvpCode, requestReceiver);
	}
	/**
	 * Because the banner adapter loops infinitely, pager positions grow past the banner count. The
	 * modulo maps them back onto the indicator dots, so with 3 banners, position 7 lights dot 1.
	 * The size check avoids division by zero before any banners load.
	 */
	public  class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void  onPageSelected(int position) {
			if(lotteryNumberBanners.size()!=0){
			  indic.setCurrentItem(position%lotteryNumberBanners.size());
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 轮播图点击，由乐币工程实现
	 * @param lotteryNumber
	 */
    public void  bannerClick(LotteryNumber lotteryNumber){
    	// In the package matched by isLebi this throws IllegalArgumentException. Elsewhere the
    	// click does nothing.
    	if(isLebi()){
    		throw new IllegalArgumentException("\u4e50\u5e01\u5de5\u7a0b\u5b9e\u73b0\u8fd9\u4e2a\u65b9\u6cd5");
    	}
    }
}
