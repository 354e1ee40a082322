/*
 * Runs the second and last step of a password reset, taking the phone number and verification code
 * handed over in the Intent by ForgotStep1Activity. When "完成" is tapped, the new password is
 * checked to be non-empty, passed through MD5.hash, and sent in a POST together with the mobile
 * and code. On success the screen closes, a prompt to log in again is shown and a Umeng analytics
 * event is recorded.
 */
package com.calrafen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.LoginResponse;
import com.calrafen.tools.MD5;

import java.util.HashMap;

/**
 * 忘记密码第二步
 */
public class ForgotStep2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys that ForgotStep1Activity uses when it builds the Intent that starts this screen.
     */
    public static final String INTENT_MOBILE = "intent_mobile";
    public static final String INTENT_CODE = "intent_code";

    private EditText pwdEdt;

    private String pass = "";
    private String mobile = "";
    private String code = "";

    @Override
    public String getActivityName() {
        return "忘记密码第二步";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forgot2);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_common_main_title);
        pwdEdt = (EditText) findViewById(R.id.forgot_pwd_edt);

        // getStringExtra yields null when the extra is absent, and that null replaces the
        // empty-string default.
        mobile = getIntent().getStringExtra(INTENT_MOBILE);
        code = getIntent().getStringExtra(INTENT_CODE);

        ((TextView) findViewById(R.id.back_btn)).setBackgroundResource(R.drawable.back_jiantou);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(com.calrafen.R.id.title)).setText("修改密码");
        ((TextView) findViewById(com.calrafen.R.id.menu)).setText("完成");
        findViewById(R.id.menu_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.menu_layout:
                modifyPwd();
                break;
        }
    }

    private void modifyPwd() {
        pass = pwdEdt.getText().toString();

        // Only the empty string is rejected, so a password made of spaces is accepted.
        if ("".equals(pass)) {
            Toast.makeText(ForgotStep2Activity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("code", code);
            // The plain password is not placed in the request; only the result of MD5.hash is
            // sent.
            params.put("password", MD5.hash(pass));
            RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
                @Override
                public void onLoadComplete(LoginResponse loginResponse) {
                    if (loginResponse.isSuccess()) {
                        // The toast is still shown after finish, because it is not tied to this
                        // activity's window.
                        finish();
                        showToast("请重新登录");
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "forgot_pwd_success");
                    } else {
                        showToast(loginResponse.getInfo());
                    }
                }

                @Override
                public void onNetworkError() {

                }
            });
            // The trailing "?" stays on the URL, and the parameters travel in the POST body from
            // the params map.
            loginReq.executePost(this, "正在登录...", "https://www.sportapp.example/updateMeFAPI?", LoginResponse.class, params);
        }

    }
}
