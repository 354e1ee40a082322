/*
 * Keeps an app-wide list of up to three invitees and shows a Toast when an addition is refused.
 * Callers get the shared instance through getIntance, which swaps in the calling Activity so each
 * Toast appears on the current screen, and then call addInvite.
 */
package com.calrafen.other;

import android.app.Activity;
import android.widget.Toast;

import com.calrafen.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀约帮助类
 */
public class InviteHelp {

    /**
     * One shared instance. Each call replaces the kept Activity with the one it passes, and later
     * Toasts use that Activity.
     */
    private static InviteHelp inviteHelp = null;
    /**
     * Each entry is a map with keys "url", "userId" and "nick"; being static, it outlives any one
     * instance or Activity.
     */
    public static List<Map<String, Object>> listInvite = new ArrayList<Map<String, Object>>();
    Activity context;

    public InviteHelp(Activity context) {
        this.context = context;
    }


    public static InviteHelp getIntance(Activity context) {
        if (inviteHelp == null) {
            inviteHelp = new InviteHelp(context);
        }
        inviteHelp.context = context;
        return inviteHelp;
    }

    /**
     * With a non-empty list, entries are scanned in order, and a matching url or a userId equal to
     * the logged-in account's id stops the scan with a Toast. The size is checked only after a
     * clean scan, so with three entries a new url is refused while a duplicate url gets the
     * duplicate message.
     */
    public void addInvite(String url, String userId, String nick) {
        int size = listInvite.size();
        if (size > 0) {
            boolean cotain = false;
            for (int i = 0; i < size; i++) {
                if (url.equals(listInvite.get(i).get("url"))) {
                    cotain = true;
                    Toast.makeText(context, "该对象已经在你的邀约列表", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (userId.equals(BaseApplication.sAccount.getUserid())) {
                    cotain = true;
                    Toast.makeText(context, "不能邀请自己", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            if (!cotain) {
                if (size >= 3) {
                    Toast.makeText(context, "最多只能邀约3人", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> inviteMap = new HashMap<>();
                inviteMap.put("url", url);
                inviteMap.put("userId", userId);
                inviteMap.put("nick", nick);
                listInvite.add(inviteMap);
            }
        } else {
            // With an empty list, only the self-invite check applies, and it tolerates a null
            // userId or account.
            if (userId != null && BaseApplication.sAccount != null
                    && userId.equals(BaseApplication.sAccount.getUserid())) {
                Toast.makeText(context, "不能邀请自己", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> inviteMap = new HashMap<>();
            inviteMap.put("url", url);
            inviteMap.put("userId", userId);
            inviteMap.put("nick", nick);
            listInvite.add(inviteMap);
        }
    }

}
