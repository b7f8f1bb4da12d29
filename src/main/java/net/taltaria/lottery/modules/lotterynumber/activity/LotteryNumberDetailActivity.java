/*
 * Shows the detail of one lottery draw. The summary passed in the launching Intent is displayed at
 * once, then the full record for that issue is fetched over HTTP and replaces it. getLotteryDetail
 * sends a request with id 0, disables the previous and next buttons and shows progress.
 * requestReceiver then calls parseJson, which replaces currentLotteryNumber, builds the prize tier
 * rows for the adapter, and refreshes the summary, total sales and footer, after which the buttons
 * are enabled again. Previous, next and search all go through getLotteryDetail with a different
 * issue, taken from whichever draw is currently loaded.
 */
package net.taltaria.lottery.modules.lotterynumber.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.modules.lotterynumber.adapter.LotteryNumberAwardAdapter;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumberAward;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;

public class LotteryNumberDetailActivity extends LCBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * The draw currently on screen. It starts as the "lotteryNumber" Intent extra and is replaced
	 * by each successfully parsed response. onCreate dereferences it straight away, so the extra
	 * must be present.
	 */
	private LotteryNumber currentLotteryNumber;

	/**
	 * This list is reused across responses: parseJson clears it, refills it, then hands it to the
	 * adapter.
	 */
	private List<LotteryNumberAward> lotteryNumbeAwardList = new ArrayList<LotteryNumberAward>();

	private TextView nameTextView;

	private TextView termTextView;

	private TextView dateTextView;

	private TextView numberTextView;

	private TextView otherTextView;

	private TextView totalSaleTextView;

	private ImageView imageView;

	private EditText searchEditText;

	private ListView listView;

	private TextView descTextView;

	private LotteryNumberAwardAdapter lotteryNumberAwardAdapter;

	/**
	 * Footer row below the prize list. It is hidden when a response has no buchong text.
	 */
	private LinearLayout footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lotterynumber_detail);
		super.setBackButton(this);
		currentLotteryNumber = (LotteryNumber) getIntent().getSerializableExtra(
				"lotteryNumber");
		// initSummary must run before setSummary, because setSummary writes to the views it looks
		// up. setTotalSale looks up its own view lazily.
		initSummary();
		setSummary();
		setTotalSale();
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchEditText.setOnEditorActionListener(this);
		listView = (ListView) findViewById(R.id.listView_detail);
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view_lotterynumber_detail_footer, null);
		// The footer is added before the adapter is set, which is the order older ListView
		// versions require.
		listView.addFooterView(footerView);
		descTextView = (TextView) footerView.findViewById(R.id.tv_desc);

		lotteryNumberAwardAdapter = new LotteryNumberAwardAdapter(this);
		listView.setAdapter(lotteryNumberAwardAdapter);
		// Requests the full record for the same issue the summary already shows, so the tier list
		// and footer fill in once it arrives.
		getLotteryDetail(currentLotteryNumber.getIssue());// 获取彩料详情
	}

	private void initSummary() {
		nameTextView = (TextView) findViewById(R.id.tv_name);
		termTextView = (TextView) findViewById(R.id.tv_term_no);
		dateTextView = (TextView) findViewById(R.id.tv_date);
		numberTextView = (TextView) findViewById(R.id.tv_number);
		otherTextView = (TextView) findViewById(R.id.tv_other);
		imageView = (ImageView) findViewById(R.id.iv_logo);
	}

	private void setSummary() {
		nameTextView.setText(currentLotteryNumber.getLotteryName());
		termTextView.setText(currentLotteryNumber.getIssue() + "期");
		dateTextView.setText(currentLotteryNumber.getRiqi());
		// For "3d", the numbers are shown as one grey run. For other games, a kjnum with exactly
		// one comma is split into two coloured groups joined by "+", so "01 05 12,07" shows "01 05
		// 12" + "07". Any other kjnum is shown as plain text.
		if ("3d".equals(currentLotteryNumber.getLotid())) {
			StringBuffer sb = new StringBuffer();
			sb.append("<html><body><font size=17px color='#666666'>");
			sb.append(currentLotteryNumber.getKjnum());
			sb.append("</font></body></html>");
			numberTextView.setText(Html.fromHtml(sb.toString()));
		} else {
			if (currentLotteryNumber.getKjnum() != null
					&& currentLotteryNumber.getKjnum().indexOf(",") > -1) {
				String[] strs = currentLotteryNumber.getKjnum().split(",");

				if (strs.length == 2) {
					StringBuffer sb = new StringBuffer();
					sb.append("<html><body><font size=17px color='#bc2238'>");
					sb.append(strs[0]);
					sb.append("</font>");
					sb.append("<font color='#666666'>&nbsp;+&nbsp;</font>");
					sb.append("<font size=17px color='#227dbc'>");
					sb.append(strs[1]);
					sb.append("</font></body></html>");
					numberTextView.setText(Html.fromHtml(sb.toString()));
				} else {
					numberTextView.setText(currentLotteryNumber.getKjnum());
				}
			} else {
				numberTextView.setText(currentLotteryNumber.getKjnum());
			}
		}

		// Only "3d" draws get the extra line. It shows sandan and sjh, each compared against the
		// winning numbers so that shared digits are highlighted.
		if ("3d".equals(currentLotteryNumber.getLotid())) {
			StringBuffer sb = new StringBuffer();
			sb.append("<html><body>");
			sb.append("<font size=17px color='#999999'>乐彩关注码:</font>");
			sb.append(setLoteryNumberTextView(currentLotteryNumber.getSandan(),
					currentLotteryNumber.getKjnum()));
			sb.append("&nbsp;&nbsp;<font size=17px color='#999999'>试机号:</font>");
			sb.append(setLoteryNumberTextView(currentLotteryNumber.getSjh(),
					currentLotteryNumber.getKjnum()));
			sb.append("</body></html>");
			otherTextView.setText(Html.fromHtml(sb.toString()));
		}
		imageView.setImageResource(LotteryNumberUtils
				.getResidByLotid(currentLotteryNumber.getLotid()));
	}

	/**
	 * This is a markup-returning variant of LotteryNumberUtils.setLoteryNumberTextView. It emits
	 * bare font fragments without html or body wrappers, so they can be embedded in the larger
	 * string built in setSummary. It returns empty content unchanged. A null return is appended by
	 * StringBuffer as the text "null".
	 */
	private String setLoteryNumberTextView(String content, String compareContent) {
		if (compareContent == null || content == null
				|| compareContent.length() == 0 || content.length() == 0) {
			return content;
		}

		if (content.indexOf(" ") == -1) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < content.length(); i++) {
				if (buffer.length() > 0) {
					buffer.append(" ");
				}
				buffer.append(content.charAt(i) + "");
			}
			content = buffer.toString();
		}
		String[] strs = content.split(" ");
		String colorHightlight = "#98152a";
		String colorNormal = "#999999";
		
		String color = null;
		StringBuffer sb = new StringBuffer();
		// Same substring test as the utility method. For example, sjh "418" against kjnum "1 4 5"
		// becomes "4 1 8", and 4 and 1 are highlighted.
		for (int i = 0; i < strs.length; i++) {
			color = compareContent.indexOf(strs[i]) > -1 ? colorHightlight
					: colorNormal;
			sb.append("<font size=17px color='" + color + "'>");
			sb.append(strs[i]);
			sb.append("</font>");
		}
		return sb.toString();
	}

	/**
	 * The view is looked up only on the first call. A null xs shows an empty field instead of the
	 * text "null".
	 */
	private void setTotalSale() {
		if (totalSaleTextView == null) {
			totalSaleTextView = (TextView) findViewById(R.id.tv_kj_salesmoney);
		}
		totalSaleTextView
				.setText(currentLotteryNumber.getXs() != null ? currentLotteryNumber
						.getXs() : "");
	}

	// 获取彩料详情
	private void getLotteryDetail(String issue) {
		// The progress indicator stays up until onResult stops it, whatever the outcome.
		super.startProgress(this);
		ConnectionHelper conn = ConnectionHelper.obtainInstance();

		// Request id 0 is the id requestReceiver accepts. The game id always comes from the
		// current draw, so browsing issues stays within one game.
		conn.httpGet("http://www.lotdata.example/interface/lotDetails.php?lotid="
				+ currentLotteryNumber.getLotid() + "&issue=" + issue, 0,
				requestReceiver);
		// Both navigation buttons stay disabled until onResult runs, so neither can start another
		// request while this one is pending.
		findViewById(R.id.bt_pre).setEnabled(false);
		findViewById(R.id.bt_next).setEnabled(false);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String rawResponses) {
			// A response is parsed only when it has request id 0, result code 10200 and a
			// non-empty body. Anything else is reported to the user as a network problem.
			if (requestId == 0 && resultCode == 10200 && rawResponses != null
					&& rawResponses.length() > 0) {
				parseJson(rawResponses);
			} else {
				ToastUtils.toast(LotteryNumberDetailActivity.this, "网络出现问题，请检查您的网络");
			}
			// Buttons and progress are restored on every path, including failures.
			findViewById(R.id.bt_pre).setEnabled(true);
			findViewById(R.id.bt_next).setEnabled(true);
			LotteryNumberDetailActivity.super.stopProgress();
		}
	};

	/** 解析彩料详情的json */
	private void parseJson(String json) {
		if (!StringUtils.isBlank(json)) {
			try {
				LotteryNumber lotteryNumberInner = new Gson().fromJson(json,
						LotteryNumber.class);
				// A status of "-1" is treated as a server-side refusal: its message is toasted and
				// the draw on screen is kept.
				if (!"-1".equals(lotteryNumberInner.getStatus())) {
					// The game id is carried over from the previous draw, overriding whatever the
					// response held, so tier selection, the logo and later requests stay on the
					// same game.
					lotteryNumberInner.setLotid(currentLotteryNumber.getLotid());
					currentLotteryNumber = lotteryNumberInner;
					
					String[] awardsArray = null;
					String[] amountArray = null;
					
					String lotId = lotteryNumberInner.getLotid();
					// Selects the tier names and default amounts for the game. An unrecognised id
					// gets empty arrays, which leaves the prize list empty.
					if ("3d".equals(lotId)) {
						awardsArray = LotteryNumberUtils.SD_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.SD_AMOUNT_ARRAY;
					} else if ("p5".equals(lotId) || "pl5".equals(lotId)) {
						awardsArray = LotteryNumberUtils.P5_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.P5_AMOUNT_ARRAY;
					} else if ("p3".equals(lotId) || "pl3".equals(lotId)) {
						awardsArray = LotteryNumberUtils.P3_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.P3_AMOUNT_ARRAY;
					} else if ("ssq".equals(lotId)) {
						awardsArray = LotteryNumberUtils.SSQ_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.SSQ_AMOUNT_ARRAY;
					} else if ("dlt".equals(lotId)) {
						awardsArray = LotteryNumberUtils.DLT_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.DLT_AMOUNT_ARRAY;
					} else if ("qlc".equals(lotId)) {
						awardsArray = LotteryNumberUtils.QLC_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.QLC_AMOUNT_ARRAY;
					} else if ("qxc".equals(lotId)) {
						awardsArray = LotteryNumberUtils.QXC_AWARDS_ARRAY;
						amountArray = LotteryNumberUtils.QXC_AMOUNT_ARRAY;
					}else{
						awardsArray = new String[]{};
						amountArray = new String[]{};
					}

					lotteryNumbeAwardList.clear();
					// Builds one row per tier. Tiers 0 to 2 take their amount from j1 to j3 when
					// present, otherwise the static default, and later tiers always keep the
					// static amount. Every tier takes its number from the matching z field, or
					// empty. For example, for ssq with j3 null, the third row shows "3,000".
					for (int i = 0; i < awardsArray.length; i++) {
						LotteryNumberAward lotteryNumberAward = new LotteryNumberAward();
						lotteryNumberAward.setAwards(awardsArray[i]);
						lotteryNumberAward.setAmount(amountArray[i]);
						switch (i) {
						case 0:
							lotteryNumberAward
							.setAmount(lotteryNumberInner.getJ1() != null ? lotteryNumberInner
									.getJ1() : amountArray[i]);
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ1() != null ? lotteryNumberInner
											.getZ1() : "");
							break;
						case 1:
							lotteryNumberAward
							.setAmount(lotteryNumberInner.getJ2() != null ? lotteryNumberInner
									.getJ2() : amountArray[i]);
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ2() != null ? lotteryNumberInner
											.getZ2() : "");
							break;
						case 2:
							lotteryNumberAward
							.setAmount(lotteryNumberInner.getJ3() != null ? lotteryNumberInner
									.getJ3() : amountArray[i]);
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ3() != null ? lotteryNumberInner
											.getZ3() : "");
							break;
						case 3:
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ4() != null ? lotteryNumberInner
											.getZ4() : "");
							break;
						case 4:
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ5() != null ? lotteryNumberInner
											.getZ5() : "");
							break;
						case 5:
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ6() != null ? lotteryNumberInner
											.getZ6() : "");
							break;
						case 6:
							lotteryNumberAward
									.setNumber(lotteryNumberInner.getZ7() != null ? lotteryNumberInner
											.getZ7() : "");
							break;
						default:
							break;
						}

						lotteryNumbeAwardList.add(lotteryNumberAward);
					}
					// Total sales prefers xs, then touzhu, then an empty string. The value is
					// stored on the draw so setTotalSale can read it from currentLotteryNumber.
					currentLotteryNumber
							.setXs(lotteryNumberInner.getXs() != null ? lotteryNumberInner
									.getXs()
									: (lotteryNumberInner.getTouzhu() != null ? lotteryNumberInner
											.getTouzhu() : ""));
					// The summary and sales are redrawn only after currentLotteryNumber has been
					// replaced, so they show the newly loaded issue.
					setTotalSale();
					setSummary();
					lotteryNumberAwardAdapter.setData(lotteryNumbeAwardList,
							true);
					// The footer is shown only when buchong has non-blank text, which also clears
					// the previous draw's text from view.
					if (StringUtils.isBlank(lotteryNumberInner.getBuchong())) {
						footerView.setVisibility(View.GONE);
					} else {
						footerView.setVisibility(View.VISIBLE);
						descTextView.setText(lotteryNumberInner.getBuchong() != null ? lotteryNumberInner
								.getBuchong() : "");
					}
				} else {
					Utils.Toast(this, lotteryNumberInner.getMessage());
				}
			} catch (JsonSyntaxException e) {
				// Parse errors are logged and shown as a network problem, and the screen keeps
				// showing the previous draw.
				Log.d("LotteryNumberListActivity,failed when parse json: "
						+ json + ",", e.getMessage());
				ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			}
		}
	}

	/**
	 * Previous and next use the issue links of the currently loaded draw. A blank link produces a
	 * toast instead of a request.
	 */
	public void onButtonClick(View v) {
		if (v.getId() == R.id.bt_pre) {
			if (StringUtils.isBlank(currentLotteryNumber.getLastIssue())) {
				Utils.Toast(this, "没有上一期啦");
			} else {
				getLotteryDetail(currentLotteryNumber.getLastIssue());// 发送上一期彩料详情请求
			}
		} else if (v.getId() == R.id.bt_next) {
			if (StringUtils.isBlank(currentLotteryNumber.getNextIssue())) {
				Utils.Toast(this, "已经是最新一期啦");
			} else {
				getLotteryDetail(currentLotteryNumber.getNextIssue());// 发送下一期彩料详情请求
			}
		} else if (v.getId() == R.id.bt_search) {
			search();
		}
	}

	private void search() {
		super.hideKeyboard();
		String issue = searchEditText.getText().toString().trim();
		// Only a trimmed issue of exactly 7 characters, such as "1234567", is accepted. The check
		// is on length alone, not on digits.
		if (StringUtils.isBlank(issue) || issue.length() != 7) {
			Utils.Toast(this, "请输入正确的期号");
			return;
		}
		getLotteryDetail(issue);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search IME action runs a search. Every action returns true, so the editor event
		// is always treated as handled.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH: {
			search();
			break;
		}
		}
		return true;
	}
}
