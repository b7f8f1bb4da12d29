/*
 * Settings screen that shows the held user's name on the account row and opens the draw list.
 * Tapping the account row signs out when a user is held; otherwise it starts login through
 * gotoLogin, whose listener writes the new name or toasts the failure.
 */
package net.taltaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.taltaria.bbs.R;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.activity.LotteryNumberListActivity;
import net.taltaria.lottery.utils.ToastUtils;

public class SettingsActivity extends BaseActivity {

	private TextView tv_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setBackButton(this);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		tv_account = (TextView) findViewById(R.id.tv_account);
		if (currentUser != null) tv_account.setText(currentUser.getUsername());
		tv_account.setOnClickListener(this);
		findViewById(R.id.tv_lottery).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Calling super first keeps the back button finishing the screen.
		super.onClick(view);
		if (view.getId() == R.id.tv_lottery) {
			startActivity(new Intent(this, LotteryNumberListActivity.class));
		} else if (view.getId() == R.id.tv_account && currentUser != null) {
			gotoLogout();
			// Clearing the field sends the next tap on the account row to the login branch.
			currentUser = null;
			tv_account.setText("登录");
		} else if (view.getId() == R.id.tv_account) {
			gotoLogin(new LoginListener() {
				public void onLoginSuccess(User user) {
					tv_account.setText(user.getUsername());
				}

				public void onLoginFailed(String message) {
					ToastUtils.toast(SettingsActivity.this, message);
				}
			});
		}
	}
}
