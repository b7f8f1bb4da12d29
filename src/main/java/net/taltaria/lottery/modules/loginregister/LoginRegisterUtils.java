/*
 * Keeps the app's login state in preferences and sends the login and device-report requests. Each
 * request is built from getCommonParameters, flattened by getParametersString and encoded with
 * Authcode into a "code" field before ConnectionHelper posts it. Every reply goes to the one
 * shared requestReceiver, which tells them apart by request id: 0 for login, 1 for device info and
 * 11 for the device log. A successful background login stores the reply and, for one package name,
 * goes on to call postDevice. The static helpers take any Context, while the instance methods use
 * the Context given to the constructor.
 */
package net.taltaria.lottery.modules.loginregister;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.lottery.http.Authcode;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.loginregister.model.Event;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.util.MD5Util;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRegisterUtils {

    /**
     * Result codes of checkPwd, and also indexes into PWD_TIPS: 1 is digits only, 2 is letters
     * only, 3 is some other character, 4 is too short, and 5 is the accepted result.
     */
    public final static int	PWD_ALL_NUM = 1;
    public final static int	PWD_ALL_CHR = 2;
    public final static int	PWD_CON_OTH = 3;
    public final static int	PWD_LEN_ERR = 4;
    public final static int	PWD_NUM_CHR = 5;

    /**
     * The index lines up with checkPwd's result, so 0, returned for an empty password, picks the
     * first tip. The accepted result 5 has no entry.
     */
    public final static String[] PWD_TIPS = {"密码不能为空", "密码不能只为数字", "密码不能只为字母", "密码不能包含数字字母以外的字符", "密码长度必须大于8位" };

    /**
     * This is only set by the one-argument constructor. The instance methods and requestReceiver
     * read it, so with the no-argument constructor it stays null.
     */
    private Context context;

    public LoginRegisterUtils() {
    }

    public LoginRegisterUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns the "from" tag sent with requests. It is "LB_AND" unless the package name matches
     * the one other name checked, which maps to a different tag.
     */
    public static String getFrom(Context context) {
        if (context == null) throw new IllegalArgumentException("Context can't be null");

        String from = "LB_AND";
        String packageName = CommonUtil.getPackname(context);
        if (packageName.equals("net.taltaria.lebi")) {
            from = "LB_AND";
        } else if (packageName.equals("net.cnlot.???")) {
            from = "???";
        }

        return from;
    }

    /**
     * Returns a new mutable list that callers append their own fields to. A null from leaves the
     * "from" pair out. codetime is milliseconds since the epoch, and a missing IP is sent as an
     * empty value.
     */
    public static List<NameValuePair> getCommonParameters(String from, Context context) {
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();

        if (from != null) {
            nvp.add(new BasicNameValuePair("from", from));
        }
        long codetime = new Date().getTime();
        nvp.add(new BasicNameValuePair("codetime", codetime + ""));
        String ip = CommonUtil.getIpAddress(context);
        if (ip == null) ip = "";
        nvp.add(new BasicNameValuePair("ip", ip));

        return nvp;
    }

    /**
     * Builds a form-style string in list order, with only the values URL-encoded as UTF-8. For
     * example, [from=LB_AND, codetime=123, ip=""] becomes "from=LB_AND&codetime=123&ip=". Null
     * names or values become empty. If encoding fails, that value is dropped but its name and "="
     * stay.
     */
    public static String getParametersString(List<NameValuePair> nvp) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nvp.size(); i++) {
            NameValuePair nameValuePair = nvp.get(i);
            if (i != 0) sb.append("&");
            sb.append(nameValuePair.getName() == null ? "" : nameValuePair.getName());
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(nameValuePair.getValue() == null ? "" : nameValuePair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d("LoginActivity, error when URLEncoder the post values : ", e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Stores the whole login reply, the user and today's date. postDeviceForTZZ compares that date
     * with today to decide whether to report the device again.
     */
    public static void saveLoginPreference(LoginBaseModel loginBaseModel, User user, Context context) {
        PreferencesUtils.putString(context, "preference_login", GsonUtils.objectToJson(loginBaseModel));

        PreferencesUtils.putString(context, "preference_user", GsonUtils.objectToJson(user));

        PreferencesUtils.putString(context, "preference_login_day",
                TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
    }

    /**
     * Reads the stored login reply, not "preference_user". It returns the user only when the reply
     * says success and both username and password are non-blank. A parse failure or any other
     * exception gives null.
     */
    public static User getUser(Context context) {
        User user;

        if (context == null) return null;

        String json = PreferencesUtils.getString(context, "preference_login");
        if (StringUtils.isBlank(json)) return null;

        try {
            LoginBaseModel loginBaseModel = GsonUtils.fromJson(json, LoginBaseModel.class);

            user = loginBaseModel.getUser();

            if (loginBaseModel.isSuccess() && user != null
                    && !StringUtils.isBlank(user.getUsername())
                    && !StringUtils.isBlank(user.getPassword())) {
                return user;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Clears all four login-related keys by writing empty strings. getUser and backgoundLogin
     * treat a blank value as "not logged in".
     */
    public static void Logout(Context context) {
        PreferencesUtils.putString(context, "preference_login", "");
        PreferencesUtils.putString(context, "preference_user", "");
        PreferencesUtils.putString(context, "preference_login_day", "");
        PreferencesUtils.putString(context, "preference_invitedcode", "");
    }

    /**
     * Counts ASCII digits and ASCII letters one character at a time, then checks the rules in
     * order. The length check comes first, so "ab_1" gives 4 rather than 3. For example,
     * "abcdefgh" gives 2, "12345678" gives 1, "abc_1234" gives 3 because n+c=7 while the length is
     * 8, and "abc12345" gives 5. Non-ASCII letters count as other characters.
     */
    public static int checkPwd(String pwd) {

        if (pwd == null || StringUtils.isEmpty(pwd)) return 0;

        final String	numregex	= "^[0-9]+$";
        final String	charegex	= "^[a-zA-Z]+$";

        int c = 0;
        int n = 0;

        int pwdLen = pwd.length();

        for (int index = 0; index < pwdLen; index++) {
            if (String.valueOf(pwd.charAt(index)).matches(numregex)) {
                n++;
            }

            if (String.valueOf(pwd.charAt(index)).matches(charegex)) {
                c++;
            }
        }

        if (pwdLen < 8)	return PWD_LEN_ERR;
        if (n == 0 && c == pwdLen) return PWD_ALL_CHR;
        if (n == pwdLen && c == 0) return PWD_ALL_NUM;
        if (n + c != pwdLen) return PWD_CON_OTH;

        return PWD_NUM_CHR;
    }

    /**
     * The message is wrapped in a white font tag so it shows on the error popup. requestFocus
     * moves the cursor to the field so the error is shown.
     */
    public static void setErrorTips(EditText v, String msg) {
        v.setError(Html.fromHtml("<font color=#FFFFFF>" + msg + "</font>"));
        v.requestFocus();
    }

    /**
     * Shared callback for every request sent by this instance. It routes by requestId, and it
     * treats resultCode 10200 as a usable reply for the login and device-info requests.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

        public void onResult(int resultCode,
                             int requestId, String rawResponses ) {

            // For the device-log request, an empty reply is taken as done, and today's date is
            // stored so postDeviceForTZZ skips the report until the next day unless forced.
            if (requestId == 11) {
                if (rawResponses == null || rawResponses.length() == 0) {
                    PreferencesUtils.putString(context,
                            "preference_login_day",
                            TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));
                }

            } else if(requestId == 0) {
                if (resultCode == 10200 && rawResponses != null && rawResponses.length() > 0) {
                    try {
                        Gson gson = new Gson();

                        LoginBaseModel loginBaseModel = gson.fromJson(rawResponses, LoginBaseModel.class);

                        // On success the reply is stored as the new login state. On failure all
                        // login preferences are cleared, so a stale password is not retried.
                        if (loginBaseModel.isSuccess()) {
                            PreferencesUtils.putString(context,
                                    "preference_login",
                                    GsonUtils.objectToJson(loginBaseModel));
                            PreferencesUtils.putString(context,
                                    "preference_login_day",
                                    TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE));

                            // Only this package name goes on to post device info after logging in.
                            if (CommonUtil.getPackname(context).equals("net.taltaria.lebi")) {
                                postDevice();
                            }
                        } else {
                            Logout(context);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d("LoginActivity, error when post by login api : ", e.getMessage());
                    }
                }
            } else if (requestId == 1) {
                if (resultCode == 10200 && rawResponses != null && rawResponses.length() > 0) {
                    try {
                        Gson gson = new Gson();

                        final Event event = gson.fromJson(rawResponses, Event.class);

                        // The dialog appears only when status is "1" and a description is present.
                        if (event != null && "1".equals(event.getStatus())
                                && event.getDesc() != null) {
                            // new Handler() binds to the calling thread's Looper. The dialog is
                            // shown 5000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                                        // Without a lebi amount the title is null, so only the
                                        // message shows.
                                        dialog.setTitle(event.getLebi() != null ? "系统赠送您"+event.getLebi()+"乐币" : null);
                                        dialog.setMessage(event.getDesc() != null ? event.getDesc() : "");
                                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        AlertDialog mDialog = dialog.create();
                                        // The window type is set to a system alert, so the dialog
                                        // can show over other windows. Any failure here is caught
                                        // and only printed.
                                        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        mDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 5000);

                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Logs in again quietly with the credentials saved in "preference_user". It does nothing if
     * the password is blank, or if both the username and the phone are blank. The result is
     * handled by requestReceiver under id 0.
     */
    public void backgoundLogin() {
        String json = PreferencesUtils.getString(context, "preference_user");

        if (StringUtils.isBlank(json)) return;

        User user = GsonUtils.fromJson(json, User.class);

        if (StringUtils.isBlank(user.getPassword())
                || (StringUtils.isBlank(user.getUsername()) && StringUtils.isBlank(user.getPhone()))) return;

        ConnectionHelper conn = ConnectionHelper.obtainInstance();

        List<NameValuePair> nvp = getCommonParameters(getFrom(context), context);

        // The username is preferred. The phone is used only when the username is blank, and "type"
        // tells the server which one "input" holds.
        if (!StringUtils.isBlank(user.getUsername())) {
            nvp.add(new BasicNameValuePair("input", user.getUsername()));
            nvp.add(new BasicNameValuePair("type", "username"));
        } else {
            nvp.add(new BasicNameValuePair("input", user.getPhone()));
            nvp.add(new BasicNameValuePair("type", "phone"));
        }

        nvp.add(new BasicNameValuePair("password", user.getPassword()));

        // The code is computed over every pair added so far, and only then appended. Adding fields
        // after this line would leave them outside the encoded string.
        String code = Authcode.Encode(getParametersString(nvp), "YOUR_LOGIN_API_KEY");

        nvp.add(new BasicNameValuePair("code", code));

        conn.httpPost(Constants.LOGIN_URL, 0, nvp, requestReceiver);
    }

    /**
     * Reports device details at most once per day, based on the stored login day, unless force is
     * true. All fields are folded into one encoded "code" pair, and the reply comes back under id
     * 11.
     */
    public void postDeviceForTZZ(Activity activity, boolean force) {
        String loginDate = PreferencesUtils.getString(activity, "preference_login_day");
        if (!TimeUtils.isToday(loginDate) || force) {
            try {
                ConnectionHelper conn = ConnectionHelper.obtainInstance();

                List<NameValuePair> nvp = getCommonParameters("LB_AND", context);

                User user = getUser(context);
                if (user != null) {
                    nvp.add(new BasicNameValuePair("uid", user.getUid()));
                }
                nvp.add(new BasicNameValuePair("appname", "lcapp"));
                nvp.add(new BasicNameValuePair("channel", Utils.getMetaValue(context, "UMENG_CHANNEL")));
                nvp.add(new BasicNameValuePair("os", "and"));
                nvp.add(new BasicNameValuePair("unioncode", Utils.getDeviceID(context)));
                nvp.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
                nvp.add(new BasicNameValuePair("model", Build.BRAND + " " + Build.MODEL));
                nvp.add(new BasicNameValuePair("nettype", Utils.isWifiNetworkAvailable(context) ? "Wifi" : "Other"));

                String ip = CommonUtil.getIpAddress(activity);
                if (ip == null) ip = "";
                nvp.add(new BasicNameValuePair("netip", ip));

                nvp.add(new BasicNameValuePair("appversion",
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));

                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                nvp.add(new BasicNameValuePair("isp", Utils.getProvidersName(context, telMgr)));
                Display display = activity.getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                int screenHeight = display.getHeight();
                // Written as height x width, for example "1920x1080" on a portrait 1080-wide
                // screen.
                nvp.add(new BasicNameValuePair("resolution", screenHeight + "x" + screenWidth));

                // devices without Bluetooth have no default adapter
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                String deviceName = adapter != null ? adapter.getName() : null;
                if (deviceName == null) deviceName = "";
                nvp.add(new BasicNameValuePair("devicename", deviceName));

                List<NameValuePair> nvpCode = new ArrayList<NameValuePair>();

                // Only the encoded string is posted, and the plain pairs in nvp are not sent
                // separately.
                nvpCode.add(new BasicNameValuePair("code", Authcode.Encode(getParametersString(nvp), "YOUR_DEVICES_API_KEY")));

                String url = Constants.LOGIN_DEVICES_LOG;

                conn.httpPost(url, 11, nvpCode, requestReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the logged-in user's device id, using id 1. Nothing is posted unless getUser returns a
     * user with a username.
     */
    public void postDevice() {
        try {
            ConnectionHelper conn = ConnectionHelper.obtainInstance();

            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("from", "LB_AND"));
            nvp.add(new BasicNameValuePair("version", "1"));

            User user = getUser(context);
            if (user != null && user.getUsername() != null) {
                nvp.add(new BasicNameValuePair("username", user.getUsername()));
                String password = user.getPassword();
                String KEY = "YOUR_SIGN_SALT";
                // The password is salted and hashed, and only characters 4 through 13 of the
                // digest string are sent, which is ten characters.
                password = MD5Util.md5(password + KEY).substring(4, 14);
                nvp.add(new BasicNameValuePair("password", password));
                nvp.add(new BasicNameValuePair("device_id", Utils.getDeviceID(context)));

                List<NameValuePair> nvpCode = new ArrayList<NameValuePair>();

                // As in postDeviceForTZZ, only the encoded "code" pair is sent.
                nvpCode.add(new BasicNameValuePair("code", Authcode.Encode(getParametersString(nvp), "YOUR_URLCODE_API_KEY")));

                String url = "http://lebi.example/index.php?s=/Api/Other/deviceinfo";

                conn.httpPost(url, 1, nvpCode, requestReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
