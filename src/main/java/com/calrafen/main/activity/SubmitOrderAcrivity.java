/*
 * Runs the order-submission screen: it reads an Order from the launching intent, lets the user
 * pick a quantity, checks the phone number by SMS code when needed, and then runs a chain of
 * network calls. Control flows from the submit button through checkAuthCode, which may first
 * verify the code and save the number to the account, to sendOrder, then to pay through Alipay,
 * then to updatePayStatus and joinAction, and ends in one of two closing dialogs. mOrder and mNum
 * are shared across every step. A Timer countdown in time feeds button text back to the UI through
 * mHandler messages.
 */
package com.calrafen.main.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.utils.HandlerListener;
import com.common.utils.ToastUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Order;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.pay.alipay.Alipay;
import com.calrafen.pay.alipay.PayListener;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.CommonMessageDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 提交订单页面
 */
public class SubmitOrderAcrivity extends BaseActivity implements View.OnClickListener,HandlerListener{
	private final Logger mLogger = Logger.getLogger(getClass());
	/**
	 * Ticket count chosen by the user; changeNum keeps it at 1 or above, and sendOrder copies it
	 * into mOrder.buyNum.
	 */
	private int mNum = 1;
	private Button mBtSendOrder;
	private Button mBtSendCode;
	private EditText mEtMobile;
	private EditText mEtCode;
	private TextView mTvNum;
	private Order mOrder;
	private TextView mTvTotal;
	/**
	 * Set once a code request succeeds; the code field's watcher enables the submit button only
	 * after that.
	 */
	private boolean isClick=false;
	private Timer timer;
	/**
	 * Seconds left before a resend is offered; it counts down from MAX_RESEND_TIME on the timer
	 * thread and ends at -1 once the task cancels itself.
	 */
	private int time;
	private final int MAX_RESEND_TIME=120;
	/**
	 * Message id the countdown task posts so that the button text is changed on the UI thread.
	 */
	private final int HANDLER_TIMER=100;
	
	@Override
	public String getActivityName() {
		return "订单-提交订单";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		// initData must run first, because intView reads mOrder's mobile, title and price straight
		// away.
		initData();
		intView();
	}

	private void intView(){
		mBtSendOrder = (Button) findViewById(R.id.bt_send_order);
		mBtSendCode = (Button) findViewById(R.id.bt_send_code);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mTvNum = (TextView) findViewById(R.id.tv_count);
		mTvTotal = (TextView) findViewById(R.id.tv_total);
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.bt_add).setOnClickListener(this);
		findViewById(R.id.bt_subtract).setOnClickListener(this);
		mBtSendCode.setOnClickListener(this);
		mBtSendOrder.setOnClickListener(this);
		// Submit is enabled only after a code was requested and the field is non-empty; clearing
		// the field later does not disable it again.
		mEtCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(isClick && mEtCode.getText().toString().length()>0){
					mBtSendOrder.setEnabled(true);
					mBtSendOrder.setBackgroundResource(R.drawable.zhifu3_03);
				}
			}
		});
		
		// When the order already carries a number that needBindPhone accepts, the code step is
		// hidden and submit is enabled at once; checkAuthCode then goes straight to sendOrder.
		if(!CommonUtil.needBindPhone(mOrder.mobile)){//不需要绑定手机
			mEtMobile.setText(mOrder.mobile);
			mEtMobile.setEnabled(false);
			findViewById(R.id.bt_send_code).setVisibility(View.GONE);
			mEtCode.setVisibility(View.GONE);
			mBtSendOrder.setEnabled(true);
			mBtSendOrder.setBackgroundResource(R.drawable.zhifu3_03);
		}
		
		if(!TextUtils.isEmpty(mOrder.title)){
			((TextView)findViewById(R.id.tv_title)).setText(mOrder.title);
		}
		
		if(mOrder.price>0){
			((TextView)findViewById(R.id.tv_pay)).setText(getString(R.string.yuan,String.valueOf(mOrder.price)));
		}
		// A zero delta just draws the starting count and total.
		changeNum(0);
		// The countdown task posts HANDLER_TIMER here, and handleMessage receives those messages.
		mHandler = new ActivityHandler(this, this);
	}
	
	private void initData(){
		mOrder = (Order) getIntent().getSerializableExtra("order");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.bt_subtract:
				changeNum(-1);
				break;
			case R.id.bt_add:
				changeNum(1);
				break;
			case R.id.bt_send_code:
				requestCode();
				break;
			case R.id.bt_send_order:
				// The analytics event is recorded on every tap, before any validation.
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_send_order");
				checkAuthCode();
				break;
			default:break;
		}
	}
	//请求验证码
	private void requestCode(){
		String phone=mEtMobile.getText().toString();
		// A number that needBindPhone rejects gets a toast and no request.
		if(CommonUtil.needBindPhone(phone)){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			return;
		}else{
			String param="mobile="+phone;
			RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
			loginReq.setUseProgress(false);
			loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
				
				@Override
				public void onNetworkError() {
				}
				
				@Override
				public void onLoadComplete(BaseResponse baseResponse) {
					if(baseResponse.isSuccess()){
						isClick=true;
						// A countdown starts only when none is running (time is 0, or -1 after the
						// task cancelled), so another successful request during a countdown keeps
						// a single timer.
						if(time<=0){
							time=MAX_RESEND_TIME;
							timer=new Timer(true);
							// Daemon timer whose first tick runs immediately: 120 becomes 119 and
							// is posted, so the button shows 119 at once.
							timer.schedule(new ReciprocalTake(), 0, 1000);
						}
					}else{
						ToastUtil.showLongMessage(SubmitOrderAcrivity.this, baseResponse.getInfo());
					}
				}
			});
			loginReq.executeGet(SubmitOrderAcrivity.this, "加载中...", "http://www.sportsapp.example/getCodeAPI?"+param, BaseResponse.class);
		}
	}
	
	private void checkAuthCode(){
		final String phone=mEtMobile.getText().toString();
		// Three cases: an invalid typed number stops here; an order whose mobile needs binding
		// verifies the code first; otherwise the order is sent directly.
		if(CommonUtil.needBindPhone(phone)){
			showLongMessage("请输入正确的手机号");
		}else if(CommonUtil.needBindPhone(mOrder.mobile)){//需要绑定手机
			String authText=mEtCode.getText().toString();
			if(TextUtils.isEmpty(authText)){
				showLongMessage("验证码不能为空");
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone);  
			params.put("code", authText); 
			params.put("fromtype", "2");
			
			RequestClient<BaseResponse> requestClient=new RequestClient<BaseResponse>();
			requestClient.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
				
				@Override
				public void onNetworkError() {
				}
				
				@Override
				public void onLoadComplete(BaseResponse baseResponse) {
					if(baseResponse.isSuccess()){
						// After verification the typed number becomes the mobile on both the order
						// and the saved account, so sendOrder and later screens see it.
						mOrder.mobile = phone;
						Account account = LoginInfo.getInstance().getAccount(SubmitOrderAcrivity.this);
						account.setMobile(mOrder.mobile);
						LoginInfo.getInstance().saveAccount(SubmitOrderAcrivity.this, account);
						sendOrder();
					}else{
						showLongMessage(baseResponse.getInfo());
					}
				}
			});
			
			requestClient.executePost(this, "正在验证手机号...", "http://www.sportsapp.example/checkCodeAPIV2?", 
					BaseResponse.class, params);
		}else{//不需要绑定手机
			sendOrder();
		}
	}
	
	//创建支付宝订单
	private void sendOrder(){
		Account account=LoginInfo.getInstance().getAccount(this);
		StringBuilder builder=new StringBuilder("http://www.sportsapp.example/addOrderAlipayAPI?");
		// The query is built by plain concatenation; only the nickname is URI-encoded, and the
		// phone is appended as typed.
		builder.append("uid=").append(mOrder.productId);
		builder.append("&userid=").append(account.getUserid());
		builder.append("&username=").append(Uri.encode(account.getNick()));
		builder.append("&count_num=").append(mNum);
		builder.append("&h_phone=").append(mEtMobile.getText().toString());
		// Stored on the order because joinAction sends buynum after payment, by which time the
		// quantity buttons could have changed mNum.
		mOrder.buyNum = mNum;
		RequestClient<BaseStringResponse> requestClient=new RequestClient<BaseStringResponse>();
		requestClient.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			
			@Override
			public void onNetworkError() {
				showToast(R.string.network_error);
				mLogger.error("网络异常，创建订单失败,活动号:"+mOrder.productId);
			}
			
			@Override
			public void onLoadComplete(BaseStringResponse baseResponse) {
				boolean isSuccess=baseResponse.isSuccess();
				String payInfo=baseResponse.getResult();
				
				if(isSuccess && !TextUtils.isEmpty(payInfo)){
					// payInfo is an ampersand-separated key=value string, and the order id comes
					// from the first part that starts with out_trade_no. Example:
					// out_trade_no="A1" splits into two pieces, and stripping the quotes gives A1.
					// A value containing another = splits into more pieces, so orderId stays empty
					// and the failure toast is shown.
					String[] payInfoArr=payInfo.split("&");
					String orderId="";
					for(String str:payInfoArr){
						if(str.startsWith("out_trade_no")){
							String[] tradeNoArr=str.split("=");
							if(tradeNoArr.length==2){
								orderId=tradeNoArr[1];
								// strip the surrounding quotes
								orderId=orderId.substring(1, orderId.length()-1);
							}
							// Stops at the first matching part even when it could not be parsed.
							break;
						}
					}
					// Payment starts only when an order id was found; a successful response
					// without one is treated like a failure.
					if(!TextUtils.isEmpty(orderId)){
						pay(payInfo,orderId);
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "send_order_success");
					}else{
						showToast("创建订单失败，请稍候再试");
						mLogger.error("服务器内部错误，创建订单失败,活动号:"+mOrder.productId);
					}
				}else{
					showToast("创建订单失败，请稍候再试");
					mLogger.error("服务器内部错误，创建订单失败,活动号:"+mOrder.productId);
				}
			}
		});
		
		requestClient.executeGet(this, "正在创建订单...", builder.toString(), BaseStringResponse.class);
	}
	
	private void pay(String payInfo,final String orderId){
		Alipay alipay=new Alipay(this);
		// mOrderId inside the listener is the orderId passed to the PayListener constructor.
		alipay.setPayListener(new PayListener(orderId) {
			
			@Override
			public void success() {
				// A successful payment starts the server-side chain: mark the order paid, then
				// join the activity.
				updatePayStatus(mOrderId);
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "pay_order_success");
			}
			
			@Override
			public void processing() {
				showLongMessage("支付宝正在处理中...");
				// Processing and failure leave the screen open so the user can submit again.
				mLogger.error("支付宝正在处理中...,订单号："+mOrderId);
			}
			
			@Override
			public void failed() {
				showLongMessage("支付失败，请重试");
				mLogger.error("支付失败...,订单号："+mOrderId);
			}
		});
		alipay.pay(payInfo);
	}
	
	//更新支付状态
	private void updatePayStatus(final String orderId){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("orderid", orderId);
		RequestClient<BaseResponse> requestClient=new RequestClient<BaseResponse>();
		requestClient.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
			
			@Override
			public void onNetworkError() {
				// Money has already been taken at this point, so every failure from here on shows
				// a dialog that closes the screen rather than allowing a retry.
				showQuitMessageDialog("付款成功，但是更新订单状态失败.请联系客服人员。");
				mLogger.error("网络异常，付款成功，但是更新订单状态失败,订单号:"+orderId);
			}
			
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if(baseResponse.isSuccess()){
					// Joining happens only after the server has accepted the paid status.
					joinAction();
				}else{
					showQuitMessageDialog("付款成功，但是更新订单状态失败.请联系客服人员。");
					mLogger.error("服务器内部错误,付款成功，但是更新订单状态失败,订单号:"+orderId);
				}
			}
		});
		
		requestClient.executePost(this, "正在更新订单信息", "http://www.sportsapp.example/orderAlipaySuccessAPI", BaseResponse.class, params);
	}
	
	//报名活动
	private void joinAction(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", String.valueOf(mOrder.productId));
		// buyNum was set in sendOrder, so the joined count matches the count that was paid for.
		params.put("buynum", String.valueOf(mOrder.buyNum));
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
			
			@Override
			public void onNetworkError() {
				showQuitMessageDialog("付款成功，但加入活动失败， 请联系客服人员");
				mLogger.error("网络异常,付款成功，但加入活动失败， 请联系客服人员. 活动号:"+mOrder.productId);
			}
			
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				if(response.isSuccess()){
					int code=response.getCode();
					// A successful response still counts as a failure when its code is negative;
					// zero or above means joined.
					if(code>=0){
						showSendMsgMessageDialog("付款成功,你将收到付款成功的确认短信!");
					}else{
						showQuitMessageDialog("付款成功，但加入活动失败， 请联系客服人员.");
						mLogger.error("errorInfo:"+response.getInfo() + "  errorCode:" + response.getCode());
						mLogger.error("服务器内部错误，付款成功，但加入活动失败， 请联系客服人员. 活动号:"+mOrder.productId);
					}
				}else{
					showQuitMessageDialog("付款成功，但加入活动失败， 请联系客服人员");
					mLogger.error("errorInfo:"+response.getInfo() + "  errorCode:" + response.getCode());
					mLogger.error("网络异常,付款成功，但加入活动失败， 请联系客服人员. 活动号:"+mOrder.productId);
				}
			}
		});
		
		loginReq.executePost(this, "发送中...", "http://www.sportsapp.example/joinOneActionAPI?", BaseStringResponse.class, params);
	}
	
	private void changeNum(int num){
		// Example: with mNum at 1 and a delta of -1, the sum 0 is raised back to 1; three taps on
		// add from 1 give 4.
		mNum+=num;
		if(mNum<1){
			mNum=1;
		}
		mTvNum.setText(String.valueOf(mNum));
		// Total is count times unit price; for example, 3 tickets at a price of 50 show 150.
		mTvTotal.setText(getString(R.string.yuan, String.valueOf(mNum*mOrder.price)));
	}

	/**
	 * Runs on the Timer's background thread, so it only changes time and posts a message; the
	 * button itself is updated in handleMessage.
	 */
	private class ReciprocalTake extends TimerTask{
		@Override
		public void run() {
			time--;
			// After the tick that posts 0, the next tick drops time to -1 and cancels the task, so
			// no message is posted for -1.
			if(time<0){
				cancel();
			}else{
				mHandler.sendEmptyMessage(HANDLER_TIMER);
			}
		}
	}
	
	@Override
	public void handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
		case HANDLER_TIMER:
			// At 0 the button turns back into an enabled resend button; any other value shows the
			// seconds left.
			if(time==0){
				mBtSendCode.setText("重新获取");
				mBtSendCode.setEnabled(true);
				mBtSendCode.setBackgroundResource(R.drawable.zhifu2_03);
			}else{
				mBtSendCode.setText(time+"秒重发");
			}
			break;
		default:break;
		}
	}
	//退出dialog
	private void showQuitMessageDialog(String message){
		// Shows an OK-only dialog that cannot be dismissed by touching outside; OK closes the
		// screen without setting a result.
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
		commonMessageDialog.setMessage(message);
		commonMessageDialog.setCancelButtonVisibility(View.GONE);
		commonMessageDialog.setCanceledOnTouchOutside(false);
		commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
			@Override
			public void clickOk() {
				SubmitOrderAcrivity.this.finish();
			}
			@Override
			public void clickCancel() {}
		});
		commonMessageDialog.show();
	}
	//付款成功,你将收到付款成功的确认短信! dialog
	private void showSendMsgMessageDialog(String message){
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
		commonMessageDialog.setMessage(message);
		commonMessageDialog.setCancelButtonVisibility(View.GONE);
		commonMessageDialog.setCanceledOnTouchOutside(false);
		commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
			@Override
			public void clickOk() {
				// RESULT_OK is set only on this full-success path, so the caller can tell a
				// completed order from other exits.
				SubmitOrderAcrivity.this.setResult(RESULT_OK);
				SubmitOrderAcrivity.this.finish();
			}
			@Override
			public void clickCancel() {}
		});
		commonMessageDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and reports the key as handled; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
