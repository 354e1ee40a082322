/*
 * Callback for a message screen: it receives the total unread count when that changes and a
 * request to refresh.
 */
package com.calrafen.main.other;

public interface MessageFragmentListener {

	public void onUnreadMessageChanged(int sumUnread);
	
	public void refresh();

}
