/*
 * Runs the first step of a password reset, in which a phone number is checked, a verification code
 * is requested and the entered code is verified. Tapping the code button calls requestAuthCode.
 * That call starts a 120-second countdown on a background Timer, and the Timer posts to the
 * Handler so the button label updates on the activity's thread. The shared time field both drives
 * the label and blocks repeat requests while it is above zero. Tapping the title-bar menu calls
 * checkAuthCode, which verifies the code with the server and, on success, hands the phone and code
 * to ForgotStep2Activity.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.entity.BaseResponse;
import com.calrafen.tools.InputValidator;

import java.util.Timer;
import java.util.TimerTask;

public class ForgotStep1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown length in seconds, since the task below ticks once every 1000 ms.
     */
    private static final int MAX_RESEND_TIME = 120;
    private static final int HANDLER_TIMER = 100;

    private EditText phoneEdt, authEdt;
    private TextView authBtn;

    private ReciprocalTake reciprocalTake;

    private Timer timer;
    private String phone, authText;
    /**
     * Written by the timer thread and read on the UI thread. It starts at 0, meaning no countdown,
     * is set to 120 on each new request and ends at -1 when the task cancels itself.
     */
    private int time;// 倒数时间计时

    /**
     * The Handler is created in a field initializer, so it is bound to the looper of the thread
     * that builds the activity. View updates posted from ReciprocalTake therefore run there and
     * not on the Timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TIMER:
                    // With time 0 the label offers a resend, and with time 37 it reads "37秒重发".
                    if (time == 0) {
                        authBtn.setText("重新发送");
                    } else {
                        authBtn.setText(time + "秒重发");
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public String getActivityName() {
        return "忘记密码第一步";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forgot);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_common_main_title);

        phoneEdt = (EditText) findViewById(R.id.forgot_phone_edt);
        authEdt = (EditText) findViewById(R.id.forgot_auth_edt);
        authBtn = (TextView) findViewById(R.id.forgot_auth_btn);
        authBtn.setOnClickListener(this);

        ((TextView) findViewById(R.id.back_btn)).setBackgroundResource(R.drawable.back_jiantou);
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(com.calrafen.R.id.title)).setText("输入手机号");
        ((TextView) findViewById(com.calrafen.R.id.menu)).setText("下一步");
        findViewById(R.id.menu_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_auth_btn:
                requestAuthCode();
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.menu_layout:
                checkAuthCode();
                break;
        }
    }

    /**
     * 请求验证码，倒计时未结束时不重复发送
     */
    private void requestAuthCode() {
        // The number is saved in the phone field so that both the check and the request use the
        // same text.
        phone = phoneEdt.getText().toString();
        if (!InputValidator.isPhone(phone)) {
            Toast.makeText(ForgotStep1Activity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (time > 0) {
            return;
        } else {
            time = MAX_RESEND_TIME;
            // Passing true makes a daemon timer, which will not keep the process alive on its own.
            timer = new Timer(true);
            reciprocalTake = new ReciprocalTake();
            // The task first runs with no delay, so 120 becomes 119 at once and the label shows
            // 119 straight away.
            timer.schedule(reciprocalTake, 0, 1000);

            String mobileParam = "mobile=" + phoneEdt.getText();
            RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
            // No progress dialog is shown, and only a failure response produces a message.
            loginReq.setUseProgress(false);
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
                @Override
                public void onLoadComplete(BaseResponse baseResponse) {
                    if (!baseResponse.isSuccess()) {
                        showLongMessage(baseResponse.getInfo());
                    }
                }

                @Override
                public void onNetworkError() {

                }
            });
            loginReq.executeGet(this, "加载中...", "http://www.sportapp.example/fPasswordAPI?" + mobileParam, BaseResponse.class);
        }
    }


    private void checkAuthCode() {
        phone = phoneEdt.getText().toString();
        if (!InputValidator.isPhone(phone)) {
            Toast.makeText(ForgotStep1Activity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            // The code is stored in authText because the success callback reads it, together with
            // phone, when the response arrives. The values sent forward are therefore those of the
            // most recent click.
            authText = authEdt.getText().toString();
            if (authText == null || authText.length() == 0) {
                Toast.makeText(ForgotStep1Activity.this, "请输入验证码", Toast.LENGTH_LONG).show();
            } else {
                // Both values are concatenated into the query string as entered. The phone number
                // has already passed isPhone, but the code is not escaped.
                String mobileParam = "mobile=" + phoneEdt.getText();
                String codeParam = "&code=" + authText;
                RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
                loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
                    @Override
                    public void onLoadComplete(BaseResponse baseResponse) {
                        if (baseResponse.isSuccess()) {
                            Intent intent = new Intent(ForgotStep1Activity.this, ForgotStep2Activity.class);
                            intent.putExtra(ForgotStep2Activity.INTENT_MOBILE, phone);
                            intent.putExtra(ForgotStep2Activity.INTENT_CODE, authText);
                            startActivity(intent);
                            // The step is finished after the next one starts, so Back from step
                            // two does not return here.
                            finish();
                        } else {
                            showLongMessage(baseResponse.getInfo());
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

                loginReq.executeGet(this, "加载中...", "http://www.sportapp.example/checkCodeFAPI?" + mobileParam + codeParam, BaseResponse.class);
            }
        }
    }

    private class ReciprocalTake extends TimerTask {
        @Override
        public void run() {
            // The decrement runs before the test. From 120, that gives 120 label updates from 119
            // down to 0, and the 121st tick brings time to -1 and cancels the task.
            time--;
            if (time < 0) {
                this.cancel();
            } else {
                handler.sendEmptyMessage(HANDLER_TIMER);
            }
        }
    }

}
