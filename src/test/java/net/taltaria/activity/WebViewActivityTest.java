/*
 * Drives the forum's web-view home screen under Robolectric against a TestServer that answers by
 * URL part. It answers the version check, login, device log, device registration and an .apk
 * download, and gives 404 for anything else. The server function reads the version and device
 * fields on each request, so a test can change a reply between starts. start builds the activity
 * and keeps its inner LiveWebView. Tests then call the WebViewClient directly, dispatch keys and
 * touches, or click views, and wait on the looper where network replies arrive.
 */
package net.taltaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.taltaria.TestServer;
import net.taltaria.bbs.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberListActivity;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.LiveWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Forum base. Pages the screen loads itself get PARAMS appended, while URLs the test loads
	 * with loadUrl do not, which is how the asserts tell the two apart.
	 */
	private static final String FORUM = "http://h5.forum.example/";
	private static final String PARAMS = "?src=app&ver=2&os=android";

	/**
	 * The default reply names version 1, the same version the forced-update dialog title shows as
	 * current, so no update is offered.
	 */
	private String version = "{\"status\":\"1\",\"version\":\"1\",\"force\":\"1\"}";
	/**
	 * Status "0" means the device was not accepted, so the app posts it again on later starts.
	 */
	private String device = "{\"status\":\"0\"}";
	private TestServer server;
	private WebViewActivity activity;
	private LiveWebView web;

	@Before
	public void setUp() throws Exception {
		// Cases are checked in order. devicelog gets an empty 200 reply, and any URL ending in
		// .apk gets the body "APK".
		server = new TestServer((url, body) -> url.contains("Software/version") ? version
				: url.contains("User/login") ? "{\"status\":\"1\",\"user\":{\"uid\":\"1\",\"username\":\"caimin\",\"password\":\"h\"}}"
				: url.contains("User/devicelog") ? ""
				: url.contains("Device/add") ? device : url.endsWith(".apk") ? "APK" : null);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void start() {
		activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The pull-to-refresh wrapper's refreshable view is the web view whose loads and client
		// the tests inspect.
		web = ((PullToRefreshWebView) activity.findViewById(R.id.webview)).getRefreshableView();
	}

	/** Starts the screen and lets its requests be answered. */
	private void startAndSettle() throws InterruptedException {
		// Counts version requests first, so the wait ends only on the request this start makes.
		// The sleep and the idle that follow let its reply, and any dialog it opens, be handled.
		long before = count("Software/version");
		start();
		TestServer.waitFor(() -> count("Software/version") > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long count(String part) {
		// Counts across every start in the test, since the server keeps all URLs.
		return server.urls.stream().filter(u -> u.contains(part)).count();
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	/** Follows a link; what it started, or null. */
	private Intent follow(String url) {
		// The client's return value is ignored here. getNextStartedActivity takes the intent off
		// the queue, so each call sees only what this link started.
		client().shouldOverrideUrlLoading(web, url);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startLoadsHomeFollowsTitleAndReloadsAfterErrorOrPull() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the start shows the error view and hides the progress bar, though
		// the home URL is still loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		View error = activity.findViewById(R.id.ll_detail_loading);
		assertEquals(FORUM + PARAMS, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_progress).getVisibility());

		// Network restored. Clicking the error view reloads the current page with PARAMS added,
		// e.g. t/5 becomes t/5?src=app&ver=2&os=android, and shows the web view again.
		shadowOf(cm).setActiveNetworkInfo(network);
		web.loadUrl(FORUM + "t/5");
		error.performClick();
		assertEquals(FORUM + "t/5" + PARAMS, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// A finished page copies the web view's title into the title bar.
		client().onPageFinished(web, FORUM + "t/5");
		assertEquals(web.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// Load error code -2 brings the error view back.
		client().onReceivedError(web, -2, "offline", FORUM);
		assertEquals(View.VISIBLE, error.getVisibility());

		web.loadUrl(FORUM + "t/7");
		// Holds the refresh's AsyncTask work until runAll. The test can then see that no load came
		// from the worker thread before the main looper runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		View pull = activity.findViewById(R.id.webview);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then move and up at y 300: a 290 px downward drag that triggers the
		// pull-to-refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		background.runAll();
		assertEquals(FORUM + "t/7", shadowOf(web).getLastLoadedUrl()); // not from the refresh's worker thread
		// The reload arrives through the looper as the current page with PARAMS, with the error
		// view hidden.
		TestServer.waitFor(() -> (FORUM + "t/7" + PARAMS).equals(shadowOf(web).getLastLoadedUrl())
				&& error.getVisibility() == View.GONE);
	}

	@Test
	public void linksGoToSystemIntentsPreviewClipboardAndShare() {
		start();
		// tel: links go to the dialer.
		assertEquals(Intent.ACTION_DIAL, follow("tel:4000000000").getAction());
		assertEquals("mailto:bbs@forum.example", follow("mailto:bbs@forum.example").getDataString());
		// The forum's contact?action=qq link opens an outside page on crm2.qq.com.
		assertEquals("crm2.qq.com", follow(FORUM + "contact?action=qq").getData().getHost());
		// Links to other hosts leave the app with the URL unchanged.
		assertEquals("http://www.other.example/a", follow("http://www.other.example/a").getDataString());
		// Forum links return true and load in place with PARAMS, starting nothing.
		assertTrue(client().shouldOverrideUrlLoading(web, FORUM + "t/1"));
		assertEquals(FORUM + "t/1" + PARAMS, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Image links open the photo viewer with that URL as the first image.
		Intent preview = follow("http://img.forum.example/a.jpg?click=1");
		assertEquals("http://img.forum.example/a.jpg?click=1",
				preview.getStringArrayListExtra(PhotoViewActivity.KEY_IMAGE_ARRAY).get(0));

		follow("lc://clipboard?content=8888");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("8888", clip.getPrimaryClip().getItemAt(0).getText().toString());

		Intent send = follow("lc://share?title=%E6%A0%87%E9%A2%98&content=C&image=http%3A%2F%2Fimg.forum.example%2Fb.png"
				+ "&url=http%3A%2F%2Fh5.forum.example%2Ft%2F9").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("C " + FORUM + "t/9", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://img.forum.example/b.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		web.loadUrl(FORUM + "t/3");
		// Sharing the current page by its #share link works differently. It uses the app name as
		// subject, and "乐彩论坛, title url" as text, with share=app put before the fragment
		// (t/3#share becomes t/3?share=app#share). The app icon is the stream, and the page is
		// reloaded once.
		send = follow(FORUM + "t/3#share").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("乐彩论坛", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("乐彩论坛, " + web.getTitle() + " " + FORUM + "t/3?share=app#share",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("android.resource://net.taltaria.bbs/" + R.drawable.icon,
				send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndInstallsTheDownload() throws Exception {
		// A newer version with force "1" and a download URL the server answers with "APK".
		version = "{\"status\":\"1\",\"version\":\"2\",\"force\":\"1\",\"description\":\"新版说明\","
				+ "\"downloadurl\":\"http://download.forum.example/bbs-2.apk\"}";
		start();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版说明", shadowOf(dialog).getMessage().toString());
		// The title shows the current and the offered versions.
		assertTrue(shadowOf(dialog).getTitle().toString().contains("(1-->2)"));
		// A forced update cannot be cancelled and has no negative button.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Peeks, so the wait leaves the intent for the next line to take.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which holds the server's bytes.
		assertEquals("APK", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void updateAsksOnlyForANewerVersionNotMarkedZero() throws Exception {
		// First force "0" with a newer version, then an equal version with force "2": neither
		// start shows a dialog.
		version = "{\"status\":\"1\",\"version\":\"2\",\"force\":\"0\"}";
		startAndSettle();
		version = "{\"status\":\"1\",\"version\":\"1\",\"force\":\"2\"}";
		startAndSettle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A newer version with force "2" gives an optional dialog, which is cancelable and has a
		// visible negative button.
		version = "{\"status\":\"1\",\"version\":\"3\",\"force\":\"2\"}";
		startAndSettle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void deviceIsPostedUntilAcceptedThenNeverAgain() throws Exception {
		// The stored push id is sent as key in the device post.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "jpush_id", "J1");
		start();
		TestServer.waitFor(() -> count("Device/add") == 1);
		String body = server.bodies.stream().filter(b -> b.contains("device_id=")).findFirst().get();
		// The body is already decoded, so the Chinese app name matches as text.
		assertTrue(body, body.contains("app_name=乐彩论坛") && body.contains("device_os=android") && body.contains("key=J1"));

		// Once the server accepts, the app stores uploaded_device. The third start then posts
		// nothing, leaving two posts in all.
		device = "{\"status\":\"1\"}";
		start();
		TestServer.waitFor(() -> PreferencesUtils.getBoolean(activity, "uploaded_device"));
		startAndSettle();
		assertEquals(2, count("Device/add"));
	}

	@Test
	public void backGoesBackInThePageThenAsksBeforeLeavingHome() {
		start();
		// With back history on a non-home page, back runs the page's own back() script instead of
		// leaving.
		shadowOf(web).setCanGoBack(true);
		web.loadUrl(FORUM + "t/1");
		pressBack();
		assertEquals("javascript:back()", shadowOf(web).getLastLoadedUrl());

		// On the home URL, the first back shows a toast and only a second press finishes the
		// activity.
		web.loadUrl(FORUM + PARAMS);
		pressBack();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	private void pressBack() {
		// Both halves of the key press are sent, as a real press would send them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void moreButtonOpensSettingsWhichLogsInAndOutAndOpensTheDraws() {
		start();
		activity.findViewById(R.id.ib_more).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// The settings activity is built from the started intent, since Robolectric does not
		// launch it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		TextView account = settings.findViewById(R.id.tv_account);
		account.performClick();
		// A cancelled login shows 登录失败 and leaves the label as 登录.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", account.getText().toString());

		account.performClick();
		Intent loginIntent = shadowOf(settings).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.et_login)).setText("caimin");
		((EditText) login.findViewById(R.id.et_password)).setText("caimin123");
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.et_password));
		login.findViewById(R.id.bt_login).performClick();
		// The login posts to User/login, which answers with user caimin, and the screen finishes
		// once the reply arrives.
		TestServer.waitFor(login::isFinishing);
		// The login's result is handed back to settings by hand, which then shows the user's name.
		shadowOf(settings).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("caimin", account.getText().toString());
		// Clicking while logged in logs out: the label returns to 登录 and no user is stored.
		account.performClick();
		assertEquals("登录", account.getText().toString());
		assertNull(LoginRegisterUtils.getUser(settings));

		// The draws entry opens the lottery number list, and the back button finishes settings.
		settings.findViewById(R.id.tv_lottery).performClick();
		assertEquals(LotteryNumberListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.bt_back).performClick();
		assertTrue(settings.isFinishing());
	}
}
