/*
 * Resets a forgotten password on a screen that shows the phone from a FindPassword passed in the
 * intent and takes an SMS code and a new password. The values are posted as one encoded "code"
 * parameter, the same way RegistorActivity does. One receiver handles both the reset (response id
 * 0) and the resending of the SMS code (id 1). On a successful reset the user is saved to
 * preferences, the login is stored, the device is posted and the activity finishes with RESULT_OK.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.common.R;
import net.taltaria.lottery.http.Authcode;
import net.taltaria.lottery.http.ConnectionHelper;
import net.taltaria.lottery.modules.Constants;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.FindPassword;
import net.taltaria.lottery.modules.loginregister.model.LoginBaseModel;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.util.ProgressDialogUtil;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.GsonUtils;
import net.taltaria.lottery.utils.PreferencesUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * description: 重置密码
 */
public class RestPaswordActivity extends LCBaseActivity implements View.OnClickListener {

	/**
	 * Arrives as a Serializable extra. onCreate reads its phone unconditionally, so the extra is
	 * required, while its user part may be null.
	 */
	private FindPassword findPassword;	
	private TextView tv_tel_number,call_number;
	private Button bt_ljzh;
	private Button bt_retry;
	/**
	 * apiType extra, passed into getCommonParameters.
	 */
	private String from;
	private EditText et_yzm,et_cz_password;
	/**
	 * Recreated for each request and dismissed at the end of every onResult.
	 */
	private ProgressDialogUtil progressDialog;

	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		
		@Override
		public void onResult(int resultId, int responseId, String responses) {
			// Reset reply; only resultId 10200 with a non-empty body is parsed.
			if(responseId == 0){
				if (resultId == 10200 && responses != null && responses.length() > 0) {
					try {
						LoginBaseModel loginBaseModel = new Gson().fromJson(responses, LoginBaseModel.class);
						if (loginBaseModel.isSuccess()) {
							User user = new User();
							// The phone is read from the displayed label, which onCreate filled
							// from findPassword.
							user.setPhone(tv_tel_number.getText().toString());
							// The username is set only when findPassword carries a user.
							if (findPassword != null && findPassword.getUser() != null) {
								user.setUsername(findPassword.getUser().getUsername());
							}
							user.setPassword(et_cz_password.getText().toString());
							// Writes the user as JSON under preference_user before
							// saveLoginPreference stores the login.
							PreferencesUtils.putString(RestPaswordActivity.this, "preference_user", GsonUtils.objectToJson(user));
							LoginRegisterUtils.saveLoginPreference(loginBaseModel, user, RestPaswordActivity.this);
							new LoginRegisterUtils(RestPaswordActivity.this).postDeviceForTZZ(RestPaswordActivity.this, true);
							Intent intent = new Intent();
							RestPaswordActivity.this.setResult(Activity.RESULT_OK, intent);
							RestPaswordActivity.this.finish();
						} else {
							Toast.makeText(RestPaswordActivity.this, loginBaseModel.getMsg(), Toast.LENGTH_LONG).show();
						}
					} catch (JsonSyntaxException e) {
						Log.d("RestPaswordActivity, error when post by login api : ", e.getMessage());
						Toast.makeText(RestPaswordActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(RestPaswordActivity.this, "重置密码失败", Toast.LENGTH_LONG).show();
				}
			} else if (responseId == 1 && resultId == 10200 && responses != null) {
				try {
					LoginBaseModel loginBaseModel = new Gson().fromJson(responses, LoginBaseModel.class);
					Toast.makeText(RestPaswordActivity.this, loginBaseModel.isSuccess() ? "验证码已发送" : loginBaseModel.getMsg(), Toast.LENGTH_LONG).show();
				} catch (JsonSyntaxException e) {
					Toast.makeText(RestPaswordActivity.this, "发送验证码失败，请重试", Toast.LENGTH_LONG).show();
				}
			}
			// Reached for every response id, so each request must have created progressDialog
			// first, as resetPassword and the retry click do.
			progressDialog.dismissProgressDialog();
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregister_reset_password);
		super.setBackButton(this);
		Intent intent = getIntent();
		if(intent.hasExtra("FindPassword")){
			findPassword = (FindPassword) intent.getSerializableExtra("FindPassword");
		}
		if (intent.hasExtra("apiType")) {
			from = intent.getStringExtra("apiType");
		}
		
		bt_ljzh = (Button)findViewById(R.id.bt_ljzh);	
		bt_ljzh.setOnClickListener(this);
		
		bt_retry = (Button)findViewById(R.id.button_retry);
		bt_retry.setOnClickListener(this);
		
		et_yzm = (EditText)findViewById(R.id.et_yzm);
		et_cz_password = (EditText)findViewById(R.id.et_cz_password);
		tv_tel_number = (TextView)findViewById(R.id.tv_tel_number);
		// Requires findPassword, since getPhone is called on it here.
		tv_tel_number.setText(findPassword.getPhone());
		call_number = (TextView)findViewById(R.id.call_number);
		call_number.setText("如果你未绑定手机，请拨打客服电话：4001234567，让客服人员协助您找回密码");
	}

	/**
	 * Hides the keyboard, shows the wait dialog and posts the reset as response id 0.
	 */
	private void resetPassword(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");
		
		String url = Constants.FORGET_SET_PASSWORD_CODE_URL;

		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvp = new ArrayList<>();
		nvp.add(new BasicNameValuePair("code", getCode()));
		conn.httpPost(url, 0, nvp, requestReceiver);
	}
	
	/**
	 * The phone comes from findPassword rather than the label. The captcha is trimmed, but newpass
	 * is sent exactly as typed, which is the value checkPwd validated. lid is added only when both
	 * the user and its lid exist.
	 */
	private String getCode(){
		List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
		nvp.add(new BasicNameValuePair("phone", findPassword.getPhone()));
		nvp.add(new BasicNameValuePair("captcha", et_yzm.getText().toString().trim()));
		nvp.add(new BasicNameValuePair("md5type", "apiforgot"));
		nvp.add(new BasicNameValuePair("newpass", et_cz_password.getText().toString()));
		if(findPassword.getUser() != null && findPassword.getUser().getLid() != null){
			nvp.add(new BasicNameValuePair("lid",findPassword.getUser().getLid()));
		}
		return Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "YOUR_FORGOT_API_KEY");
	}
	/**
	 * Confirm requires a non-blank SMS code and a password that passes checkPwd before resetting.
	 * Retry sends the code again for the same phone as response id 1, without validation.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.bt_ljzh){
			String yzm = et_yzm.getText().toString();
			if(StringUtils.isBlank(yzm)){
				LoginRegisterUtils.setErrorTips(et_yzm,"验证码不能为空");
			}else{
				String password = et_cz_password.getText().toString();
				int ckPwd = LoginRegisterUtils.checkPwd(password);
				if (ckPwd != LoginRegisterUtils.PWD_NUM_CHR) {
					LoginRegisterUtils.setErrorTips(et_cz_password, LoginRegisterUtils.PWD_TIPS[ckPwd]);
				}else{
					resetPassword();
				}
			}
		}else if(v.getId() == R.id.button_retry){
			progressDialog = new ProgressDialogUtil(this);
			progressDialog.showProgressDialog("请稍候...");
			List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
			nvp.add(new BasicNameValuePair("md5type", "apiforgot"));
			nvp.add(new BasicNameValuePair("phone", findPassword.getPhone()));
			List<NameValuePair> nvpCode = new ArrayList<>();
			// Wraps the encoded parameters as the single code field, as resetPassword does.
			nvpCode.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "<FORGOT_API_KEY>")));
			ConnectionHelper.obtainInstance().httpPost(Constants.FORGET_SEND_CODE_URL, 1, nvpCode, requestReceiver);
		}
	}

}
