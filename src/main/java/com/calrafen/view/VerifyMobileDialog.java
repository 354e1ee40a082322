/*
 * Runs a two-step phone verification dialog. The auth button requests a code by GET and starts a
 * 120-second resend countdown, and the check button posts the phone number and code for
 * validation. A successful check stores the number on the saved account and swaps the input layout
 * for the done layout. Every dismissal reports to the optional listener: onSuccess with the phone
 * if a check ever succeeded, otherwise onCanceled. A Timer task thread decrements the countdown
 * and a Handler on the constructing thread updates the button label.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.LogUtil;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.InputValidator;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyMobileDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {
	private final Context context;
	private final TextView authBtn;
	private final EditText authEdt;
	private final EditText mobileEdt;
	private final Button doneBtn;
	private View checkBtn;
	private View inputLayout;
	private View doneLayout;
	/**
	 * Seconds left before another code may be requested; 0 or below allows a new request, and the
	 * countdown ends at -1.
	 */
	private int  time;
	/**
	 * Set once a check succeeds and never cleared, so every later dismissal of this instance
	 * reports success.
	 */
	private boolean isSuccessed;
	private static final int HANDLER_TIMER = 100;
	private static final int MAX_RESEND_TIME = 120;// 重新获取验证码的等待时间(秒)
	private Timer timer;
	private IVerifyMoblieListerner ivVerifyMoblieListerner;
	/**
	 * Number read from the mobile field on the latest request or check; this is what onSuccess
	 * receives.
	 */
	private String phone;
	private String authText;

	public VerifyMobileDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public VerifyMobileDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.ui_verify_mobile_dialog);
		this.context = context;
		authBtn = (TextView) findViewById(R.id.dialog_verify_auth_btn);
		authBtn.setOnClickListener(this);
		authEdt = (EditText) findViewById(R.id.dialog_verify_auth_edt);
		mobileEdt = (EditText) findViewById(R.id.dialog_verify_mobile_edt);
		doneBtn = (Button) findViewById(R.id.dialog_verify_done_btn);
		doneBtn.setOnClickListener(this);
		checkBtn = (Button) findViewById(R.id.dialog_verify_check_btn);
		checkBtn.setOnClickListener(this);
		inputLayout = findViewById(R.id.dialog_verify_input_layout);
		doneLayout = findViewById(R.id.dialog_verify_done_layout);
		findViewById(R.id.dialog_verify_close_img).setOnClickListener(this);
		setOnDismissListener(this);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(ivVerifyMoblieListerner!=null){
			if(isSuccessed){
				ivVerifyMoblieListerner.onSuccess(phone);
			}else{
				ivVerifyMoblieListerner.onCanceled();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_verify_close_img:
			dismiss();
			break;
		case R.id.dialog_verify_auth_btn:
			requestAuthCode();
			break;
		case R.id.dialog_verify_check_btn:
			checkAuthCode();
			break;
		case R.id.dialog_verify_done_btn:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	public void setVerifyMoblieListerner(IVerifyMoblieListerner ivVerifyMoblieListerner) {
		this.ivVerifyMoblieListerner = ivVerifyMoblieListerner;
	}
	

	public interface IVerifyMoblieListerner {
		public void onSuccess(String phone);
		public void onCanceled();
	}

	private void requestAuthCode() {
		phone =mobileEdt.getText().toString();
		if (!InputValidator.isPhone(phone)) {
			Toast.makeText(context,"请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		// Taps during a running countdown are ignored, so only one code request is sent per
		// countdown.
		if (time > 0) {
			return;// 倒数没有结束时，不能进行操作
		}
		time = MAX_RESEND_TIME;
		timer = new Timer(true);
		// Daemon timer that fires immediately and then every 1000 ms; the first run already drops
		// time to 119.
		timer.schedule(new ReciprocalTake(), 0, 1000);
		String s = "mobile=" + mobileEdt.getText();
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse t) {
				// Only a failed response shows its message; network errors are not shown to the
				// user.
				if (!t.isSuccess()) {
					ToastUtil.showLongMessage(context, t.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executeGet(context, "加载中...", "https://www.sports-api.example/getCodeAPI?" + s,
				BaseResponse.class);

	}

	private void checkAuthCode() {
		phone =mobileEdt.getText().toString();
		if (!InputValidator.isPhone(phone)) {
			Toast.makeText(context,"请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		
		authText=authEdt.getText().toString();
		if(authText == null || authText.length() == 0){
			Toast.makeText(context,"请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileEdt.getText().toString());
		params.put("code",authText);
		params.put("fromtype","2");
		
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse t) {
				// The account is updated and saveAccount is called before the layouts switch, so
				// the done layout appears only after the new number is handed over for saving.
				if (t.isSuccess()) {
					isSuccessed = true;
					Account s=LoginInfo.getInstance().getAccount(context);
					s.setMobile(phone);
					LogUtil.e("ddd", "VerifyMobileDialog-checkAuthCode");
					LoginInfo.getInstance().saveAccount(context, s);
					inputLayout.setVisibility(View.GONE);
					doneLayout.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showLongMessage(context, t.getInfo());
				}
			}
			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(context, "加载中...", "https://www.sports-api.example/checkCodeAPIV2?",
				BaseResponse.class, params);

	}
	
	// 每秒倒数一次，并通知界面刷新重发按钮
		private class ReciprocalTake extends TimerTask {
			@Override
			public void run() {
				// Trace from 120: runs post labels for 119 down to 0, the post at 0 shows the
				// resend label, and the run that reaches -1 cancels this task without posting.
				time--;
				if (time < 0) {
					cancel();// 倒数结束，停止此任务
				} else {
					handler.sendEmptyMessage(HANDLER_TIMER);
				}
			}
		}

		/**
		 * Handler(Callback) binds to the looper of the thread that constructs the dialog, so label
		 * updates posted from the timer thread run there.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_TIMER:
					if (time == 0) {
						authBtn.setText("重新发送");
					} else {
						authBtn.setText(time+"秒重发");
					}
				default:
					break;
				}
				return false;
			}
		});
}
