/*
 * Base screen that loads the stored user on create and on every resume and reports resume and
 * pause to the push and analytics SDKs. On resume it also starts a background login when a stored
 * user's last login day is not today. It wires the back button, hides the keyboard and puts a
 * spinner over the layout's root. It runs the login round trip: gotoLogin stores the listener and
 * starts the login screen, and onActivityResult reloads the user and tells the listener.
 */
package net.taltaria.lottery.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import net.taltaria.common.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.util.DPUtils;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public class LCBaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Refreshed from storage on create, on resume and on login return, so a value a subclass sets
     * lasts only until then.
     */
    protected User currentUser;

    /**
     * Built by the first startProgress and reused after that, so the wheel is added to the layout
     * once.
     */
    private LCProgressWheel progressWheel;

    private LoginListener loginListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUser = LoginRegisterUtils.getUser(this);
    }

    public void setBackButton(Activity activity) {
        // Layouts without bt_back are skipped; the click lands in onClick below, which finishes
        // the screen.
        Button bt_fanhui = (Button) activity.findViewById(R.id.bt_back);
        if (bt_fanhui != null) {
            bt_fanhui.setOnClickListener(this);
        }
    }

    public void hideHeaderButton(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Subclasses overriding onClick must call super to keep the back button working.
        if (view.getId() == R.id.bt_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

        currentUser = LoginRegisterUtils.getUser(this);

        String json = PreferencesUtils.getString(this, "preference_user");

        // With a non-blank stored user, the background login repeats on every resume until the
        // stored login day is today.
        if (!StringUtils.isBlank(json)) {
            String loginDate = PreferencesUtils.getString(this, "preference_login_day");
            if (!TimeUtils.isToday(loginDate)) {
                LoginRegisterUtils loginRegisterUtils = new LoginRegisterUtils(this);
                loginRegisterUtils.backgoundLogin();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns.
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void startProgress(Activity activity) {
        // Every failure, including a null activity or an unsupported root, is printed and
        // swallowed, leaving no spinner.
        try {
            if (activity == null) throw new IllegalArgumentException("Activity can't empty");
            if (progressWheel == null) {
                // The wheel goes into the first child of the content frame, which is the layout
                // set by setContentView, centred at 80 dp square.
                View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
                progressWheel = (LCProgressWheel) LayoutInflater.from(activity).inflate(R.layout.include_progress_wheel, null, false);

                if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DPUtils.Dp2Px(activity, 80), DPUtils.Dp2Px(activity, 80));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout) rootView).addView(progressWheel, lp);
                } else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DPUtils.Dp2Px(activity, 80), DPUtils.Dp2Px(activity, 80));
                    lp.gravity = Gravity.CENTER;
                    ((FrameLayout) rootView).addView(progressWheel, lp);
                } else {
                    // Cleared so a later call tries again rather than spinning a wheel that was
                    // never attached.
                    progressWheel = null;
                    throw new Exception("Sorry that ONLY support RelativeLayout and FrameLayout for the root view of your layout!!!");
                }
            }
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    public void gotoLogout() {
        LoginRegisterUtils.Logout(this);
    }

    public void gotoLogin(LoginListener listener) {
        loginListener = listener;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("apiType", "LB_AND");
        // Request code 1001 is the one onActivityResult matches.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // The result code is ignored: success means only that a user is now stored.
            currentUser = LoginRegisterUtils.getUser(this);
            if (currentUser == null && loginListener != null) {
                loginListener.onLoginFailed("登录失败");
            } else if (loginListener != null) loginListener.onLoginSuccess(currentUser);
        }
    }
}
