/*
 * Signs a user in by user name or by phone number. ensureUi wires the views and the buttons to
 * forgot-password and registration. The radio listener sets type, and onClick checks both fields
 * before calling login. login posts one encoded "code" parameter built by getCode. requestReceiver
 * either lets the user pick one of several returned accounts and logs in again by that user name,
 * or on success saves the login, registers the device, returns RESULT_OK and finishes.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.http.Authcode;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.util.ProgressDialogUtil;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends LCBaseActivity implements View.OnClickListener {
	private Button bt_login, bt_accounts_registrat;
	private EditText et_login, et_password;
	private RadioGroup rg_login;
	private TextView tv_yh_login;
	private TextView textViewForgetPassword;
	/**
	 * getCode reads this for the "type" parameter, and the success branch reads it to decide
	 * whether the input is saved as phone or user name.
	 */
	private int type = 0; // 0 为用户登录， 1为手机登录
	/**
	 * Null when the extra is missing; passed to getCommonParameters and forwarded to the screens
	 * opened from here.
	 */
	private String from;
	private ProgressDialogUtil progressDialog;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_login);
		super.setBackButton(this);
		MobclickAgent.onEvent(this, "login");

		Intent intent = getIntent();
		if (intent.hasExtra("apiType"))
			from = intent.getStringExtra("apiType");

		// Must run before the listener below is attached, since the listener writes tv_yh_login,
		// et_login and et_password, which ensureUi assigns.
		ensureUi();

		rg_login = (RadioGroup) findViewById(R.id.rg_login);
		final Resources res = getResources(); // Resource object to get Drawables

		rg_login.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					public void onCheckedChanged(RadioGroup rg_loginb, int checkedId) {
						if (checkedId == R.id.radio_sjdl) {
							type = 1;
							tv_yh_login.setText("手机号：");
							et_login.setHint("手机号");
							Drawable imgPhone = res.getDrawable(R.drawable.icon_phone);
							// setCompoundDrawables draws with the drawable's own bounds, so
							// without setBounds the icon would have zero size.
							imgPhone.setBounds(0, 0, imgPhone.getMinimumWidth(), imgPhone.getMinimumHeight());
							et_login.setCompoundDrawables(imgPhone, null, null, null);
							// Switching modes clears both fields, so a password typed for one
							// account type is not sent with the other.
							et_login.setText("");
							et_password.setText("");
							et_login.setInputType(InputType.TYPE_CLASS_PHONE);
						} else if (checkedId == R.id.radio_yhdl) {
							type = 0;
							et_login.setInputType(InputType.TYPE_CLASS_TEXT);
							Drawable imgUser = res.getDrawable(R.drawable.icon_user);
							imgUser.setBounds(0, 0, imgUser.getMinimumWidth(), imgUser.getMinimumHeight());
							et_login.setCompoundDrawables(imgUser, null, null, null);
							tv_yh_login.setText("用户名：");
							et_login.setHint("用户名");
							et_login.setText("");
							et_password.setText("");
						}
					}

				});
	}

	public void ensureUi() {
		textViewForgetPassword = (TextView) findViewById(R.id.textView_xgmm);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("登录");
		tv_yh_login = (TextView) findViewById(R.id.tv_yh_login);
		// Passes the source tag on and closes the login screen.
		textViewForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				intent.putExtra("apiType", from);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});

		et_login = (EditText) findViewById(R.id.et_login);
		// Text input matches the default type 0.
		et_login.setInputType(InputType.TYPE_CLASS_TEXT);
		et_password = (EditText) findViewById(R.id.et_password);

		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);

		bt_accounts_registrat = (Button) findViewById(R.id.bt_accounts_registrat);
		bt_accounts_registrat.setOnClickListener(this);
	}

	/**
	 * True only when both strings are non-empty by StringUtils.isEmpty.
	 */
	public boolean isExist(String name, String password) {
		return (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(password));
	}

	private void login() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the progress dialog covers the screen.
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("code", getCode()));
		// Request id 0 is the only id the receiver handles.
		conn.httpPost(Constants.LOGIN_URL, 0, nvp, requestReceiver);
	}

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String responses) {
			// Any reply to request 0 ends by re-enabling the login button. The progress dialog is
			// dismissed for every reply.
			if (requestId == 0) {
				if (resultCode == 10200 && (responses != null) && (responses.length() > 0)) {
					Gson gson = new Gson();
					try {
						LoginBaseModel loginBaseModel = gson.fromJson(responses, LoginBaseModel.class);
						// Any non-empty user list, even one entry, shows the chooser. It is
						// checked before isSuccess, so a list wins over success. For example, a
						// phone shared by two accounts yields a two-name list.
						if (loginBaseModel.getUsers() != null && loginBaseModel.getUsers().size() > 0) {

							final List<User> users = loginBaseModel.getUsers();
							String[] arrayName = new String[users.size()];

							for (int i = 0; i < users.size(); i++) {
								arrayName[i] = users.get(i).getUsername();
							}
							AlertDialog alertDialog = new AlertDialog.Builder(
									LoginActivity.this).setTitle("请选择您的用户？")
									.setSingleChoiceItems(arrayName, 0, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which) {
											selectedIndex = which;
										}
									}
							).create();
							alertDialog.setButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (selectedIndex > -1) {
										User user = users.get(selectedIndex);
										// Switches to user-name mode and puts the chosen name in
										// et_login, so the repeated login sends type "username"
										// with that name and the same password.
										LoginActivity.this.type = 0;
										et_login.setText(user.getUsername());
										dialog.dismiss();
										login();
									}
								}
							});
							alertDialog.show();
							alertDialog.setCancelable(false);
						} else if (loginBaseModel.isSuccess()) {
							User user = new User();
							if (LoginActivity.this.type == 1)
								user.setPhone(et_login.getText().toString());
							else
								user.setUsername(et_login.getText().toString());

							user.setPassword(et_password.getText().toString());

							LoginRegisterUtils.saveLoginPreference(loginBaseModel, user, LoginActivity.this);
							new LoginRegisterUtils(LoginActivity.this).postDeviceForTZZ(LoginActivity.this, true);

							Intent intent = new Intent();

							// The result code is the only data returned; the intent carries no
							// extras.
							LoginActivity.this.setResult(RESULT_OK, intent);

							LoginActivity.this.finish();
							MobclickAgent.onEvent(LoginActivity.this, "login_success");
						} else {
							// Strips "<br />" from the server message; a null message leaves just
							// the prefix.
							Toast.makeText(LoginActivity.this, "登录失败："
									+ (loginBaseModel.getMessage() != null ? loginBaseModel.getMessage().replaceAll(
									"<br />", "") : ""), Toast.LENGTH_LONG).show();
						}

					} catch (JsonSyntaxException e) {
						Log.d("LoginActivity, error when post by login api : ", e.getMessage());
						ToastUtils.toast(LoginActivity.this, "登录失败");
					}

				} else {
					ToastUtils.toast(LoginActivity.this, "登录失败");
				}
				LoginActivity.this.bt_login.setText("登录");
				LoginActivity.this.bt_login.setEnabled(true);

			}

			progressDialog.dismissProgressDialog();
		}

		// Kept in the receiver and shared by each chooser dialog; 0 matches the preselected item.
		private int selectedIndex = 0;

	};

	/**
	 * Sends the raw, untrimmed input, the mode as "phone" or "username", and the password. These
	 * are flattened into one string and encoded with a fixed key.
	 */
	private String getCode() {
		List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
		nvp.add(new BasicNameValuePair("input", et_login.getText()
				.toString()));
		nvp.add(new BasicNameValuePair("type",
				(this.type == 1) ? "phone" : "username"));
		nvp.add(new BasicNameValuePair("password", et_password.getText()
				.toString()));
		return Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "YOUR_LOGIN_API_KEY");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.bt_login) {
			String username = this.et_login.getText().toString();
			String password = this.et_password.getText().toString();

			// isBlank also rejects whitespace-only input, and the message names the field for the
			// current mode.
			if (StringUtils.isBlank(username)) {
				String tips = "用户不能为空";

				if (this.type == 1) {
					tips = "手机号不能为空";
				}

				LoginRegisterUtils.setErrorTips(this.et_login, tips);
			} else if (StringUtils.isBlank(password)) {
				LoginRegisterUtils.setErrorTips(this.et_password, "密码不能为空");
			} else {
				login();
			}
		} else if (view.getId() == R.id.bt_accounts_registrat) {
			// Forwards the source tag to registration and closes this screen.
			Intent intent = new Intent(LoginActivity.this, RegistorActivity.class);
			intent.putExtra("apiType", from);
			startActivity(intent);
			finish();
		}
	}

}
