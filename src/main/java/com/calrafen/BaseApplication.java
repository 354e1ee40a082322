package com.calrafen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.calrafen.main.config.Config;
import com.calrafen.main.entity.Account;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.common.utils.ImageLoders;
import com.common.utils.LogUtil;

/**
 * The app's Application: holds the app context, the screen size, the signed-in account and the
 * chat helper, and sets up logging, the image loader and chat on start.
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate, before the rest of setup; until then getAppContext and getContext both
	 * return null.
	 */
	private static Context sContext;

	/** The signed-in account; LoginInfo keeps it current on every read and save. */
	public static Account sAccount;

	/** Screen size in pixels and density, set by initScreen. */
	public static int sWidth;
	public static int sHeigth;
	public static float sDensity;

	public static MyHXSDKHelper hxSDKHelper;

	/** True once the chat account was signed in on another device. */
	public static boolean isConfilict = false;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		LogUtil.initalize(Config.DEBUG);
		initScreenSize(getResources().getDisplayMetrics());
		ImageLoders.initImageLoader(this);
		// Loads the saved account here, so sAccount is already set when the first activity starts.
		sAccount = LoginInfo.getInstance().getAccount(this);
		hxSDKHelper = new MyHXSDKHelper();
		hxSDKHelper.onInit(this);
	}

	public static Context getAppContext() {
		return sContext;
	}

	public static Context getContext() {
		return sContext;
	}

	/** Reads the screen size from the activity's display. */
	public static void initScreen(Activity activity) {
		// Overwrites the size read from the application resources in onCreate with this activity's
		// display metrics.
		initScreenSize(activity.getResources().getDisplayMetrics());
	}

	private static void initScreenSize(DisplayMetrics dm) {
		sWidth = dm.widthPixels;
		sHeigth = dm.heightPixels;
		sDensity = dm.density;
	}
}
