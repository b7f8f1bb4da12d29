package net.taltaria.lottery.modules.lotterynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import net.taltaria.lottery.widget.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryNumberTest {

    private static final String REMIND = "preference_lottery_number_push_setting_remind";
    private static final String NET = "网络出现问题，请检查您的网络";
    private static final String DRAWS = "[{lotid:'sjh',issue:'2015303',kjnum:'456'},"
            + "{lotid:'ssq',lotteryName:'双色球',issue:'2015100',riqi:'2015-08-30',kjnum:'01 02 03 04 05 06,07',jiangchi:'123456789'},"
            + "{lotid:'dlt',issue:'15100',riqi:'2015-08-29',kjnum:'01 02 03 04 05,06 07',jiangchi:'50000'},"
            + "{lotid:'p3',issue:'15200',riqi:'2015-08-30',kjnum:'123',jiangchi:'999'},"
            + "{lotid:'3d',issue:'2015303',riqi:'2015-08-30',kjnum:'789'}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private final CountDownLatch gate = new CountDownLatch(1);

    public static class BannerSpy extends LotteryNumberListActivity {
        LotteryNumber clicked;

        @Override
        public void bannerClick(LotteryNumber lotteryNumber) {
            clicked = lotteryNumber;
        }
    }

    @Before
    public void noReminder() {
        PreferencesUtils.putString(app, REMIND, "no");
    }

    private static String json(String s) {
        return s.replace('\'', '"');
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView_awardDetail)).getRefreshableView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static void drag(Activity a, float from, float to) {
        View v = a.findViewById(R.id.listView_awardDetail);
        long t = SystemClock.uptimeMillis();
        float[] ys = {from, from + (to - from) / 5, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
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

    /** Scrolls the list to its start or end, then pulls it down or up there. */
    private static void pull(Activity a, boolean down) {
        ListView list = list(a);
        list.setSelection(down ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(a, down ? 100 : 400, down ? 400 : 50);
    }

    private static long count(TestServer server, String part) {
        return server.urls.stream().filter(u -> u.contains(part)).count();
    }

    @Test
    public void latestDrawsShowCacheThenServerAndRefreshOnPullDown() throws Exception {
        PreferencesUtils.putString(app, "preference_lottery_number",
                json("[{lotid:'ssq',issue:'2015099',riqi:'2015-08-27',kjnum:'01,02',jiangchi:'5'}]"));
        try (TestServer server = new TestServer((url, body) -> held(url.contains("KJdata") ? json(DRAWS) : "[]"))) {
            Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            ListView list = list(a);
            assertEquals("2015099期", row(list, 0, R.id.tv_term_no));
            gate.countDown();
            TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
            assertEquals("奖池:1亿元", row(list, 0, R.id.tv_other));
            assertEquals("奖池:5万元", row(list, 1, R.id.tv_other));
            assertEquals("奖池:999元", row(list, 2, R.id.tv_other));
            assertEquals("303期试机号：456", row(list, 3, R.id.tv_other));
            TestServer.waitFor(() -> count(server, "News/list") == 1);
            drag(a, 100, 400);
            TestServer.waitFor(() -> count(server, "KJdata") == 2);
        }
    }

    @Test
    public void failedRequestToastsAndClearsBothSpinners() throws Exception {
        try (TestServer server = new TestServer((url, body) -> held(null))) {
            Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            View wheel = root.getChildAt(root.getChildCount() - 1);
            assertEquals(View.VISIBLE, wheel.getVisibility());
            gate.countDown();
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(View.GONE, wheel.getVisibility());
            assertEquals(NET, ShadowToast.getTextOfLatestToast());
            drag(a, 100, 400);
            TextView header = (TextView) ((ViewGroup) a.findViewById(R.id.listView_awardDetail)).getChildAt(0);
            assertEquals("正在刷新…", header.getText().toString());
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertEquals("", header.getText().toString());
        }
    }

    @Test
    public void pushReminderButtonsAreRememberedAndDialogReturnsOnlyWhileUnsetOrLater() throws Exception {
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] saved = {"set", "no", "later"};
        try (TestServer server = new TestServer((url, body) -> "[]")) {
            for (int i = 0; i < 3; i++) {
                PreferencesUtils.putString(app, REMIND, "");
                Activity a = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(buttons[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(dialog.isShowing());
                assertEquals(saved[i], PreferencesUtils.getString(app, REMIND));
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(i == 0, next != null && next.getComponent().getClassName().equals(LotteryNumberPushSettingActivity.class.getName()));
                Robolectric.buildActivity(LotteryNumberListActivity.class).setup();
                assertEquals(i == 2, ShadowAlertDialog.getLatestAlertDialog() != dialog);
            }
            TestServer.waitFor(() -> server.urls.size() == 12);
        }
    }

    @Test
    public void bannerPagesFollowTheListWithTheIndicatorInStepAndTapsReachBannerClick() throws Exception {
        PreferencesUtils.putString(app, "preference_lottery_number_banner", json("[{pic:'http://img.example/0.png'}]"));
        String banners = json("[{pic:'http://img.example/a.png'},{pic:'http://img.example/b.png'},{pic:'http://img.example/c.png'}]");
        try (TestServer server = new TestServer((url, body) -> held(url.contains("News/list") && body.startsWith("code=") ? banners : "[]"))) {
            BannerSpy a = Robolectric.buildActivity(BannerSpy.class).setup().get();
            CirclePageIndicator indic = a.findViewById(R.id.viewflowindic);
            AutoScrollViewPager pager = a.findViewById(R.id.view_pager);
            assertEquals(1, indic.getChildCount());
            gate.countDown();
            TestServer.waitFor(() -> indic.getChildCount() == 3);
            assertTrue(indic.getChildAt(0).isSelected());
            pager.getChildAt(0).performClick();
            assertEquals("http://img.example/a.png", a.clicked.getPic());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, pager.getCurrentItem());
            assertTrue(indic.getChildAt(1).isSelected());
            assertFalse(indic.getChildAt(0).isSelected());
            pager.setCurrentItem(5);
            assertTrue(indic.getChildAt(2).isSelected());
        }
    }

    @Test
    public void historyPagesOnPullUpUntilAShortPageReloadsOnPullDownAndOpensADraw() throws Exception {
        try (TestServer server = new TestServer((url, body) -> {
            if (url.contains("KJdata")) return json("[{lotid:'ssq',issue:'2015100',riqi:'2015-08-30',kjnum:'01,02'}]");
            if (!url.contains("lotList")) return "[]";
            String page = url.substring(url.indexOf("list=") + 5);
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < (page.equals("3") ? 5 : 20); i++) {
                sb.append(i == 0 ? "" : ",").append("{issue:'").append(page).append(i).append("',riqi:'2015-08-30',kjnum:'01,02'}");
            }
            return json(sb.append("]").toString());
        })) {
            Activity home = Robolectric.buildActivity(LotteryNumberListActivity.class).setup().get();
            TestServer.waitFor(() -> list(home).getAdapter().getCount() == 1);
            list(home).getAdapter().getView(0, null, list(home)).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            Activity a = Robolectric.buildActivity(LotteryNumberSingleListActivity.class, intent).setup().get();
            ListView list = list(a);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 20);
            for (int size : new int[] {40, 45}) {
                pull(a, false);
                TestServer.waitFor(() -> list.getAdapter().getCount() == size);
            }
            pull(a, false);
            assertEquals("数据已经全部加载", ShadowToast.getTextOfLatestToast());
            assertEquals(3, count(server, "lotList"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            pull(a, true);
            TestServer.waitFor(() -> list.getAdapter().getCount() == 20);
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("lotid=ssq&list=1"));
            list.performItemClick(null, 2, 2);
            LotteryNumber draw = (LotteryNumber) shadowOf(a).getNextStartedActivity().getSerializableExtra("lotteryNumber");
            assertEquals("12", draw.getIssue());
            assertEquals("ssq", draw.getLotid());
        }
    }

    private Activity detail(String issue) {
        LotteryNumber draw = new Gson().fromJson(json("{lotid:'ssq',issue:'" + issue + "'}"), LotteryNumber.class);
        return Robolectric.buildActivity(LotteryNumberDetailActivity.class, new Intent().putExtra("lotteryNumber", draw)).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity a, String issue) {
        ((EditText) a.findViewById(R.id.et_search)).setText(issue);
        click(a, R.id.bt_search);
    }

    @Test
    public void drawDetailShowsAwardsAndStepsAndSearchesByIssue() throws Exception {
        try (TestServer server = new TestServer((url, body) -> {
            int issue = Integer.parseInt(url.substring(url.indexOf("issue=") + 6)), n = issue - 2015000;
            if (n < 1 || n > 3) return json("{status:'-1',message:'没有该期数据'}");
            return json("{issue:'" + issue + "',kjnum:'01 02 03 04 05 06,07',j1:'500万',z1:'" + n + "',z4:'12',touzhu:'3亿',"
                    + "lastIssue:'" + (n > 1 ? issue - 1 : "") + "',nextIssue:'" + (n < 3 ? issue + 1 : "") + "',buchong:'" + (n == 2 ? "加奖" : "") + "'}");
        })) {
            Activity a = detail("2015002");
            View root = a.findViewById(android.R.id.content), footer = (View) a.findViewById(R.id.tv_desc).getParent();
            ListView awards = a.findViewById(R.id.listView_detail);
            TestServer.waitFor(() -> awards.getAdapter().getCount() == 7);
            View first = awards.getAdapter().getView(0, null, awards), fourth = awards.getAdapter().getView(3, null, awards);
            assertEquals("一等奖 2 500万", text(first, R.id.tv_awards) + " " + text(first, R.id.tv_number) + " " + text(first, R.id.tv_amount));
            assertEquals("四等奖 12 200", text(fourth, R.id.tv_awards) + " " + text(fourth, R.id.tv_number) + " " + text(fourth, R.id.tv_amount));
            assertEquals("3亿", text(root, R.id.tv_kj_salesmoney));
            assertEquals("加奖", text(root, R.id.tv_desc));
            assertEquals(View.VISIBLE, footer.getVisibility());
            click(a, R.id.bt_pre);
            TestServer.waitFor(() -> text(root, R.id.tv_term_no).equals("2015001期"));
            assertEquals(View.GONE, footer.getVisibility());
            click(a, R.id.bt_pre);
            assertEquals("没有上一期啦", ShadowToast.getTextOfLatestToast());
            search(a, "2015003");
            TestServer.waitFor(() -> text(root, R.id.tv_term_no).equals("2015003期"));
            click(a, R.id.bt_next);
            assertEquals("已经是最新一期啦", ShadowToast.getTextOfLatestToast());
            search(a, "123");
            assertEquals("请输入正确的期号", ShadowToast.getTextOfLatestToast());
            assertEquals(3, server.urls.size());
            search(a, "2015009");
            TestServer.waitFor(() -> "没有该期数据".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("2015003期", text(root, R.id.tv_term_no));
        }
    }

    @Test
    public void detailNetworkFailureToastsAndEnablesStepping() throws Exception {
        try (TestServer server = new TestServer((url, body) -> held(null))) {
            Activity a = detail("2015002");
            assertFalse(a.findViewById(R.id.bt_pre).isEnabled());
            gate.countDown();
            TestServer.waitFor(() -> a.findViewById(R.id.bt_pre).isEnabled());
            assertEquals(NET, ShadowToast.getTextOfLatestToast());
            assertTrue(a.findViewById(R.id.bt_next).isEnabled());
        }
    }

    private TestServer pushServer(String saveAnswer) throws Exception {
        return new TestServer((url, body) -> url.contains("Push/get")
                ? json("{status:1,msg:{lotids:'ssq,dlt'}}") : url.contains("Push/save") ? saveAnswer : null);
    }

    private static Activity pushSettings() {
        Activity a = Robolectric.buildActivity(LotteryNumberPushSettingActivity.class).setup().get();
        TestServer.waitFor(() -> list(a).getAdapter().getCount() == 8);
        return a;
    }

    @Test
    public void pushSettingsToggleRowsSaveOnlyChangesOnBackAndOpenHelp() throws Exception {
        try (TestServer server = pushServer("{\"status\":1}")) {
            Activity a = pushSettings();
            ListView list = list(a);
            assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_push)).isChecked());
            assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cb_push)).isChecked());
            click(a, R.id.tv_help);
            assertEquals(LotteryNumberHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            Robolectric.buildActivity(LotteryNumberHelpActivity.class).setup();
            click(a, R.id.bt_back);
            assertTrue(a.isFinishing());
            assertEquals(0, count(server, "Push/save"));

            Activity b = pushSettings();
            View sjh = list(b).getAdapter().getView(0, null, list(b));
            sjh.performClick();
            assertTrue(((CheckBox) sjh.findViewById(R.id.cb_push)).isChecked());
            b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(b.isFinishing());
            TestServer.waitFor(b::isFinishing);
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("/lotids/sjh,ssq,dlt"));
        }
    }

    @Test
    public void failedPushSaveToastsAndStillCloses() throws Exception {
        try (TestServer server = pushServer("{\"status\":-1}")) {
            Activity a = pushSettings();
            list(a).getAdapter().getView(2, null, list(a)).performClick();
            click(a, R.id.bt_back);
            TestServer.waitFor(a::isFinishing);
            assertEquals("保存失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
            assertTrue(server.urls.get(server.urls.size() - 1).endsWith("/lotids/dlt"));
        }
    }
}
