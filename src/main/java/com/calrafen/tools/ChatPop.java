/*
 * Builds and shows a drop-down menu with two text items for an action's group chat. showActionPop
 * builds the items in code through addItem and wraps them in a focusable PopupWindow. The window
 * is kept in mPopup so that dismiss can close it. Each item's click closes the popup before doing
 * its work.
 */
package com.calrafen.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.easemob.chat.EMChatManager;

/**
 * Menu of an action's chat screen: the action's page, and clearing the chat history.
 */
public class ChatPop {

    /**
     * Null until the first show; each later show replaces it with a new window.
     */
    private PopupWindow mPopup;

    /**
     * Shows the menu under anchor. hxGroupId is the chat group, actionId the action, owner the
     * group owner's chat name; isFromMessage tells that the chat was opened from the message list
     * (else it was opened from the action's page, which is then simply returned to).
     */
    public void showActionPop(View anchor, final Activity activity, final String hxGroupId,
                              final String actionId, final String owner, final boolean isFromMessage) {
        // The menu is built in code, with no layout file: a vertical list of text rows.
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.parseColor("#E6333333"));

        addItem(activity, menu, "活动详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // When the chat was opened from the action's page, finishing it returns there
                // without starting a new page.
                if (!isFromMessage) {
                    activity.finish();
                    return;
                }
                String me = EMChatManager.getInstance().getCurrentUser();
                // The owner page opens only when the owner equals the current chat user; a null
                // owner gets the normal page.
                boolean isOwner = owner != null && owner.equals(me);
                Intent intent = new Intent(activity, isOwner ? ActionInfoOwnerActivity.class : ActionInfoActivity.class);
                // A non-numeric actionId opens nothing; the menu is already closed by then.
                try {
                    intent.putExtra("aId", Long.parseLong(actionId));
                } catch (NumberFormatException e) {
                    return;
                }
                intent.putExtra("is_from_chat", true);
                activity.startActivity(intent);
            }
        });
        addItem(activity, menu, "清空聊天记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The group's conversation is deleted, then the screen finishes with RESULT_OK so
                // its caller can tell the history was cleared.
                EMChatManager.getInstance().deleteConversation(hxGroupId, true);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

        // Focusable, with a background drawable and outside touches on, so a tap outside or the
        // back key closes it.
        mPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOutsideTouchable(true);
        mPopup.showAsDropDown(anchor);
    }

    private void addItem(Activity activity, LinearLayout menu, String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        // 12dp is converted to pixels; the sides get double, so each row has 24dp left and right
        // and 12dp top and bottom.
        int pad = Util.dpToPx(activity, 12);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.WHITE);
        item.setTextSize(15);
        item.setText(text);
        item.setOnClickListener(listener);
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void dismiss() {
        // Does nothing if the menu was never shown or is already closed.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
