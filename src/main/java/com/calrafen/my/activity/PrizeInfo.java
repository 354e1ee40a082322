/*
 * Collects a recipient name, address and mobile number for redeeming one prize, whose id and score
 * cost arrive in the launching Intent. A click on send runs checkData, which validates the fields
 * in order and passes them to sendData, which POSTs them. On success the prize's score is
 * subtracted from the stored account's rscore and the account is saved before the screen closes.
 */
package com.calrafen.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.other.LoginInfo;

import java.util.HashMap;

public class PrizeInfo extends BaseActivity implements View.OnClickListener {

	private float mScore;
	private String mId;

	@Override
	public String getActivityName() {
		return "我-收奖信息";
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_info);
		initView();
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "prize_enter_ok");	
	}
	
	private void initView()  {
		mId = getIntent().getStringExtra("id");
		// If the extra is missing the cost defaults to 0, so a later success deducts nothing.
		mScore = getIntent().getFloatExtra("score", 0);
		findViewById(R.id.prize_info_send).setOnClickListener(this);
		findViewById(R.id.prize_info_back_lay).setOnClickListener(this);
	}
	
	@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.prize_info_back_lay:
				finish();
				break;
			case R.id.prize_info_send:
				checkData();
				break;
			default:
				break;
			}
	}
	
	private void checkData() {
		String name = ((EditText)findViewById(R.id.prize_info_name)).getText().toString();
		String adrress = ((EditText)findViewById(R.id.prize_info_adrress)).getText().toString();
		String mobile = ((EditText)findViewById(R.id.prize_info_mobile)).getText().toString();
		// The checks run in order and only the first failing field is reported.
		if (name == null || "".equals(name)) {
			showToast("请填写收货人姓名");
		} else if (adrress == null || "".equals(adrress)) {
			showToast("请填写收货地址");
		} else if (!mobile.matches("^1[0-9]{10}$")) {
			showToast("请填写正确的手机号码");
		} else {
			sendData(name, adrress, mobile);
		}
	}
	
	private void sendData(String name, String adrress, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", mId);
		params.put("name", name);
		params.put("place", adrress);
		params.put("mobile", mobile);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				if (baseResponse.isSuccess()) {
					showToast("恭喜你，兑奖成功，我们将为你安排发货");
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "prize_buy_ok");	
					Account account = LoginInfo.getInstance().getAccount(PrizeInfo.this);
					// Example: an rscore of "120" with mScore 30.5 gives 89.5, which the int cast
					// truncates to "89".
					float curScore = Float.valueOf(account.getRscore());
					account.setRscore(String.valueOf((int)(curScore - mScore)));
					LogUtil.e("ddd", "PrizeInfo-sendData");
					// Saving updates the shared account, so PrizeActivity shows the new score the
					// next time it resumes.
					LoginInfo.getInstance().saveAccount(PrizeInfo.this, account);
					finish();
				} else {
					showToast(baseResponse.getInfo());
				}
			}
			// A network error does nothing, so the screen stays open and the form can be sent
			// again.
			@Override
			public void onNetworkError() {
			}
		});
		request.executePost(this, "加载中...", "http://www.sportsclub.example/buyProductAPIV?", BaseResponse.class, params);
	}

}
