/*
 * Collects up to three invite targets in a static list shared across the app, each entry a map
 * holding the url, userId and nick given to addInvite. A call is turned away with a toast when an
 * entry with the same url exists, when the userId equals the logged-in account's userid, or when
 * three entries are already held.
 */
package com.calrafen.main.other;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteHelp {

	private static InviteHelp inviteHelp = null;
	Activity context;

	/**
	 * Static, so entries outlive any one activity; each map uses the keys "url", "userId" and
	 * "nick".
	 */
	public static List<Map<String, Object>> listInvite = new ArrayList<Map<String, Object>>();

	public InviteHelp(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * One shared instance; each call replaces the kept activity with the one it passes.
	 */
	public static InviteHelp getIntance(Activity context) {

		if (inviteHelp == null) {
			inviteHelp = new InviteHelp(context);
		}
		inviteHelp.context = context;
		return inviteHelp;
	}

	public void addInvite(String url, String userId, String nick) {
		int size = listInvite.size();

		if (size > 0) {
			boolean cotain = false;
			for (int i = 0; i < size; i++) {

				// url must be non-null, since equals is called on it.
				if (url.equals(listInvite.get(i).get("url"))) {

					cotain = true;
					Toast.makeText(context, "该对象已经在你的邀约列表", Toast.LENGTH_SHORT)
							.show();
					break;

				} else if (userId.equals(String.valueOf(LoginInfo.getInstance()
						.getAccount(context).getUserid()))) {

					cotain = true;
					Toast.makeText(context, "不能邀请自己", Toast.LENGTH_SHORT).show();

					break;

				}

			}

			if (!cotain) {

				// The limit is checked only after both rejection checks: with three entries held,
				// a new url gets the limit toast.
				if (size >= 3) {

					Toast.makeText(context, "最多只能邀约3人", Toast.LENGTH_SHORT)
							.show();
				} else {

					Map<String, Object> ma = new HashMap<String, Object>();
					ma.put("url", url);
					ma.put("userId", userId);
					ma.put("nick", nick);

					listInvite.add(ma);
				}
			}

		} else {

			Map<String, Object> ma = new HashMap<String, Object>();
			ma.put("url", url);
			ma.put("userId", userId);
			ma.put("nick", nick);

			listInvite.add(ma);
		}

	}

}
