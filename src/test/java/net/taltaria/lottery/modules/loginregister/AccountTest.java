/*
 * Exercises login, registration, password reset, invite-code scanning and background login under
 * Robolectric. It runs against a TestServer whose replies come from per-URL-part queues. answer
 * fills a queue and starts the server on its first call. The helpers type into fields with focus,
 * read field errors and click views. Flows that hit the network wait on the main looper for a
 * toast, dialog or finish; input checks that fail before any request are asserted at once.
 */
package net.taltaria.lottery.modules.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.taltaria.TestServer;
import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.activity.FindPasswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.activity.RegistorActivity;
import net.taltaria.lottery.modules.loginregister.activity.RestPaswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.WebViewActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.scan.zxing.ScanActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A successful login reply for user caimin.
     */
    private static final String OK_USER = "{\"status\":\"1\",\"user\":{\"uid\":\"1\",\"username\":\"caimin\",\"password\":\"h\"}}";
    /**
     * Two accounts, a and b, under one phone number; chooseSecondUser picks b.
     */
    private static final String TWO_USERS = "{\"status\":\"1\",\"users\":[{\"username\":\"a\",\"lid\":\"2\"},{\"username\":\"b\",\"lid\":\"3\"}]}";

    /** URL part -> answers, taken in turn (the last one repeats). */
    private final Map<String, List<String>> answers = new TreeMap<>();
    private TestServer server;

    /**
     * Replaces any queue for the part. List.of is immutable, so it is copied so that remove works.
     */
    private void answer(String urlPart, String... replies) throws Exception {
        answers.put(urlPart, new ArrayList<>(List.of(replies)));
        if (server == null) {
            // Keys are tried in sorted TreeMap order, and the first one the URL contains answers;
            // with no match the reply is null, which gives 404. A queue of three yields its first
            // reply, then its second, then its third on every later call.
            server = new TestServer((url, body) -> {
                for (Map.Entry<String, List<String>> e : answers.entrySet()) {
                    if (url.contains(e.getKey())) {
                        List<String> r = e.getValue();
                        return r.size() > 1 ? r.remove(0) : r.get(0);
                    }
                }
                return null;
            });
        }
    }

    @After
    public void tearDown() {
        // No server exists if the test never called answer.
        if (server != null) server.close();
    }

    private int requests(String urlPart) {
        return (int) server.urls.stream().filter(u -> u.contains(urlPart)).count();
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
        // Focus is set both on the view and in the shadow so the activity sees the field as
        // current. Moving focus away later is what makes registration check a username.
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void chooseSecondUser() {
        // Waits for the account choice dialog by its title, picks item 1 (b) and confirms; the
        // idle runs what the confirm queued.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "请选择您的用户？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInByNameOrPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty name gives the name error; the phone radio button switches it to the
        // phone-number message.
        click(login, R.id.bt_login);
        assertEquals("用户不能为空", error(login, R.id.et_login));
        login.findViewById(R.id.radio_sjdl).performClick();
        click(login, R.id.bt_login);
        assertEquals("手机号不能为空", error(login, R.id.et_login));
        type(login, R.id.et_login, "13800000002");
        click(login, R.id.bt_login);
        assertEquals("密码不能为空", error(login, R.id.et_password));

        // Login replies come in turn: two accounts, then a wrong-password error, then success for
        // every later try.
        answer("/Api/User/login", TWO_USERS, "{\"status\":\"-1\",\"message\":\"密码错误<br />\"}", OK_USER);
        answer("/Api/User/devicelog", "");
        type(login, R.id.et_password, "secret12");
        click(login, R.id.bt_login);
        chooseSecondUser();
        // The error's <br /> is dropped from the toast, and the chosen account b is written into
        // the name field.
        TestServer.waitFor(() -> "登录失败：密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("b", ((EditText) login.findViewById(R.id.et_login)).getText().toString());

        // The third login reply is OK_USER. The activity finishes OK and stores user caimin from
        // the reply, while preference_user keeps the name b that was entered.
        click(login, R.id.bt_login);
        TestServer.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = LoginRegisterUtils.getUser(login);
        assertEquals("caimin", user.getUsername());
        assertTrue(PreferencesUtils.getString(login, "preference_user").contains("\"username\":\"b\""));
        // A successful login also posts one device log.
        TestServer.waitFor(() -> requests("/Api/User/devicelog") == 1);
    }

    @Test
    public void register() throws Exception {
        // Check replies come in turn: not JSON, no status, a taken name, then success for every
        // later check.
        answer("/Api/User/check", "<html>", "{}", "{\"status\":\"-1\",\"message\":\"用户名已存在\"}", "{\"status\":\"1\"}");
        answer("/Api/User/regcode", "{\"status\":\"1\"}");
        answer("/Api/User/register", "{\"status\":\"-1\",\"msg\":\"验证码错误\"}", OK_USER);
        answer("/Api/User/devicelog", "");
        RegistorActivity reg = Robolectric.buildActivity(RegistorActivity.class).setup().get();

        for (int i = 1; i <= 3; i++) { // a check reply that is not JSON, or has no status, is passed over
            type(reg, R.id.et_username, "caimin");
            // Moving focus off the name field sends a check. The loop does this three times so
            // that the third reply's error shows.
            reg.findViewById(R.id.et_name).requestFocus();
            // A final copy of the counter for the lambda.
            int checks = i;
            TestServer.waitFor(() -> requests("/Api/User/check") == checks);
        }
        TestServer.waitFor(() -> "用户名已存在".equals(error(reg, R.id.et_username)));

        type(reg, R.id.et_username, "");
        click(reg, R.id.button_registration);
        assertEquals("用户名不能为空", error(reg, R.id.et_username));
        type(reg, R.id.et_username, "newman");
        click(reg, R.id.bt_yzm);
        assertEquals("请填写您的手机号码", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.button_registration);
        assertEquals("手机号不能为空", error(reg, R.id.et_name));
        type(reg, R.id.et_name, "13900000000");
        click(reg, R.id.bt_yzm);
        TestServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        click(reg, R.id.button_registration);
        assertEquals("验证码不能为空", error(reg, R.id.et_sj_yzm));
        type(reg, R.id.et_sj_yzm, "123456");

        // Each weak password paired with the error it gets; these checks all fail before any
        // request.
        String[][] weak = {{"", "密码不能为空"}, {"12345678", "密码不能只为数字"}, {"abcdefgh", "密码不能只为字母"},
                {"abcd_1234", "密码不能包含数字字母以外的字符"}, {"ab12", "密码长度必须大于8位"}};
        for (String[] c : weak) {
            type(reg, R.id.et_password, c[0]);
            click(reg, R.id.button_registration);
            assertEquals(c[1], error(reg, R.id.et_password));
        }
        type(reg, R.id.et_password, "abcd1234");
        click(reg, R.id.button_registration);
        // A valid password still needs the terms box ticked, and no register request is sent
        // without it.
        assertEquals("请同意《乐彩网用户条款》", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/Api/User/register"));

        reg.findViewById(R.id.cB_daogouxieyi).performClick();
        click(reg, R.id.button_registration);
        // The first register reply fails with msg 验证码错误, which is shown as a toast with no user
        // stored. The second reply succeeds and the screen finishes OK.
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginRegisterUtils.getUser(reg));
        click(reg, R.id.button_registration);
        TestServer.waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertNotNull(LoginRegisterUtils.getUser(reg));
    }

    @Test
    public void scanInviteCodeAndOpenTerms() throws Exception {
        RegistorActivity reg = Robolectric.buildActivity(RegistorActivity.class).setup().get();
        click(reg, R.id.ib_scan);
        Intent scanIntent = shadowOf(reg).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // ScanActivity's private camera field, read by reflection so frames can be fed to its
        // preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(200, 200);
        camera.setParameters(parameters);
        // 200 × 300 bytes is a 200 × 200 NV21 frame: the luminance plane plus half again for
        // chroma. An all-zero frame holds no code, so the scan stays open.
        shadowOf(camera).invokePreviewCallback(new byte[200 * 300]);
        assertFalse(scan.isFinishing());
        BitMatrix qr = new QRCodeWriter().encode("http://lebi.example/invite/AB12CD", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 300];
        // Fills the luminance plane in rows of 200, with dark modules 0 and light ones 255; the
        // chroma bytes stay zero.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) frame[y * 200 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());

        // The scan's result goes back to registration by hand. The invite field gets AB12CD from
        // the scanned URL and is disabled.
        shadowOf(reg).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        EditText invite = reg.findViewById(R.id.et_invitedcode);
        assertEquals("AB12CD", invite.getText().toString());
        assertFalse(invite.isEnabled());

        click(reg, R.id.TV_daigouxieyi);
        // The terms link opens the module's web screen on a packaged asset page.
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        assertEquals("乐彩用户条款", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/html/user_terms.html",
                shadowOf((WebView) terms.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void findAndResetPassword() throws Exception {
        answer("/Api/User/forgotcode", TWO_USERS);
        answer("/Api/User/resetpass", OK_USER);
        answer("/Api/User/devicelog", "");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // Ten digits fail the phone format check before any request is made.
        type(find, R.id.et_zhmm_name, "1380000000");
        click(find, R.id.bt_wjmmxyb);
        assertEquals("手机号格式错误", error(find, R.id.et_zhmm_name));
        type(find, R.id.et_zhmm_name, "13800000002");
        // forgotcode answers with two accounts. After b is chosen, the reset screen is started
        // with the phone number.
        click(find, R.id.bt_wjmmxyb);
        chooseSecondUser();
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(RestPaswordActivity.class.getName(), next.getComponent().getClassName());

        RestPaswordActivity reset = Robolectric.buildActivity(RestPaswordActivity.class, next).setup().get();
        assertEquals("13800000002", ((TextView) reset.findViewById(R.id.tv_tel_number)).getText().toString());
        // Retry sends forgotcode again, the second such request, and toasts that the code was
        // sent.
        click(reset, R.id.button_retry);
        TestServer.waitFor(() -> requests("/Api/User/forgotcode") == 2 && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        click(reset, R.id.bt_ljzh);
        assertEquals("验证码不能为空", error(reset, R.id.et_yzm));
        type(reset, R.id.et_yzm, "123456");
        type(reset, R.id.et_cz_password, "abcdefgh");
        click(reset, R.id.bt_ljzh);
        assertEquals("密码不能只为字母", error(reset, R.id.et_cz_password));
        type(reset, R.id.et_cz_password, "abcd1234");
        // resetpass answers OK_USER: the screen finishes OK and preference_user keeps the name b.
        click(reset, R.id.bt_ljzh);
        TestServer.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(PreferencesUtils.getString(reset, "preference_user").contains("\"username\":\"b\""));
    }

    @Test
    public void backgroundLoginListenerAndLogout() throws Exception {
        answer("/Api/User/login", OK_USER);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A stored user together with a past login day.
        PreferencesUtils.putString(first, "preference_user", "{\"username\":\"caimin\",\"password\":\"p\"}");
        PreferencesUtils.putString(first, "preference_login_day", "2020-01-01");
        // A second login screen is built after the preferences are set, and its start logs in in
        // the background and sets the login day to today. The first screen was built before these
        // values existed.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestServer.waitFor(() -> TimeUtils.isToday(PreferencesUtils.getString(first, "preference_login_day")));
        assertEquals("caimin", LoginRegisterUtils.getUser(first).getUsername());

        final String[] heard = new String[1];
        LoginListener listener = new LoginListener() {
            public void onLoginSuccess(User user) { heard[0] = "ok " + user.getUsername(); }
            public void onLoginFailed(String message) { heard[0] = message; }
        };
        // gotoLogin starts the login screen, and an OK result calls onLoginSuccess with the stored
        // user.
        first.gotoLogin(listener);
        Intent intent = shadowOf(first).getNextStartedActivity();
        shadowOf(first).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertEquals("ok caimin", heard[0]);
        // Logout clears the stored user; a cancelled login afterwards reports 登录失败 to the
        // listener.
        first.gotoLogout();
        assertNull(LoginRegisterUtils.getUser(first));
        first.gotoLogin(listener);
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("登录失败", heard[0]);
        // Only the background login reached the server; results handed to gotoLogin send no
        // request.
        assertEquals(1, requests("/Api/User/login"));
    }

    @Test
    public void progressWheelShowsAndStops() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The wheel is added as the last child of the content root and shown; stopProgress hides
        // it.
        login.startProgress(login);
        ViewGroup root = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        View wheel = root.getChildAt(root.getChildCount() - 1);
        assertTrue(wheel instanceof LCProgressWheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        login.stopProgress();
        assertEquals(View.GONE, wheel.getVisibility());
    }
}
