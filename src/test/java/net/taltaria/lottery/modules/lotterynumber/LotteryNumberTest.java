/*
 * Robolectric tests drive the lottery-number screens against a TestServer: the latest-draws list,
 * its reminder dialog and banner, draw history, draw detail and push settings. The server's answer
 * lambda gets each request's url and body, and the tests read back the urls it saw. Answers passed
 * through held() wait on the shared gate latch, so a test can first check what the screen shows
 * from cached preferences and then count the latch down to release the answers. Preferences must
 * be seeded before an activity is built. The helpers below locate rows, read texts, advance the
 * main looper and fake pull gestures.
 */
package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import net.taltaria.TestServer;
import net.taltaria.common.R;
import net.taltaria.lottery.modules.lotterynumber.activity.*;
import net.taltaria.lottery.modules.lotterynumber.model.LotteryNumber;
import net.taltaria.lottery.pulltorefresh.library.PullToRefreshListView;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberTest {

    /**
     * Preference key for the push-reminder dialog's answer; pushReminder shows the buttons store
     * "set", "no" or "later", and an empty value makes the dialog appear when the list screen
     * opens.
     */
    private static final String REMIND = "preference_lottery_number_push_setting_remind";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh test instance per test, so each test gets its own latch; after the
     * single countDown every held() call returns at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    /**
     * Overrides bannerClick without calling super, so a banner tap only records its item and the
     * activity's own handling never runs.
     */
    public static class BannerSpy extends LotteryNumberListActivity {
        LotteryNumber clicked;

        @Override
        public void bannerClick(LotteryNumber lotteryNumber) {
            clicked = lotteryNumber;
        }
    }

    @Before
    public void noReminder() {
        // With "no" stored the list screen opens without the reminder dialog, as pushReminder's
        // second round confirms, so the other tests see no dialog.
        PreferencesUtils.putString(app, REMIND, "no");
    }

    private static String json(String s) {
        // Lets JSON be written with single quotes inside Java literals, e.g. {lotid:'ssq'} becomes
        // {lotid:"ssq"}; every apostrophe is replaced, so values cannot contain one.
        return s.replace('\'', '"');
    }

    /** Answers once the test opens the gate, so what the screen shows before can be seen. */
    private String held(String answer) {
        try {
            gate.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return answer;
    }

    private static ListView list(Activity a) {
        // The pull-to-refresh wrapper holds the real ListView; its adapter supplies the rows the
        // tests inspect.
        return ((PullToRefreshListView) a.findViewById(R.id.listView_awardDetail)).getRefreshableView();
    }

    private static View row(ListView list, int position) {
        // Renders the row from the adapter with no convertView, so it reads what the adapter
        // produces for that position whether or not the row is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int... ids) {
        String s = "";
        // Joins the texts of the given views with single spaces, e.g. ids tv_awards, tv_number,
        // tv_amount give "一等奖 2 500万"; with no ids the result is "".
        for (int id : ids) s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
        return s;
    }

    private static void idle(long ms) {
        // Runs main-looper work that falls due within ms of fake time, moving the clock forward;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The click may post work to the main looper, so it is flushed before the caller checks
        // the screen.
        idle(0);
    }

    /** Scrolls the list to its start or end, then pulls it down or up there. */
    private static void pull(Activity a, boolean down) {
        ListView list = list(a);
        // A pull takes effect only at an edge of the list, so the list is moved to its first item
        // for a pull down and to its last for a pull up.
        list.setSelection(down ? 0 : list.getCount() - 1);
        idle(0);
        View v = a.findViewById(R.id.listView_awardDetail);
        // A pull down drags y from 100 to 400 (300 px); a pull up drags from 400 to 50 (350 px);
        // the final UP repeats the last y.
        float[] ys = down ? new float[] {100, 160, 400, 400} : new float[] {400, 340, 50, 50};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
    }

    private static long count(TestServer server, String part) {
        // server.urls holds every request url in arrival order; the count includes every url that
        // contains part anywhere.
        return server.urls.stream().filter(u -> u.contains(part)).count();
    }

    @Test
    public void latestDraws() throws Exception {
        // The cached one-draw list is what the screen shows before the server answers, checked
        // through its issue "2015099期".
        PreferencesUtils.putString(app, "preference_lottery_number", json("[{lotid:'ssq',issue:'2015099',kjnum:'01,02'}]"));
        // Five draws come back but the list settles at four rows: the sjh entry's issue tail and
        // number appear in row 3 as "303期试机号：456". Pools are written in 亿 or 万 units, e.g.
        // 123456789 shows as 1亿元, 50000 as 5万元, and 999 stays 999元.
        String draws = json("[{lotid:'sjh',issue:'2015303',kjnum:'456'},{lotid:'ssq',kjnum:'01 02,07',jiangchi:'123456789'},"
                + "{lotid:'dlt',kjnum:'01,02',jiangchi:'50000'},{lotid:'p3',kjnum:'123',jiangchi:'999'},{lotid:'3d',kjnum:'789'}]");
        // Only urls containing KJdata get the draws; every other request gets an empty list, and
        // all answers wait on the gate.
        try (TestServer server = new TestServer((url, body) -> held(url.contains("KJdata") ? draws : "[]"))) {
            Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            ListView list = list(a);
            // The gate is still closed, so row 0 still comes from the cached preference.
            assertEquals("2015099期", text(row(list, 0), R.id.tv_term_no));
            gate.countDown();
            TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
            assertEquals("奖池:1亿元", text(row(list, 0), R.id.tv_other));
            assertEquals("奖池:5万元", text(row(list, 1), R.id.tv_other));
            assertEquals("奖池:999元", text(row(list, 2), R.id.tv_other));
            assertEquals("303期试机号：456", text(row(list, 3), R.id.tv_other));
            // A pull down asks the server again, which brings the KJdata request count to two.
            pull(a, true);
            TestServer.waitFor(() -> count(server, "KJdata") == 2);
        }
    }

    @Test
    public void latestDrawsFailure() throws Exception {
        PreferencesUtils.putString(app, "preference_lottery_number", json("{status:'-1'}")); // not a list: asks the server
        // A null answer makes the request fail, which the screen reports with the network-problem
        // toast checked below.
        try (TestServer server = new TestServer((url, body) -> held(null))) {
            Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            // The loading wheel is the last child of the layout root; it stays visible while the
            // held request is pending.
            View wheel = root.getChildAt(root.getChildCount() - 1);
            assertEquals(View.VISIBLE, wheel.getVisibility());
            gate.countDown();
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(View.GONE, wheel.getVisibility());
            assertEquals("网络出现问题，请检查您的网络", ShadowToast.getTextOfLatestToast());
            pull(a, true);
            // The pull list's first child is its header, which shows the refreshing text while the
            // new request is pending and is cleared once that request has failed.
            TextView header = (TextView) ((ViewGroup) a.findViewById(R.id.listView_awardDetail)).getChildAt(0);
            assertEquals("正在刷新…", header.getText().toString());
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertEquals("", header.getText().toString());
        }
    }

    @Test
    public void pushReminder() throws Exception {
        // Buttons are paired by index with the stored answer: negative saves "set" and also starts
        // another activity, positive saves "no", neutral saves "later".
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] saved = {"set", "no", "later"};
        try (TestServer server = new TestServer((url, body) -> "[]")) {
            for (int i = 0; i < 3; i++) {
                // The answer is cleared each round so that the dialog appears again when the
                // screen is built.
                PreferencesUtils.putString(app, REMIND, "");
                Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(buttons[i]).performClick();
                idle(0);
                assertFalse(dialog.isShowing());
                assertEquals(saved[i], PreferencesUtils.getString(app, REMIND));
                assertEquals(i == 0, shadowOf(a).getNextStartedActivity() != null);
                // A second list screen shows a new dialog only when the answer was "later"; after
                // "set" or "no" the latest dialog stays the one just clicked.
                Robolectric.buildActivity(LotteryNumberListActivity.class).setup();
                assertEquals(i == 2, ShadowAlertDialog.getLatestAlertDialog() != dialog);
            }
            // Six list screens are built in the loop, and the test waits until twelve requests in
            // all have reached the server.
            TestServer.waitFor(() -> server.urls.size() == 12);
        }
    }

    @Test
    public void banner() throws Exception {
        // One cached banner gives one indicator dot before the server's answer is released.
        PreferencesUtils.putString(app, "preference_lottery_number_banner", json("[{pic:'http://img.example/0'}]"));
        String banners = json("[{pic:'http://img.example/a'},{pic:'http://img.example/b'},{pic:'http://img.example/c'}]");
        // Banners come back only for News/list requests whose body starts with "code="; every
        // other request gets an empty list.
        try (TestServer server = new TestServer((url, body) -> held(url.contains("News/list") && body.startsWith("code=") ? banners : "[]"))) {
            BannerSpy a = Robolectric.buildActivity(BannerSpy.class).setup().get();
            ViewGroup indic = a.findViewById(R.id.viewflowindic);
            AutoScrollViewPager pager = a.findViewById(R.id.view_pager);
            assertEquals(1, indic.getChildCount());
            gate.countDown();
            TestServer.waitFor(() -> indic.getChildCount() == 3);
            assertTrue(indic.getChildAt(0).isSelected());
            // Tapping the first page hands its banner item to bannerClick, which BannerSpy
            // records.
            pager.getChildAt(0).performClick();
            assertEquals("http://img.example/a", a.clicked.getPic());
            // After 3000 ms of fake time the pager has scrolled on by itself to item 1, and the
            // indicator follows it.
            idle(3000);
            assertEquals(1, pager.getCurrentItem());
            assertTrue(indic.getChildAt(1).isSelected() && !indic.getChildAt(0).isSelected());
            // With three banners, item 5 selects indicator 2, i.e. 5 mod 3.
            pager.setCurrentItem(5);
            assertTrue(indic.getChildAt(2).isSelected());
        }
    }

    @Test
    public void history() throws Exception {
        // A one-element array lets the lambda change the counter; only the first request for page
        // 2 fails, so a retry gets the rows.
        int[] page2 = {0};
        try (TestServer server = new TestServer((url, body) -> {
            if (url.contains("KJdata")) return json("[{lotid:'ssq',kjnum:'01,02'}]");
            // The page number is the url text after "list=", e.g. "...lotid=ssq&list=1" gives "1".
            String page = url.substring(url.indexOf("list=") + 5), rows = "";
            if (page.equals("2") && page2[0]++ == 0) return null;
            // Pages 1 and 2 have 20 rows and page 3 has 5. Each issue is the page number followed
            // by the row index, so page 1 row 2 has issue "12".
            for (int i = 0; i < (page.equals("3") ? 5 : 20); i++) rows += ",{issue:'" + page + i + "',riqi:'2015-08-30',kjnum:'1,2'}";
            return url.contains("lotList") ? json("[" + rows.substring(1) + "]") : "[]";
        })) {
            Activity home = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            TestServer.waitFor(() -> list(home).getAdapter().getCount() == 1);
            row(list(home), 0).performClick();
            // The history screen is started from the intent that tapping the home row produced.
            Activity a = Robolectric.buildActivity(LotteryNumberSingleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ListView list = list(a);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 20);
            pull(a, false); // page 2 fails, and the next pull asks for it again
            TestServer.waitFor(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
            // The retried page 2 brings the list to 40 rows; page 3 adds 5 more for 45.
            for (int size : new int[] {40, 45}) {
                pull(a, false);
                TestServer.waitFor(() -> list.getAdapter().getCount() == size);
            }
            // After the short page the next pull up only shows the all-loaded toast and sends
            // nothing, leaving four lotList requests: page 1, the failed page 2, the retried page
            // 2 and page 3.
            pull(a, false);
            assertEquals("数据已经全部加载", ShadowToast.getTextOfLatestToast());
            assertEquals(4, count(server, "lotList"));
            idle(200);
            // A pull down reloads page 1 and replaces all 45 rows with its 20.
            pull(a, true);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 20);
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("lotid=ssq&list=1"));
            // Position 2 is issue "12" from page 1, and its draw goes to the next screen as the
            // "lotteryNumber" extra.
            list.performItemClick(null, 2, 2);
            LotteryNumber draw = (LotteryNumber) shadowOf(a).getNextStartedActivity().getSerializableExtra("lotteryNumber");
            assertEquals("12 ssq", draw.getIssue() + " " + draw.getLotid());
        }
    }

    /**
     * Types the issue into the search field and presses the search button.
     */
    private static void search(Activity a, String issue) {
        ((EditText) a.findViewById(R.id.et_search)).setText(issue);
        click(a, R.id.bt_search);
    }

    @Test
    public void drawDetail() throws Exception {
        try (TestServer server = new TestServer((url, body) -> {
            // The issue is read from the url and n = issue - 2015000, so only 2015001 to 2015003
            // exist. The first has no lastIssue, the last has no nextIssue, only 2015002 carries a
            // buchong text, and any other issue gets status -1 with a message.
            int issue = Integer.parseInt(url.substring(url.indexOf("issue=") + 6)), n = issue - 2015000;
            return json(n < 1 || n > 3 ? "{status:'-1',message:'没有该期数据'}" : "{issue:'" + issue + "',j1:'500万',z1:'" + n
                    + "',z4:'12',touzhu:'3亿',lastIssue:'" + (n > 1 ? issue - 1 : "") + "',nextIssue:'" + (n < 3 ? issue + 1 : "")
                    + "',buchong:'" + (n == 2 ? "加奖" : "") + "'}");
        })) {
            LotteryNumber start = new Gson().fromJson(json("{lotid:'ssq',issue:'2015002'}"), LotteryNumber.class);
            Activity a = Robolectric.buildActivity(LotteryNumberDetailActivity.class, new Intent().putExtra("lotteryNumber", start)).setup().get();
            View root = a.findViewById(android.R.id.content), footer = (View) a.findViewById(R.id.tv_desc).getParent();
            ListView awards = a.findViewById(R.id.listView_detail);
            TestServer.waitFor(() -> awards.getAdapter().getCount() == 7);
            assertEquals("一等奖 2 500万", text(awards.getAdapter().getView(0, null, awards), R.id.tv_awards, R.id.tv_number, R.id.tv_amount));
            // Only j1, z1 and z4 are served, so the 200 shown for the fourth prize comes from the
            // screen itself.
            assertEquals("四等奖 12 200", text(awards.getAdapter().getView(3, null, awards), R.id.tv_awards, R.id.tv_number, R.id.tv_amount));
            assertEquals("3亿 加奖", text(root, R.id.tv_kj_salesmoney, R.id.tv_desc));
            // The footer with tv_desc is shown because 2015002's buchong is not empty; for 2015001
            // it is empty and the footer is hidden.
            assertEquals(View.VISIBLE, footer.getVisibility());
            click(a, R.id.bt_pre);
            TestServer.waitFor(() -> text(root, R.id.tv_term_no).equals("2015001期"));
            assertEquals(View.GONE, footer.getVisibility());
            // 2015001 has an empty lastIssue, so the previous button only shows a toast.
            click(a, R.id.bt_pre);
            assertEquals("没有上一期啦", ShadowToast.getTextOfLatestToast());
            search(a, "2015003");
            TestServer.waitFor(() -> text(root, R.id.tv_term_no).equals("2015003期"));
            click(a, R.id.bt_next);
            assertEquals("已经是最新一期啦", ShadowToast.getTextOfLatestToast());
            // "123" is refused on the device: the request count is still three (2015002, 2015001
            // and 2015003).
            search(a, "123");
            assertEquals("请输入正确的期号", ShadowToast.getTextOfLatestToast());
            assertEquals(3, server.urls.size());
            // For an unknown issue the server's message is shown as a toast and the screen keeps
            // the draw it had.
            search(a, "2015009");
            TestServer.waitFor(() -> "没有该期数据".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("2015003期", text(root, R.id.tv_term_no));

            start = new Gson().fromJson(json("{lotid:'pl3',issue:'2015001'}"), LotteryNumber.class);
            ListView pl3 = Robolectric.buildActivity(LotteryNumberDetailActivity.class, new Intent().putExtra("lotteryNumber", start))
                    .setup().get().findViewById(R.id.listView_detail);
            TestServer.waitFor(() -> pl3.getAdapter().getCount() == LotteryNumberUtils.P3_AWARDS_ARRAY.length + 1);
        }
    }

    private TestServer pushServer(String saveAnswer) throws Exception {
        // Push/get reports ssq and dlt as already subscribed; any other url, such as a save, gets
        // saveAnswer.
        return new TestServer((url, body) -> json(url.contains("Push/get") ? "{status:1,msg:{lotids:'ssq,dlt'}}" : saveAnswer));
    }

    private static Activity pushSettingsScreen() {
        Activity a = Robolectric.buildActivity(LotteryNumberPushSettingActivity.class).setup().get();
        // The settings list is ready once it has eight rows.
        TestServer.waitFor(() -> list(a).getAdapter().getCount() == 8);
        return a;
    }

    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.cb_push)).isChecked();
    }

    @Test
    public void pushSettings() throws Exception {
        try (TestServer server = pushServer("{status:1}")) {
            Activity a = pushSettingsScreen();
            // Row 0 is sjh, which the server did not report, so it is unchecked; row 2 is checked.
            assertFalse(checked(row(list(a), 0)));
            assertTrue(checked(row(list(a), 2)));
            click(a, R.id.tv_help);
            Robolectric.buildActivity(LotteryNumberHelpActivity.class, shadowOf(a).getNextStartedActivity()).setup();
            // Leaving without changing anything finishes at once and sends no Push/save.
            click(a, R.id.bt_back);
            assertTrue(a.isFinishing());
            assertEquals(0, count(server, "Push/save"));

            Activity b = pushSettingsScreen();
            View sjh = row(list(b), 0);
            sjh.performClick();
            assertTrue(checked(sjh));
            // After a change the back key does not finish at once; the screen finishes only once
            // the save has been answered, and the saved url lists sjh,ssq,dlt.
            b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(b.isFinishing());
            TestServer.waitFor(b::isFinishing);
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("/lotids/sjh,ssq,dlt"));
        }
    }

    @Test
    public void backBeforeThePushSettingsAreReadSavesNothing() throws Exception {
        // A cached setting exists, but reading from the server fails, so leaving must not save
        // anything.
        PreferencesUtils.putString(app, "preference_lottery_number_push_setting", "ssq");
        try (TestServer server = new TestServer((url, body) -> null)) {
            Activity a = Robolectric.buildActivity(LotteryNumberPushSettingActivity.class).setup().get();
            TestServer.waitFor(() -> "网络出现问题，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
            click(a, R.id.bt_back);
            assertTrue(a.isFinishing());
            assertEquals(0, count(server, "Push/save"));
        }
    }

    @Test
    public void failedPushSaveStillCloses() throws Exception {
        try (TestServer server = pushServer("{status:-1}")) {
            Activity a = pushSettingsScreen();
            // Tapping row 2 unchecks ssq, so the save sends only dlt.
            row(list(a), 2).performClick();
            click(a, R.id.bt_back);
            // The screen closes even though the save answers status -1, and it shows the
            // save-failed toast.
            TestServer.waitFor(a::isFinishing);
            assertEquals("保存失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("/lotids/dlt"));
        }
    }
}
