/*
 * Looks up the accounts tied to a phone number or user name and opens the password-reset screen
 * for the matching account. onCreate creates a FindPassword carrying the source tag.
 * onCheckedChanged switches between phone mode and user-name mode, and onClick validates the input
 * and calls sendSMS. sendSMS posts one encoded "code" parameter built by getSMSCode, and
 * requestReceiver parses the reply. With one account the flow goes straight to goToNextPage; with
 * several, the user picks one in a dialog first.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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
import net.taltaria.lottery.utils.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 找回密码
 */
public class FindPasswordActivity extends LCBaseActivity implements  View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private Button bt_wjmmxyb;
	private EditText et_zhmm_name;
	private RadioGroup rg_login;
	private RadioButton telephoneRadioButton, userNameRadioButton;
	private TextView tv_yh_login;
	/**
	 * onClick applies the 11-digit check only while this is 1, and only onCheckedChanged changes
	 * it.
	 */
	private int change_type = 1;  //1是手机登录， 0是用户名登录'
	private String from;
	private TextView tv_title_new;
	/**
	 * Shared state. onCreate sets its source tag, onClick adds phone and verification code, and
	 * requestReceiver adds the chosen user before goToNextPage hands it on.
	 */
	private FindPassword findPassword;
	private TextView call_number;
	
	private ProgressDialogUtil progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "forgot_password");
		setContentView(R.layout.activity_loginregister_find_password);
		
		super.setBackButton(this);
		Intent intent = getIntent();
		if (intent.hasExtra("apiType"))
			from = intent.getStringExtra("apiType");
		findPassword = new FindPassword();
		// Without the extra, FindPassword gets "LB_AND" but the field from stays null, and that
		// null is what getCommonParameters and the next screen receive.
		findPassword.setFrom((null != from) ? from : "LB_AND");
		
		tv_title_new = (TextView) findViewById(R.id.tv_title);
		tv_title_new.setText("找回密码");
		
		bt_wjmmxyb = (Button) findViewById(R.id.bt_wjmmxyb);
		bt_wjmmxyb.setOnClickListener(this);
		
		et_zhmm_name = (EditText) findViewById(R.id.et_zhmm_name);
		// Starts as a number field to match the default phone mode.
		et_zhmm_name.setInputType(InputType.TYPE_CLASS_NUMBER);
		telephoneRadioButton = (RadioButton) findViewById(R.id.radio_telephone);
		userNameRadioButton =(RadioButton) findViewById(R.id.radio_user_name);
		
		telephoneRadioButton.setOnClickListener(this);
		userNameRadioButton.setOnClickListener(this);
		
		rg_login = (RadioGroup) findViewById(R.id.rg_login);
		rg_login.setOnCheckedChangeListener(this);
		
		tv_yh_login = (TextView) findViewById(R.id.tv_yh_login);
		
		call_number = (TextView)findViewById(R.id.call_number);
		call_number.setText("如果你未绑定手机，请拨打客服电话：4001234567，让客服人员协助您找回密码");
	}
	
	@Override
	public void onCheckedChanged(RadioGroup rg_loginb, int checkedId) {
		// Both branches clear the text because text typed under one input type may not suit the
		// other.
		if (checkedId == R.id.radio_telephone) {
			change_type = 1;
			et_zhmm_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_zhmm_name.setText("");
			et_zhmm_name.setHint("请输入11位手机号");
			tv_yh_login.setText("手机号：");
		} else if (checkedId == R.id.radio_user_name) {
			change_type = 0;
			et_zhmm_name.setInputType(InputType.TYPE_CLASS_TEXT);
			et_zhmm_name.setText("");
			et_zhmm_name.setHint("请输入您的用户名");
			tv_yh_login.setText("用户名：");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_wjmmxyb) {
			String telphoneNumber =  et_zhmm_name.getText()
					.toString();
			if (!TextUtils.isEmpty(telphoneNumber)) {
				// For example, "12345" fails on length and "1234567890a" fails isNumeric, while
				// "12345678901" passes. In user-name mode any non-empty text goes through.
				if (change_type == 1
						&& (telphoneNumber.length() != 11 || !isNumeric(telphoneNumber))) {
					LoginRegisterUtils.setErrorTips(et_zhmm_name, "手机号格式错误");
				} else {
					// Whatever was typed is stored here, a user name included.
					findPassword.setPhone(telphoneNumber);
					// This code is generated locally and carried in findPassword to the next
					// screen; the request built below does not include it.
					findPassword.setVerificationCode(StringUtils.getVerificationCode());
					sendSMS();
				}

			} else {
				LoginRegisterUtils.setErrorTips(et_zhmm_name, "手机号不能为空");
			}
		}
	}
	
	/**
	 * matches() needs the whole string to be digits, and "[0-9]*" also accepts "", so the empty
	 * check in onClick is what rejects empty input.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	private void sendSMS() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		// onResult dismisses this dialog through the field, so the field must be set before the
		// post.
		progressDialog = new ProgressDialogUtil(this);
		progressDialog.showProgressDialog("请稍候...");

		ConnectionHelper conn = ConnectionHelper.obtainInstance();
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("code", getSMSCode()));
		// Request id 0 is the only id onResult acts on.
		conn.httpPost(Constants.FORGET_SEND_CODE_URL, 0, nvp, requestReceiver);

	}
	
	/**
	 * Adds md5type "apiforgot" and the trimmed input to the common parameters. It flattens them
	 * into one string and encodes it with a fixed key, so the server receives a single "code"
	 * value.
	 */
	private String getSMSCode() {
		List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
		nvp.add(new BasicNameValuePair("md5type", "apiforgot"));
		nvp.add(new BasicNameValuePair("phone", et_zhmm_name
		.getText().toString().trim()));
		return Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "<FORGOT_API_KEY>");
	}

	/**
	 * Written by the single-choice list and read by the confirm button; 0 matches the item
	 * preselected in the dialog.
	 */
	private int selectedIndex = 0;
	
	private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String responses) {
			// Only request 0 with code 10200 is parsed. Any other reply skips straight to
			// dismissing the progress dialog.
			if (requestId == 0 && resultCode == 10200) {
				if (responses != null && responses.length() > 0) {
					Gson gson = new Gson();
					try {
						LoginBaseModel loginBaseModel = gson.fromJson(responses,
								LoginBaseModel.class);
						// Three cases: more than one account shows a chooser, exactly one goes on
						// directly, and anything else shows the server's message.
						if(loginBaseModel.isSuccess() && null != loginBaseModel.getUsers() && loginBaseModel.getUsers().size() > 1){
							
							final List<User> users = loginBaseModel.getUsers();
							// Names follow the order of users, so the index the dialog reports
							// selects the matching User.
							String[] arrayName = new String[users.size()];
							
							for (int i = 0; i < users.size(); i++) {
								arrayName[i] = users.get(i).getUsername();
							}
							AlertDialog alertDialog = new AlertDialog.Builder(FindPasswordActivity.this)
									.setTitle("请选择您的用户？")
									.setSingleChoiceItems(arrayName, 0, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											selectedIndex = which;
										}
									}).create();
							alertDialog.setButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (selectedIndex > -1) {
										
										User user = users.get(selectedIndex);
										findPassword.setUser(user);
										
										goToNextPage();
										
										dialog.dismiss();
									}
								}
							});
							alertDialog.show();
							// Once this is set, back cannot close the dialog; only the confirm
							// button does, and it also leaves the screen.
							alertDialog.setCancelable(false);
						}else if(loginBaseModel.isSuccess() && null != loginBaseModel.getUsers() && loginBaseModel.getUsers().size() == 1){
							findPassword.setUser(loginBaseModel.getUsers().get(0));
							goToNextPage();
						}else{
							ToastUtils.toast(FindPasswordActivity.this,loginBaseModel.getMsg());
						}
					} catch (JsonSyntaxException e) {
						Log.d("FindPasswordActivity, error when post by login api : ",
								e.getMessage());
						ToastUtils.toast(FindPasswordActivity.this, "发送验证码失败，请重试");
					} 
				} 
			}
			// Reached on every path, so the dialog opened in sendSMS always closes.
			progressDialog.dismissProgressDialog();
		}
	};
	
	/**
	 * 执行下一个界面的跳转
	 */
	private void goToNextPage(){
		Intent intent = new Intent(FindPasswordActivity.this,
				RestPaswordActivity.class);
		// putExtra with a model object needs FindPassword to be Serializable or Parcelable.
		intent.putExtra("FindPassword", findPassword);
		intent.putExtra("apiType", from);
		startActivity(intent);
		Toast.makeText(FindPasswordActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
		// Finishing means back from the reset screen does not return here.
		finish();
	}
}
