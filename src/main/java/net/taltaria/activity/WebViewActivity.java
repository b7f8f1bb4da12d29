/*
 * Hosts the forum inside a pull-to-refresh web view and turns special links from the page into
 * native actions. onCreate wires the web and chrome clients, loads the default URL through reload,
 * then posts a version check and, until the device has been recorded, a device upload. Both
 * replies arrive at the shared requestReceiver, which tells them apart by the action code passed
 * to httpPost (2 or 10). Forum loads go through addParameters and reloadByURL so the page receives
 * the src, ver and os values. The back key first steps back inside the page, and leaves the app
 * only on a second press within two seconds.
 */
package net.taltaria.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.taltaria.bbs.R;
import net.taltaria.common.BBSUtil;
import net.taltaria.common.ServerAPI;
import net.taltaria.lottery.download.DownloadManager;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.type.SoftwareUpdate;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.util.Util;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.model.BaseModel;
import net.taltaria.model.SoftwareVersion;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = WebViewActivity.class.getSimpleName();
	private TextView titleTV;
	private String title;
	private LiveWebView viewContentWebView;
	private PullToRefreshWebView pullToRefreshWebView;
	private ImageButton backButton;
	public int index;

	/**
	 * Window in milliseconds during which a second back press exits; see backPressed.
	 */
	private static final int min_exit_back_key_confirm = 2000;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always counts as outside the window.
	 */
	private long lastPressedBackTime;
	private LinearLayout ll_detail_loading;
	private ProgressWheel progressWheel;
	private RelativeLayout rl_progress;
	
	/**
	 * Set only at construction; the chrome client clears it after the first page reaches 100
	 * percent, so clearHistory runs once.
	 */
	private boolean resetHistory = true;
	
	// 分享设置
	private UMSocialService mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setTextColor(getResources().getColor(R.color.white));
		progressWheel.setRimColor(getResources().getColor(R.color.white));
		
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		// The same orientation check is repeated in onConfigurationChanged so the splash
		// background matches the screen after a rotation.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 横屏
			rl_progress.setBackgroundDrawable(getResources().getDrawable(R.drawable.start_bg_land));
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	// 竖屏
			rl_progress.setBackgroundDrawable(getResources().getDrawable(R.drawable.start_bg));
		}
		
		// TITLE BAR
		titleTV = (TextView) findViewById(R.id.tv_title);
		titleTV.setText("乐彩论坛");

		ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
		ll_detail_loading.setOnClickListener(this);
		
		ImageButton ib_right = (ImageButton) findViewById(R.id.ib_more);
		ib_right.setOnClickListener(this);

		// viewContent
		final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);

		// pull to refresh target
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		// A pull gesture runs GetDataTask, which reloads the current URL and then ends the refresh
		// animation.
		pullToRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>() {

					public void onRefresh(
							PullToRefreshBase<LiveWebView> refreshView) {
						new GetDataTask().execute();
					}
				});

		// real content
		viewContentWebView = pullToRefreshWebView.getRefreshableView();
		viewContentWebView.setBackgroundColor(getResources().getColor(
				R.color.white));
		
		viewContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The parent callback receives the URL with the app parameters appended rather
				// than the raw one.
				super.onPageStarted(view,
						addParameters(url), favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The splash overlay and spinner are hidden on either a finished page or an error,
				// so whichever comes first removes them.
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);
				
				// Re-evaluates zoom for the new URL; see checkBackButton.
				checkBackButton();

				// 刷新title
				titleTV.setText(view.getTitle());
			}

			/**
			 * error
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The web view is hidden and the retry layout shown; tapping that layout reloads
				// the current URL through onClick.
				viewContentWebView.setVisibility(View.INVISIBLE);
				ll_detail_loading.setVisibility(View.VISIBLE);
				
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);

				checkBackButton();
				Utils.Toast(WebViewActivity.this, "网页加载失败，请检查您的网络");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this method handled the URL; only the forum branch can set
				// it to false, letting the web view load the URL itself.
				boolean ret = true;
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
				else if (url.endsWith("click=1")) {
					openPhoneBrowser(url);
				} else if (url.endsWith("action=qq")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri
							.parse("http://crm2.qq.com/page/portalpage/wpa.php?uin=4000000000&aty=0&a=0&curl=&ty=1");
					intent.setData(content_url);
					startActivity(intent);
				} else if (url.endsWith("#share")) {
					// The share marker gets a share=app parameter placed before the fragment,
					// choosing '&' or '?' by whether a query exists; for example page?id=5#share
					// becomes page?id=5&share=app#share, while page#share becomes
					// page?share=app#share.
					String shareUrl = null; 
					if(url.indexOf("?") > -1) {
						shareUrl = url.replaceAll("#share", "&share=app" + "#share");
					} else {
						shareUrl = url.replaceAll("#share", "?share=app" + "#share");
					}
					
					share(shareUrl);
					// Reloads the current page after the share panel is opened.
					viewContentWebView.reload();
				} else if (url.startsWith("lc://share")) {
					share(url);
				} else if (url.startsWith("lc://clipboard")) {
					clipboard(url);
				} else if (isForumUrl(url)) {
					ret = !url.equals(addParameters(url));
					if (ret) {
						reloadByURL(url);
					}
				} else {
					// pages outside the forum open in the system browser
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
				return ret;
			}
		});

		viewContentWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				viewContentProgress.setProgress(progress);
				viewContentProgress
						.setVisibility(progress == 100 ? View.INVISIBLE
								: View.VISIBLE);
				// At 100 percent the thin progress bar is hidden and the splash overlay removed,
				// in case onPageFinished has not yet run.
				if(progress == 100) {
					progressWheel.stopSpinning();
					rl_progress.setVisibility(View.GONE);
				}
				
				// Clears history after the first complete load so the start page is not a back
				// target.
				if(progress == 100 && resetHistory) {
					viewContentWebView.clearHistory();
					resetHistory = false;
				}
				
				viewContentWebView.getUrl();
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

		});
		// Zoom is enabled here, but checkBackButton resets it after every finished or failed page
		// according to the URL.
		viewContentWebView.getSettings().setJavaScriptEnabled(true);
		viewContentWebView.getSettings().setUseWideViewPort(true);
		viewContentWebView.getSettings().setLoadWithOverviewMode(true);
		viewContentWebView.getSettings().setBuiltInZoomControls(true);
		reload();
		getSoftwareVersion();
		
		// The flag is set only by the device reply in requestReceiver, so the upload is retried on
		// each launch until the server reports success.
		if(!PreferencesUtils.getBoolean(this, "uploaded_device")) {
			postDevice();
		}
	}
	
	private void postDevice() {
		// Builds the device record and posts it with action code 10, which requestReceiver uses to
		// route the reply.
		final String url = ServerAPI.postDeviceUrl();
		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("app_name", BBSUtil
				.getAppName(WebViewActivity.this)));
		nvp.add(new BasicNameValuePair("device_id", Utils
				.getDeviceID(WebViewActivity.this)));
		nvp.add(new BasicNameValuePair("device_os", "android"));
		final String key = PreferencesUtils.getString(WebViewActivity.this, "jpush_id");
		// The push key is sent only when a non-empty value has been stored.
		if(key != null && key.length() > 0) {
			nvp.add(new BasicNameValuePair("key", key));
		}
		conn.httpPost(url,
				10, nvp, requestReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 横屏
			rl_progress.setBackgroundDrawable(getResources().getDrawable(R.drawable.start_bg_land));
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {	// 竖屏
			rl_progress.setBackgroundDrawable(getResources().getDrawable(R.drawable.start_bg));
		}
	}
	
	private void clipboard(String url) {
		Map<String, String> parameters = Utils.getUrlParametersMap(url);
		if(parameters.containsKey("content")) {
			String content = parameters.get("content");
			ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("乐彩论坛", content);
			clipBoard.setPrimaryClip(clipData);
			ToastUtils.toast(this, "已经复制到剪贴板", 2, 2);
		}
	}


	private void share(String shareURL) {
		String title = null;
		String content = null;
		String image = null;
		String url = null;
		if(shareURL.startsWith("lc://share")) {
			Map<String, String> parameters = Utils.getUrlParametersMap(shareURL);
			title = parameters.get("title");
			content = parameters.get("content");
			image = parameters.get("image");
			url = parameters.get("url");
		} else {
			title = getResources().getString(R.string.app_name);			
			content = getResources().getString(R.string.app_name) + ", " + viewContentWebView.getTitle();
			url = shareURL;
		}
		
		// Missing values fall back to the app name for the title and to empty strings for content
		// and URL; image may stay null and then the app icon is used below.
		if(title == null) {
			title = getResources().getString(R.string.app_name);
		}
		if(content == null) {
			content = "";
		}
		if(url == null) {
			url = "";
		}
		// Only non-blank values are decoded, and any decoding exception is printed while the
		// values decoded before it are kept.
		try {
			if(!StringUtils.isBlank(title)) {
				title = URLDecoder.decode(title);
			}
			if(!StringUtils.isBlank(content)) {
				content = URLDecoder.decode(content);
			}
			if(!StringUtils.isBlank(image)) {
				image = URLDecoder.decode(image);
			}
			if(!StringUtils.isBlank(url)) {
				url = URLDecoder.decode(url);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		String appID = BBSUtil.getWeixinAppid(WebViewActivity.this);
		String appSecret = BBSUtil.getWeixinAppSecret(WebViewActivity.this);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(WebViewActivity.this, appID, appSecret);
		wxHandler.setTargetUrl(url);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(WebViewActivity.this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.setTargetUrl(url);
		wxCircleHandler.addToSocialSDK();

		// 添加QQ,QZONE平台
		appID = BBSUtil.getQQAppid(WebViewActivity.this);
		appSecret = BBSUtil.getQQAppSecret(WebViewActivity.this);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(WebViewActivity.this, appID, appSecret);
		qqSsoHandler.setTargetUrl(url);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(WebViewActivity.this, appID, appSecret);
		qZoneSsoHandler.setTargetUrl(url);
		qZoneSsoHandler.addToSocialSDK();

		// add title
		mController = UMServiceFactory.getUMSocialService(CommonUtil
				.getPackname(WebViewActivity.this));
		mController.setEntityName(title);

		// add content
		mController.setShareContent(content);

		// add image
		if (StringUtils.isBlank(image)) {
			mController.setShareMedia(new UMImage(WebViewActivity.this,
					R.drawable.icon));
		} else {
			mController.setShareMedia(new UMImage(WebViewActivity.this, image));
		}

		// sina SSO
		SinaSsoHandler sinaHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaHandler);

		// 腾讯微博SSO
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// Several platforms are removed from the panel and the remaining four are placed in a
		// fixed order.
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ);

		mController.openShare(WebViewActivity.this, false);
	}

	/**
	 * True only for http URLs whose host matches the forum host, compared without case; https or
	 * other hosts fall to the external-browser branch.
	 */
	private boolean isForumUrl(String url) {
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "h5.forum.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Passes the single URL as a one-item list and opens the photo viewer at position 0.
	 */
	private void openPhoneBrowser(String url) {
		ArrayList<String> imgsUrl = new ArrayList<String>();
		imgsUrl.add(url);
		PhotoViewActivity.start(this, imgsUrl, 0);
	}

	private void setBackButtonVisible(boolean visible) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int action, String rawResponses) {
			// Action 2 is the version check posted by getSoftwareVersion; 10200 is the only result
			// code handled.
			if (action == 2) {
				if (rawResponses != null && rawResponses.length() > 0) {
					if (resultCode == 10200) {
						try {
							Gson gson = new GsonBuilder()
					        .excludeFieldsWithModifiers(
									Modifier.FINAL, Modifier.TRANSIENT,
									Modifier.STATIC).create();
							// Fields that are final, transient or static are excluded by the Gson
							// builder when parsing the reply.
							SoftwareVersion version = gson.fromJson(rawResponses, SoftwareVersion.class);
							
							if(version.isSuccess()) {
								DownloadManager mngr = new DownloadManager(
										WebViewActivity.this, "1".equals(version.getForce()));
								int currentVersion = Util
										.getCurrentVersionCode(WebViewActivity.this);

								SoftwareUpdate update = new SoftwareUpdate();
								update.setAndroid_version(version.getVersion());
								update.setAndroid_force(version.getForce());
								// The display name shows the installed and offered version codes,
								// e.g. installed 12 and offered 15 give (12-->15).
								update.setAndroid_softname("(" + currentVersion + "-->" + version.getVersion() + ")");
								update.setAndroid_updata_description(version.getDescription());
								update.setAndroid_download_url(version.getDownloadurl());
								
								// The download is offered only when force is not "0" and the
								// offered version is higher; with force "1", version "15" and
								// current 12 it runs, while force "0" skips it. A non-numeric
								// version throws NumberFormatException, which is caught below.
								if(!version.getForce().equals("0") && Integer.parseInt(version.getVersion()) > currentVersion) {
									mngr.checkDownload(update, WebViewActivity.this);
								}
							}
						} catch (JsonSyntaxException e) {
							Log.d("WebViewActivity", e.getMessage());
						} catch (NumberFormatException e) {
							Log.d("WebViewActivity", e.getMessage());
						}
				}
				}
			} else if (action == 10) {
				if (resultCode == 10200) {
					if (rawResponses != null && rawResponses.length() > 0) {
						try {
							Gson gson = new GsonBuilder()
									.excludeFieldsWithModifiers(
											Modifier.FINAL, Modifier.TRANSIENT,
											Modifier.STATIC).create();
							BaseModel baseModel = gson.fromJson(rawResponses,
									BaseModel.class);
							if (baseModel.isSuccess()) {
								PreferencesUtils.putBoolean(
										WebViewActivity.this,
										"uploaded_device", true);
							}
						} catch (JsonSyntaxException e) {
							Log.d("SplashActivity", e.getMessage());
						}
					}
				}
			}
		}
	};
	

	/**
	 * Posts the app name, platform and the UMENG_CHANNEL meta value with action code 2 so the
	 * reply reaches the version branch of requestReceiver.
	 */
	private void getSoftwareVersion() {
		final String url = ServerAPI.postSoftwareVersionUrl();
		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("app_name", BBSUtil
				.getAppName(WebViewActivity.this)));
		nvp.add(new BasicNameValuePair("type", "android"));
		nvp.add(new BasicNameValuePair("channel", Utils.getMetaValue(
						WebViewActivity.this, "UMENG_CHANNEL")));
		conn.httpPost(url,
				2,
				nvp, requestReceiver);
		
	}

	/**
	 * Appends the app parameters once: page?id=5 becomes page?id=5&src=app&ver=2&os=android, page
	 * becomes page?src=app&ver=2&os=android, and a URL already ending with the parameters is
	 * returned unchanged; null gives an empty string.
	 */
	private String addParameters(String url) {
		if (url == null) {
			return "";
		}
		
		if(url.indexOf("?") > -1 && !url.endsWith("src=app&ver=2&os=android")) {
			url += "&src=app&ver=2&os=android";
		}else if(!url.endsWith("src=app&ver=2&os=android")) {
			url += "?src=app&ver=2&os=android";
		}

		return url;
	}

	/**
	 * Loads the default forum URL and updates the error layout from network state; an empty
	 * default URL leaves the view untouched.
	 */
	public void reload() {
		final String url = BBSUtil.getDefaultURL(WebViewActivity.this);
		if (!TextUtils.isEmpty(url)) {
			reloadByURL(url);
			updateUIAfterLoad();
		}
	}

	/**
	 * The same three values are sent both in the query string and as extra HTTP headers through
	 * loadUrl.
	 */
	private void reloadByURL(final String url) {
				String urlWithParameters = addParameters(url);
				Map<String, String> parameterMap = new HashMap<String, String>();
				parameterMap.put("src", "app");
				parameterMap.put("ver", "2");
				parameterMap.put("os", "android");
				viewContentWebView.loadUrl(urlWithParameters, parameterMap);
	}

	/**
	 * Chooses between the web view and the retry layout from connectivity alone; when offline the
	 * splash overlay is also removed.
	 */
	private void updateUIAfterLoad() {
		if (CommonUtil.isConnecting(this) == false) {
			viewContentWebView.setVisibility(View.INVISIBLE);
			ll_detail_loading.setVisibility(View.VISIBLE);
			
			progressWheel.stopSpinning();
			rl_progress.setVisibility(View.GONE);
		} else {
			ll_detail_loading.setVisibility(View.GONE);
			viewContentWebView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// With index 0 the key goes to the superclass; any other value uses backPressed
			// directly.
			if (index == 0) {
				ret = super.onKeyDown(keyCode, event);
			} else {

				ret = backPressed();
			}

		}

		return ret;
	}
	
	/**
	 * Returns false while stepping back inside the page and true when the press was used for the
	 * exit check.
	 */
	protected boolean backPressed() {
		// Back navigation is delegated to the page's own back() script function, unless the view
		// has no history or is already on the home page.
		if (viewContentWebView.canGoBack()
				&& !BBSUtil.isWebHome(viewContentWebView.getUrl(),
						this)) {
			viewContentWebView.loadUrl("javascript:back()");
			return false;
		} else {
			long currentPressedBackTime = System.currentTimeMillis();

			// Two presses within the window exit; e.g. presses at 10000 and 11500 ms differ by
			// 1500, so the second exits, while a press 2500 ms later only shows the hint again and
			// restarts the window.
			if (currentPressedBackTime - lastPressedBackTime > min_exit_back_key_confirm) {
				lastPressedBackTime = currentPressedBackTime;
				Utils.Toast(this, R.string.back_again_and_exit_app);
			} else {
				super.onBackPressed();
			}
			return true;
		}

	}

	@Override
	public void onBackPressed() {
		backPressed();
	}

	private void checkBackButton() {
		if (viewContentWebView.canGoBack()) {
			setBackButtonVisible(true);
		} else {
			setBackButtonVisible(false);
		}
		// Zoom is turned on only for URLs ending in .png or .jpg, compared in lower case, so an
		// image URL ending in .JPG also gets zoom.
		if (viewContentWebView.getUrl() != null &&
				( viewContentWebView.getUrl().toLowerCase(Locale.CHINA).endsWith(".png") || viewContentWebView.getUrl().toLowerCase(Locale.CHINA).endsWith(".jpg") ) ) {
			// 对图像使用缩放
			viewContentWebView.getSettings().setBuiltInZoomControls(true);
		} else {
			viewContentWebView.getSettings().setBuiltInZoomControls(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.ib_more) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.ll_detail_loading) {
			// The retry layout reloads whatever URL the web view currently holds.
			reloadByURL(viewContentWebView.getUrl());
			updateUIAfterLoad();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The result array is unused: doInBackground always returns null and onPostExecute only
	 * refreshes the layout.
	 */
	class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {

			// Runs on the main thread after the posted reload has been queued, then ends the
			// pull-to-refresh animation.
			updateUIAfterLoad();
			
			// Call onRefreshComplete when the page has been refreshed.
			pullToRefreshWebView.onRefreshComplete();

			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// the web view is only touched on the main thread
			runOnUiThread(new Runnable() {
				public void run() {
					String url = viewContentWebView.getUrl();
					reloadByURL(url);
				}
			});
			return null;
		}
	}
}
