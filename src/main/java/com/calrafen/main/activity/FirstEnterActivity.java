/*
 * Shows an entry screen whose two tappable images both lead onward, picking the next screen from
 * the stored login account. A tap sends a user with a nonzero id or userid to MainActivity. Anyone
 * else goes to YYDGateActivity after a YYDService.loginIm call. The screen finishes itself in
 * either case, and back presses are swallowed, so only a tap leaves it.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.common.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.SharedPrefeUtil;

public class FirstEnterActivity extends BaseActivity implements
		OnClickListener {
	private ImageView enter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_first_enter);

		initView();
	}

	private void initView() {
		enter = (ImageView) findViewById(R.id.first_enter_bottom);
		enter.setOnClickListener(this);
		findViewById(R.id.first_enter_center).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_enter_bottom:
		case R.id.first_enter_center:
			 Account account = LoginInfo.getInstance().getAccount(this);
		        SharedPrefeUtil sp = new SharedPrefeUtil(this);
		        if (account.getId() == 0 && account.getUserid() == 0) {
		            sp.getAccount();

		        }
		        // An account counts as logged in when either id or userid is nonzero; both being 0
		        // means no saved login.
		        if (account.getId() != 0 || account.getUserid() != 0)
		        {
		        	MobclickAgent.onEvent(BaseApplication.getAppContext(), "splash_to_login_by_phone");
		        	Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so pressing back on the
					// next screen does not return here.
					finish();
		        }else{
		        	 YYDService.loginIm(this);
		        	Intent intent = new Intent(this, YYDGateActivity.class);
					startActivity(intent);
					finish();
		        }
			break;
		
		}
	}
}
