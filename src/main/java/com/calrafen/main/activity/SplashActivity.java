/*
 * Shows a launch screen for about two seconds, then sends the user to a first-run screen, the main
 * screen or the gate screen. onCreate sets up push, analytics and share handlers, starts a
 * background service, slides in the splash text and posts a 2000 ms delayed task. onResume then
 * calls checkLoginStatus. Before the 2000 ms mark it only sets mToMainActivity or mToLoginActivity
 * for the delayed task to act on; after the mark it navigates at once. The mIsFinished flag, set
 * in finish, keeps the two paths from both opening a screen.
 */
package com.calrafen.main.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.Util;

public class SplashActivity extends BaseActivity {

	/**
	 * Set only in finish. Both the delayed task and checkLoginStatus check it, so at most one of
	 * them opens the next screen.
	 */
	private boolean mIsFinished;
	
	/**
	 * Set by checkLoginStatus when it decides before the 2000 ms mark, and read later by the
	 * delayed task; each call sets at most one of the two flags.
	 */
	private boolean mToMainActivity = false;
	private boolean mToLoginActivity = false;
	
	/**
	 * Set at the end of onCreate, before onResume runs, so the first checkLoginStatus call usually
	 * sees less than 2000 ms elapsed and leaves navigation to the delayed task.
	 */
	private long mCreatedTime;
	
	private ImageView mIvSplish;
	
	private ImageView splashText;
	private LinearLayout storeIcon;
	
	@Override
	public String getActivityName() {
		return "程序启动页";
	}
	
	
	private Account account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		BaseApplication.initScreen(this);
		account = LoginInfo.getInstance().getAccount(this);
		JPushInterface.init(getApplicationContext());
        JPushInterface.setDebugMode(Config.DEBUG); 
		MobclickAgent.setDebugMode(Config.DEBUG);
		MobclickAgent.updateOnlineConfig(this);
		
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
        
        UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WX_APP_ID","YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
        

		Intent intent =new Intent(this,YYDService.class);
		intent.setAction("com.yueyundonglocate"); 
		startService(intent);

		LogUtil.d("umeng",Util.getUMengDeviceInfo(SplashActivity.this));
		
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		mIvSplish = (ImageView) this.findViewById(R.id.splash_img);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_splash_img);
		BitmapDrawable bd= new BitmapDrawable(getResources(), bm);
		mIvSplish.setBackgroundDrawable(bd);
		
		splashText = (ImageView) this.findViewById(R.id.splash_text);
		storeIcon = (LinearLayout) this.findViewById(R.id.splash_store_icon);
		
		
	    //入场动画
        AnimatorSet animationSet = animationSet(1, 0);
        // Arguments 1 and 0 make the text slide in from one screen width to the right back to its
        // own position while it fades in.
        animationSet.setTarget(splashText);
        animationSet.start();
        storeIcon.setVisibility(View.GONE);
		
		mHandler = new ActivityHandler(this, null);
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The first-run check wins over both flags. If neither flag is set yet, the task
				// does nothing and a later checkLoginStatus call has to navigate.
				if (!mIsFinished) 
				{
					if (firstEnter()) {
						SharedPrefeUtil sharedPrefeUtil =new SharedPrefeUtil(SplashActivity.this);
						sharedPrefeUtil.setKeyFirstInV4();
						Intent intent = new Intent(SplashActivity.this, FirstEnterActivity.class);
						SplashActivity.this.startActivity(intent);
						finish();
					}else if (mToMainActivity) 
					{
						// 登陆im
						YYDService.loginIm(SplashActivity.this);
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						SplashActivity.this.startActivity(intent);
						finish();
					}
					else if(mToLoginActivity)
					{
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "splash_to_login_by_phone");
						Intent intent = new Intent(SplashActivity.this, YYDGateActivity.class);
						SplashActivity.this.startActivity(intent);
						finish();
					}
				}
			}
		}, 2000);
		
		mCreatedTime = System.currentTimeMillis();
	}

	
	private boolean firstEnter(){
		boolean result = false;
		SharedPrefeUtil sharedPrefeUtil =new SharedPrefeUtil(SplashActivity.this);
		if (sharedPrefeUtil.isFirstInVersion()) {
			result = true;
		}
		return result;
	}
	   @Override
	    protected void onPause() {
	            
	            super.onPause();
	            JPushInterface.onPause(this);
	    }
	   @Override
	    protected void onResume() {
	            
	            super.onResume();
	            JPushInterface.onResume(this);
	            VersionInfo info = LoginInfo.getInstance().getVersionInfo(this);
	            // Runs on every resume, so this flag is saved as true each time the splash screen
	            // comes to the front.
	            info.isTopicFunNew = true;
	            LoginInfo.getInstance().saveVersionInfo(this, info);
	            checkLoginStatus();
	    }
	
	   @Override
	    protected void onDestroy() {
	            
	            super.onDestroy();
	            
	            // Detaches the background before recycling, so the view no longer draws the bitmap
	            // decoded in onCreate.
	            BitmapDrawable bd = (BitmapDrawable) mIvSplish.getBackground();
				mIvSplish.setBackgroundResource(0);
				bd.setCallback(null);
				bd.getBitmap().recycle();
				
	    }
	
	/** 入场动画 */
    private AnimatorSet animationSet(final double fromX, final double toX) {
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.setDuration(700);
        
        final int width = BaseApplication.sWidth;
        // With a width of 1080, fromX 1 and toX 0, FrX is 1080 and ToX is 0. The text moves 1080
        // pixels left over 700 ms while alpha rises from 0.5 to 1.0.
        float FrX = (float) (width*fromX);
        float ToX = (float) (width*toX);
        
        animationSet.playTogether(
                ObjectAnimator.ofFloat(splashText,"alpha",0.5f,1.0f,1.0f),
                ObjectAnimator.ofFloat(splashText,"translationX",FrX,ToX)
        );
        return animationSet;
    }
    
    
	/**
	 * 检查是否有保存的登录信息
	 */
	private void checkLoginStatus() 
	{
		SharedPrefeUtil sp = new SharedPrefeUtil(this);
		// An account with both ids 0 counts as not logged in, and the copy kept in SharedPrefeUtil
		// is tried as a fallback.
		if (account.getId() == 0 && account.getUserid() == 0 ) 
		{
			account = sp.getAccount();
		}
		
		if (!mIsFinished) 
		{
			if (account.getId() == 0 && account.getUserid() == 0 ) 
			{
				if (!mIsFinished)
				{
					// Past the 2000 ms mark the delayed task has already run, so navigation
					// happens here; this path skips the first-run check.
					if (System.currentTimeMillis() - mCreatedTime >= 2000) 
					{
						Intent intent = new Intent(this, YYDGateActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						// Before the mark, the flag is left for the delayed task to act on.
						mToLoginActivity = true;
					}
				}
			}
			else
			{
				if (!mIsFinished)
				{
					if (System.currentTimeMillis() - mCreatedTime >= 2000) 
					{
						// 登陆im
						YYDService.loginIm(SplashActivity.this);
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						mToMainActivity = true;
					}
				}
			}
		}
	}
	
	@Override
	public void finish() {
		// Set before super.finish so that any pending navigation path sees it and stays idle.
		mIsFinished = true;
		super.finish();
	}
	
}
