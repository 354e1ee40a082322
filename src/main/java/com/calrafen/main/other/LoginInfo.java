/*
 * Holds the logged-in account and version info for the app, backed by SharedPrefeUtil storage.
 * Each getter reloads from storage and substitutes a new empty object when nothing is stored, so
 * callers never get null. Account reads and writes also mirror their result into
 * BaseApplication.sAccount. The account methods are synchronized on the single instance.
 */
package com.calrafen.main.other;

import android.content.Context;
import android.text.TextUtils;

import com.calrafen.BaseApplication;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.tools.SharedPrefeUtil;

public class LoginInfo {
	private static LoginInfo instance = null;
	private Account account;

	private boolean isLogining = false;

	private VersionInfo versionInfo;

	private LoginInfo() {
	}

	public static LoginInfo getInstance() {
		if (instance == null) {
			instance = new LoginInfo();
		}
		return instance;
	}

	public synchronized Account getAccount(Context context) {

		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		account = sp.getAccount();
		if (account == null) {
			account = new Account();
		}
		BaseApplication.sAccount = account;

		return account;
	}

	public synchronized void saveAccount(Context context, Account account) {
		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		// Makes id and userid equal: userid 0 with id 42 stores 42 in both, while userid 7 with id
		// 3 stores 7 in both.
		long userid = account.getUserid() == 0 ? account.getId() : account
				.getUserid();
		account.setUserid(userid);
		account.setId(userid);
		sp.saveAccount(account);
		this.account = account;
		BaseApplication.sAccount = account;
	}

	/**
	 * Merges into the stored account only the fields of user that are non-zero or non-empty, so
	 * blank values never erase stored ones; id and userid are not made equal here. Because
	 * getAccount has set the cached field and sAccount to the same object act, both see the
	 * changes.
	 */
	public synchronized void saveAccount(Context context, User user) {

		Account act = getAccount(context);

		if (user.getId() != 0) {
			act.setId(user.getId());
		}
		if (user.getUserid() != 0) {
			act.setUserid(user.getUserid());
		}
		if (!TextUtils.isEmpty(user.getLogo())) {
			act.setLogo(user.getLogo());
		}

		if (!TextUtils.isEmpty(user.getJob())) {
			act.setJob(user.getJob());
		}
		if (user.getMylike() != 0) {
			// mylike and age are stored as strings, so an age of 25 becomes "25".
			act.setLike(String.valueOf(user.getMylike()));
		}
		if (user.getAge() != 0) {
			act.setAge(String.valueOf(user.getAge()));
		}

		if (user.getUlevel() != 0) {
			act.setUlevel(user.getUlevel());
		}

		if (!TextUtils.isEmpty(user.getMobile())) {
			act.setMobile(user.getMobile());
		}

		if (!TextUtils.isEmpty(user.getNick())) {
			act.setNick(user.getNick());
		}
		if (!TextUtils.isEmpty(user.getSns())) {
			act.setSns(user.getSns());
		}

		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		sp.saveAccount(act);

	}

	public VersionInfo getVersionInfo(Context context) {

		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		versionInfo = sp.getVersionInfo();
		if (versionInfo == null) {
			versionInfo = new VersionInfo();
		}

		return versionInfo;
	}

	public void saveVersionInfo(Context context,
			VersionInfo versionInfo) {
		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		sp.saveVersionInfo(versionInfo);
		this.versionInfo = versionInfo;
	}

	public void deleteAccount(Context context) {
		account = null;
		// sAccount becomes an empty Account rather than null, so readers of it still get an object
		// after logout.
		BaseApplication.sAccount = new Account();
		SharedPrefeUtil sp = new SharedPrefeUtil(context);
		sp.clearAll();

	}

	public boolean isLogining() {
		return isLogining;
	}

	public void setLogining(boolean isLogining) {
		this.isLogining = isLogining;
	}

}
