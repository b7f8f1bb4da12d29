/*
 * Registers a new account from a screen that collects username, phone, SMS code, password and an
 * optional invite code. Every request posts a single "code" parameter, built by Authcode.Encode
 * over LoginRegisterUtils common parameters. Each request is tagged with a response id (0
 * register, 1 send SMS code, 2 username check), and one shared receiver branches on that id. A
 * username check runs when the username field loses focus, and its outcome in isCross decides
 * whether the register button registers or checks again. On success the login is saved, the device
 * is posted and the activity finishes with RESULT_OK.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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
import net.taltaria.lottery.scan.zxing.ScanActivity;
import net.taltaria.lottery.util.ProgressDialogUtil;
import net.taltaria.lottery.util.StringUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * description: 注册
 */
public class RegistorActivity extends LCBaseActivity implements
        View.OnClickListener {

    private EditText userNameEditText; // 用户名
    private EditText phoneEditText; // 手机号码
    private EditText et_sj_yzm; //手机验证码
    private EditText passwordEditText; // 密码
    private Button bt_yzm;//获取手机验证码
    private CheckBox cB_daogouxieyi;
    private Button button_registration; // 注册按钮
    private boolean isFocus = false;
    private EditText invitedCodeEditText;
    /**
     * Result of the last username check: set false when the check reports a negative status and
     * true on status "1". It starts true, so registering is allowed before any check has answered,
     * and onClick checks again instead of registering while it is false.
     */
    private boolean isCross = true;
    /**
     * Created anew by sendSMS and registor and null until one of them runs, which is why onResult
     * checks it before dismissing.
     */
    private ProgressDialogUtil progressDialog;
    /**
     * apiType extra from the launching intent, passed into every getCommonParameters call; it
     * stays null when the extra is absent.
     */
    private String from;
    /**
     * Request code for the scanner, matched again in onActivityResult.
     */
    private final static int SCANNING_REQUEST_CODE = 1;
    /**
     * Single callback for all three posts: responseId is the id given to httpPost and selects the
     * branch. For ids 0 and 1 the body is parsed only when resultId is 10200 and the body is
     * non-empty.
     */
    private final ConnectionHelper.RequestReceiver requestReceiver = new ConnectionHelper.RequestReceiver() {

        @Override
        public void onResult(int resultId, int responseId, String responses) {
            // Registration reply.
            if (responseId == 0) {
                if (resultId == 10200 && responses != null && responses.length() > 0) {
                    try {
                        LoginBaseModel loginBaseModel = new Gson().fromJson(responses, LoginBaseModel.class);
                        if (loginBaseModel.isSuccess()) {
                            MobclickAgent.onEvent(RegistorActivity.this, "register_success");
                            User user = new User();
                            // The saved user is built from the field contents at reply time,
                            // untrimmed, while getCode sent trimmed values.
                            user.setPhone(phoneEditText.getText().toString());
                            user.setUsername(userNameEditText.getText().toString());
                            user.setPassword(passwordEditText.getText().toString());
                            // Stores the login data and user, then posts the device with the flag
                            // true, before the activity finishes.
                            LoginRegisterUtils.saveLoginPreference(loginBaseModel, user, RegistorActivity.this);
                            new LoginRegisterUtils(RegistorActivity.this).postDeviceForTZZ(RegistorActivity.this, true);
                            // The invite code is stored even when empty, which overwrites any
                            // earlier value under this key.
                            PreferencesUtils.putString(RegistorActivity.this, "preference_invitedcode", invitedCodeEditText.getText().toString());
                            Intent intent = new Intent();
                            // Hands RESULT_OK back to the starting activity; the empty intent
                            // carries no extras.
                            RegistorActivity.this.setResult(Activity.RESULT_OK, intent);
                            RegistorActivity.this.finish();
                        } else {
                            Toast.makeText(RegistorActivity.this, loginBaseModel.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON ends in the generic failure toast instead of escaping the
                        // callback.
                        Log.d("RegistorActivity, error when post by login api : ", e.getMessage());
                        Toast.makeText(RegistorActivity.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegistorActivity.this, "注册失败，请重试", Toast.LENGTH_LONG).show();
                }
            } else if (responseId == 1) {
                // SMS code reply, gated the same way as the registration reply.
                if (resultId == 10200 && responses != null && responses.length() > 0) {
                    try {
                        LoginBaseModel loginBaseModel = new Gson().fromJson(responses, LoginBaseModel.class);
                        if (loginBaseModel.isSuccess()) {
                            Toast.makeText(RegistorActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                        } else {
                            // Uses the default text when the server message is blank; this branch
                            // reads getMessage, while the registration branch reads getMsg.
                            Toast.makeText(RegistorActivity.this, StringUtils.isBlank(loginBaseModel.getMessage()) ? "发送验证码失败，请重试" : loginBaseModel.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonSyntaxException e) {
                        Log.d("RegistorActivity, error when post by login api : ", e.getMessage());
                        Toast.makeText(RegistorActivity.this, "发送验证码失败，请重试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RegistorActivity.this, "发送验证码失败，请重试", Toast.LENGTH_LONG).show();
                }
            } else if (responseId == 2) {
                // Username check, parsed whatever the resultId. Gson returns null for a null or
                // empty body, and the null checks absorb that. Example: status "-2" parses to -2,
                // which is below 0, so an error tip is shown and isCross becomes false. Status "0"
                // leaves isCross unchanged, and a non-numeric or null status throws
                // NumberFormatException, which is caught.
                try {
                    LoginBaseModel loginBaseModel = new Gson().fromJson(responses, LoginBaseModel.class);
                    if (loginBaseModel != null && Integer.parseInt(loginBaseModel.getStatus()) < 0) {
                        LoginRegisterUtils.setErrorTips(userNameEditText, loginBaseModel.getMessage());
                        isCross = false;
                    } else {
                        if (loginBaseModel != null && "1".equals(loginBaseModel.getStatus())) {
                            isCross = true;
                        }
                    }
                } catch (JsonSyntaxException | NumberFormatException e) {
                    Log.d("RegistorActivity, error when post by check api : ", e.getMessage());
                }
            }
            // Runs for every response id, so even a username check resets the register button's
            // label and re-enables it.
            button_registration.setText("注册");
            button_registration.setEnabled(true);
            if(progressDialog!=null){
                progressDialog.dismissProgressDialog();
            }

        }
    };


    /**
     * Reads apiType and wires the terms link, the scanner and the register and SMS buttons. A
     * username check starts whenever the username field loses focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginregister_register);


        super.setBackButton(this);
        MobclickAgent.onEvent(this, "register");
        Intent intent = getIntent();
        if (intent.hasExtra("apiType")) {
            from = intent.getStringExtra("apiType");
        }
        bt_yzm = (Button) findViewById(R.id.bt_yzm);
        bt_yzm.setOnClickListener(this);

        cB_daogouxieyi = (CheckBox) findViewById(R.id.cB_daogouxieyi);
        TextView tv_daigouxieyi = (TextView) findViewById(R.id.TV_daigouxieyi);
        // Html.fromHtml renders the underline inside the title brackets.
        tv_daigouxieyi.setText(Html.fromHtml("《<u>乐彩用户条款</u>》"));
        tv_daigouxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistorActivity.this, WebViewActivity.class);
                // The terms are a bundled asset page shown in WebViewActivity.
                intent.putExtra("url", "file:///android_asset/html/user_terms.html");
                intent.putExtra("title", "乐彩用户条款");
                startActivity(intent);
            }
        });
        ImageButton ib_scan = (ImageButton) findViewById(R.id.ib_scan);
        ib_scan.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistorActivity.this, ScanActivity.class);
                intent.putExtra("backToPreView", true);
                // The scan result comes back through onActivityResult under SCANNING_REQUEST_CODE.
                RegistorActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
            }
        });
        phoneEditText = (EditText) findViewById(R.id.et_name);
        // Numeric keypad for the phone field.
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_sj_yzm = (EditText)findViewById(R.id.et_sj_yzm);
        passwordEditText = (EditText) findViewById(R.id.et_password);


        userNameEditText = (EditText) findViewById(R.id.et_username);
        invitedCodeEditText = (EditText) findViewById(R.id.et_invitedcode);
        // 用户名输入框失去焦点时校验用户名是否可用
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Only losing focus triggers the check; gaining focus does nothing.
                    ckFormData();
                }
            }
        });
        button_registration = (Button) findViewById(R.id.button_registration);
        button_registration.setOnClickListener(this);

    }

    /**
     * Pulls an invite code out of a scan result: the segment right after the first "invite"
     * segment becomes the code. For example, "x/invite/AB12/y" splits to [x, invite, AB12, y] and
     * sets AB12. A result without "/", or with "invite" as its last segment, leaves the field
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String result = data.getExtras().getString("result");
                    if (!StringUtils.isBlank(result) && result.indexOf("/") > -1) {
                        String[] splitArray = result.split("/");
                        for (int i = 0; i < splitArray.length; i++) {
                            if (splitArray[i].equals("invite") && splitArray.length > i + 1) {
                                invitedCodeEditText.setText(splitArray[i + 1]);
                                // Locking the field keeps the scanned code from being edited.
                                invitedCodeEditText.setEnabled(false);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks the server whether the typed username is free. Type "username" and unique "1" go with
     * the common parameters, the whole set is encoded into one code value, and the reply arrives
     * as response id 2.
     */
    private void ckFormData() {
        List<NameValuePair> nvps = LoginRegisterUtils.getCommonParameters(from, this);
        nvps.add(new BasicNameValuePair("input", userNameEditText.getText().toString()));
        nvps.add(new BasicNameValuePair("type", "username"));
        nvps.add(new BasicNameValuePair("unique", "1"));
        String code = Authcode.Encode(LoginRegisterUtils.getParametersString(nvps), "YOUR_FORM_API_KEY");
        ConnectionHelper conn = ConnectionHelper.obtainInstance();
        List<NameValuePair> nvp = new ArrayList<>();
        nvp.add(new BasicNameValuePair("code", code));
        conn.httpPost(Constants.FORM_CHECK_URL, 2, nvp, requestReceiver);
    }

    private void sendSMS(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from the focused view before the wait dialog appears.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.showProgressDialog("请稍候...");
        ConnectionHelper conn = ConnectionHelper.obtainInstance();
        List<NameValuePair> nvp = new ArrayList<>();
        nvp.add(new BasicNameValuePair("code", getSMSCode()));
        // The dialog shown above is dismissed by onResult when the id 1 reply arrives.
        conn.httpPost(Constants.REGISTER_SEND_CODE_URL, 1, nvp, requestReceiver);
    }

    /**
     * Encodes md5type apireg and the trimmed phone under the same key as registration.
     */
    private String getSMSCode() {
        List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
        nvp.add(new BasicNameValuePair("md5type", "apireg"));
        nvp.add(new BasicNameValuePair("phone", phoneEditText.getText().toString().trim()));
        return Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "YOUR_REGIST_API_KEY");
    }

    /**
     * Posts registration as response id 0; onClick has already disabled the button, and onResult
     * enables it again.
     */
    private void registor() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.showProgressDialog("请稍候...");
        ConnectionHelper conn = ConnectionHelper.obtainInstance();
        List<NameValuePair> nvp = new ArrayList<>();
        nvp.add(new BasicNameValuePair("code", getCode()));
        conn.httpPost(Constants.REGISTER_URL, 0, nvp, requestReceiver);
    }

    /**
     * Builds the registration payload from trimmed field values plus the device id and an os tag.
     * invite_code is added only when the field is non-empty; only its length is checked, so a code
     * of spaces is still sent.
     */
    private String getCode() {
        List<NameValuePair> nvp = LoginRegisterUtils.getCommonParameters(from, this);
        nvp.add(new BasicNameValuePair("username", userNameEditText.getText().toString().trim()));
        nvp.add(new BasicNameValuePair("phone", phoneEditText.getText().toString().trim()));
        nvp.add(new BasicNameValuePair("password", passwordEditText.getText().toString().trim()));
        nvp.add(new BasicNameValuePair("captcha", et_sj_yzm.getText().toString().trim()));
        nvp.add(new BasicNameValuePair("md5type", "apireg"));
        nvp.add(new BasicNameValuePair("os", "and"));
        nvp.add(new BasicNameValuePair("unioncode", Utils.getDeviceID(this)));

        if (invitedCodeEditText.getText().toString().length() > 0) {
            nvp.add(new BasicNameValuePair("invite_code", invitedCodeEditText
                    .getText().toString()));
        }

        return Authcode.Encode(LoginRegisterUtils.getParametersString(nvp), "YOUR_REGIST_API_KEY");
    }

    /**
     * True only when both strings are non-empty according to StringUtils.isEmpty.
     */
    public boolean isExist(String username, String password) {
        return !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password);
    }

    /**
     * The register path checks, in order, username, phone, SMS code, password rule, terms box and
     * the username check result, stopping at the first failure with an error tip or toast. Only
     * when all of them pass does it lock the button and register.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.button_registration) {
            String strUsername = userNameEditText.getText().toString();
            String strPhone = phoneEditText.getText().toString();
            String strVphone = et_sj_yzm.getText().toString();
            String strPassword = passwordEditText.getText().toString();
            if (StringUtils.isEmpty(strUsername)) {
                LoginRegisterUtils.setErrorTips(userNameEditText, "用户名不能为空");
            } else if (StringUtils.isEmpty(strPhone)) {
                LoginRegisterUtils.setErrorTips(phoneEditText, "手机号不能为空");
            } else if(StringUtils.isEmpty(strVphone)){
                LoginRegisterUtils.setErrorTips(et_sj_yzm, "验证码不能为空");
            }  else {
                // checkPwd returns a code that indexes PWD_TIPS, and only PWD_NUM_CHR is accepted.
                int ckPwd = LoginRegisterUtils.checkPwd(strPassword);
                if (ckPwd != LoginRegisterUtils.PWD_NUM_CHR) {
                    LoginRegisterUtils.setErrorTips(passwordEditText, LoginRegisterUtils.PWD_TIPS[ckPwd]);
                } else if(!cB_daogouxieyi.isChecked()){
                    Toast.makeText(this,"请同意《乐彩网用户条款》",Toast.LENGTH_LONG ).show();
                } else if (!isCross) {
                    // A failed username check blocks registration and runs the check again
                    // instead.
                    ckFormData();
                } else {
                    // Stays disabled until onResult enables it, so repeated taps cannot send
                    // duplicate registrations.
                    button_registration.setText("注册中...");
                    button_registration.setEnabled(false);
                    registor();
                }
            }
        } else if(v.getId() == R.id.bt_yzm){
            String strPhone = phoneEditText.getText().toString();
            // isBlank rejects a phone of only spaces here, while the register path uses isEmpty.
            if (StringUtils.isBlank(strPhone))
                Toast.makeText(this,"请填写您的手机号码",Toast.LENGTH_LONG).show();
            else
                sendSMS();
        }
    }


    /**
     * Opposite sense to isExist: true when any of the three values is empty.
     */
    public boolean isCheck(String strUsername, String strPhone,
                           String strPassword) {
        return StringUtils.isEmpty(strUsername)
                || StringUtils.isEmpty(strPhone)
                || StringUtils.isEmpty(strPassword);
    }


}
