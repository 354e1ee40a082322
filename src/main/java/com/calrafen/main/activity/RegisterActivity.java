/*
 * Runs the first step of phone sign-up. The user enters a phone number and asks for an SMS code,
 * then submits the number, the code and a password for the server to check. Asking for a code
 * starts a once-per-second countdown on a background timer. Each tick is passed through a Handler
 * to relabel the resend button, and the shared time field blocks new requests until it runs out.
 * When the server accepts the code, ImproveUserInfoActivity opens with the phone and the
 * password's MD5 hash, and this screen closes.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.R;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.tools.InputValidator;
import com.calrafen.tools.MD5;
import com.calrafen.view.ProtocolDialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message code the timer task posts and the handler matches on.
     */
    private final static int HANDLER_TIMER = 100;
    /**
     * Countdown length in seconds. requestAuthCode sends no new request until time drops back to 0
     * or below.
     */
    private final static int MAX_RESEND_TIME = 120;

    private EditText phoneEdt;
    private EditText authEdt;
    private EditText pwdEdt;
    private TextView authBtn;

    private String phone;
    private String authText;
    private String pwd;

    private String oldPhone;
    private String errorInfo;
    /**
     * Seconds left before another code may be requested. It starts at 0, so the first request
     * always goes through. The timer thread writes it and the main thread reads it.
     */
    private int time;

    private CheckBox protocolCheckBox;

    // updates the resend button with the remaining seconds
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case HANDLER_TIMER:

                    // After a request, the first tick shows 119 seconds. The 120th tick brings
                    // time to 0 and turns the label back into the resend prompt.
                    if(time == 0)
                        authBtn.setText("重新发送");
                    else
                        authBtn.setText(time+"秒重发");

                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which a
            // plain Handler leaves empty.
            return false;
        }
    });

    private Timer timer;
    private ReciprocalTake reciprocalTake;

    private TextView backBtn;
    private TextView nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.activity_register);

        // The custom title layout can only be installed after the content view is set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_common_main_title);

        initView();
    }

    @Override
    public String getActivityName() {
        return "注册-手机注册";
    }

    private void initView() {
        ((TextView)findViewById(R.id.title)).setText("注册1/2");
        backBtn = (TextView) findViewById(R.id.back_btn);
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // The title bar's menu slot serves as the next button. Clicks are caught on its
        // surrounding menu_layout, not on the text itself.
        nextBtn = (TextView) findViewById(R.id.menu);
        findViewById(R.id.menu_layout).setOnClickListener(this);

        nextBtn.setTextColor(getResources().getColor(R.color.titlebg));
        nextBtn.setText("下一步");

        phoneEdt = (EditText) findViewById(R.id.register_phone_edt);
        phoneEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        authEdt = (EditText) findViewById(R.id.register_auth_edt);
        pwdEdt = (EditText) findViewById(R.id.register_pwd_edt);
        authBtn = (TextView) findViewById(R.id.register_auth_btn);
        authBtn.setOnClickListener(this);


        findViewById(R.id.register_auth_protocol_btn).setOnClickListener(this);
        protocolCheckBox = (CheckBox) findViewById(R.id.register_auth_checkbox);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the protocol dialog that onClick may have opened, so it does not outlive this
        // activity.
        ProtocolDialogHelper.dismissHelpInfoDialog();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_auth_btn: requestAuthCode(); break;
            case R.id.register_auth_protocol_btn: ProtocolDialogHelper.showHelpInfoDialog(this, "http://www.sports-server.example/agreement"); break;
            case R.id.back_layout:finish();break;
            case R.id.menu_layout:
                // The analytics event is logged before any validation, so taps that fail the
                // checks are counted too.
                MobclickAgent.onEvent(this, "click_register_next");
                checkAuthCode();
                break;
        }
    }

    private void requestAuthCode(){
        phone = phoneEdt.getText().toString();
        if(!InputValidator.isPhone(phone)){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            return;
        }

        oldPhone = phone;
        // A tap while the countdown is running does nothing and shows no message.
        if(time <= 0){
            time = MAX_RESEND_TIME;
            // The timer runs as a daemon. A delay of 0 with a 1000 ms period fires the first tick
            // at once.
            timer = new Timer(true);
            reciprocalTake = new ReciprocalTake();
            timer.schedule(reciprocalTake, 0, 1000);


            String mobileParam = "mobile="+phoneEdt.getText();
            RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

                @Override
                public void onLoadComplete(BaseResponse baseResponse) {
                    // Only failures are shown to the user. On success the countdown has already
                    // started, and network errors are ignored.
                    if (!baseResponse.isSuccess()) {
                        showLongMessage(baseResponse.getInfo());
                    }
                }

                @Override
                public void onNetworkError() {
                }

            });
            String url = "http://www.sports-server.example/getCodeAPI?" + mobileParam;
            loginReq.executeGet(this, "加载中...", url, BaseResponse.class);
        }
    }

    /**
     * Checks the phone, a non-empty code, the password rule and the agreement box in that order.
     * The first failure shows a toast and returns without a request.
     */
    private void checkAuthCode(){
        phone = phoneEdt.getText().toString();
        if(!InputValidator.isPhone(phone)){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
            return;
        }
        authText = authEdt.getText().toString();
        if(authText ==null || authText.length() == 0){
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
            return;
        }
        pwd = pwdEdt.getText().toString();
        if(!InputValidator.isRegisterPasswordValid(pwd)) {
            Toast.makeText(this, "请输入至少6位数的密码，且不含特殊字符", Toast.LENGTH_LONG).show();
            return;
        }
        if(!protocolCheckBox.isChecked()) {
            Toast.makeText(this, "请同意用户协议", Toast.LENGTH_LONG).show();
            return;
        }

        String mobileParam = "mobile="+phoneEdt.getText();
        String codeParam="&code="+authText;
        RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    Intent intent = new Intent(RegisterActivity.this, ImproveUserInfoActivity.class);
                    intent.putExtra("fromtype","1");
                    intent.putExtra("phone",phone);
                    // Only the MD5 hash of the password goes into the intent, not the typed value.
                    intent.putExtra("pwd",MD5.hash(pwd));
                    startActivity(intent);
                    // Finishing here means pressing back on the next screen does not return to
                    // this form.
                    finish();
                } else {
                    showLongMessage(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
            }

        });
        String url = "http://www.sports-server.example/checkCodeAPI?" + mobileParam+codeParam;
        loginReq.executeGet(this, "加载中...", url, BaseResponse.class);
    }

    // counts down the resend time once per second
    private class ReciprocalTake extends TimerTask{

        @Override
        public void run() {
            // Runs on the timer's background thread, so it must not touch views directly.
            time--;
            // On the 121st run time reaches -1. The task cancels itself and posts nothing, so the
            // label keeps the resend prompt.
            if(time < 0){
                this.cancel();
            }else{
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }
    }
}
