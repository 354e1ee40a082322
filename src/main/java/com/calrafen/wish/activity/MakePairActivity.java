/*
 * Asks the server for a sports partner near the user's stored position and, on a match, opens a
 * one-to-one chat with that person and closes; otherwise it shows the server's message or a
 * network error and offers a retry that sends the same request again.
 */
package com.calrafen.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.main.config.Constants;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.wish.entity.MakePairResponse;

/**
 * Quick match: asks the server (fastDreamAPI) for someone nearby who wants the same sport on the
 * same days, then opens a private chat with that person, seeded with the match ("pairItem").
 */
public class MakePairActivity extends BaseActivity implements View.OnClickListener {

	private TextView statusText;
	private View retryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_make_pair);
		statusText = (TextView) findViewById(R.id.make_pair_status);
		retryButton = findViewById(R.id.make_pair_retry);
		retryButton.setOnClickListener(this);
		findViewById(R.id.make_pair_back).setOnClickListener(this);
		match();
	}

	private void match() {
		// Each attempt resets the status text and hides retry until the attempt fails.
		statusText.setText("正在为你寻找附近想一起运动的人…");
		retryButton.setVisibility(View.GONE);
		Account account = LoginInfo.getInstance().getAccount(this);
		RequestClient<MakePairResponse> request = new RequestClient<MakePairResponse>();
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MakePairResponse>() {
			@Override
			public void onLoadComplete(MakePairResponse response) {
				// A match needs both the success flag and a result; success without a result falls
				// to the message branch.
				if (response.isSuccess() && response.getResult() != null) {
					Intent intent = new Intent(MakePairActivity.this, SingleChatActivity.class);
					// The partner's id goes as a string, and the whole result goes along as
					// "pairItem".
					intent.putExtra("userId", String.valueOf(response.getResult().userid));
					intent.putExtra("pairItem", response.getResult());
					startActivity(intent);
					finish();
				} else {
					statusText.setText(response.getInfo());
					retryButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNetworkError() {
				statusText.setText(R.string.network_error);
				retryButton.setVisibility(View.VISIBLE);
			}
		});
		// The position is appended straight onto the base URL text: latitude 30.5 and longitude
		// 114.3 give lat=30.5&lnt=114.3.
		request.executeGet(this, "加载中...", Constants.URL_FAST_DREAM_API + "lat=" + account.getLat() + "&lnt="
				+ account.getLnt(), MakePairResponse.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.make_pair_retry) {
			match();
		} else {
			// Only retry and back use this listener, so any other view here is back.
			finish();
		}
	}
}
