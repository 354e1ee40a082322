/*
 * Shows the user's Easemob chat conversations sorted newest first, with a placeholder view in
 * place of the list when there are none. Tapping a row checks whether the conversation id matches
 * a joined group: groups open an activity or group chat screen built from the last message's
 * string attributes, and anything else opens a single chat with the peer taken from that message.
 * Long-pressing offers to delete the conversation and, for a group the current user did not
 * create, to leave it on a background thread. refresh reloads from the SDK into the same list the
 * adapter was given and then asks the parent fragment to update its chat count, so it needs
 * onCreateView to have run and the fragment to have been built with a MessageFragment parent.
 */
package com.calrafen.message.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseFragment;
import com.common.utils.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.adapter.ChatAllHistoryAdapter;
import com.calrafen.disconver.entity.GroupTeam;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.ActionChatActivity;
import com.calrafen.message.activity.GroupChatActivity;
import com.calrafen.message.activity.SingleChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class MessageChatFragment extends BaseFragment {

	/**
	 * Leaves context null; refresh calls into context, so only instances built with a parent
	 * fragment can be refreshed.
	 */
	public MessageChatFragment() {
    }

    private final Logger logger = Logger.getLogger(getClass());
	private ListView chatListView;
	private ImageView chatNoDataImg;
	private TextView chatNoDataTxt;
	/**
	 * Placeholder view shown instead of chatListView whenever the loaded conversation list is
	 * empty.
	 */
	public View chatNoDataView;
	private ChatAllHistoryAdapter chatAdapter;
	/**
	 * refresh clears and refills this same instance instead of replacing it, then hands it to the
	 * adapter again.
	 */
	private List<EMConversation> conversationList;
	/**
	 * Parent fragment; refresh casts it to MessageFragment to update the chat count.
	 */
	private BaseFragment context;
	private boolean hidden;
	/**
	 * Snapshot of joined groups taken at setup; the click handler reads the group list again on
	 * each tap.
	 */
	private List<EMGroup> groups;

	public MessageChatFragment(BaseFragment context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_chat_list, null);
		initChatList(view,inflater);
		return view;
	}

    @Override
    public String getFragmentName() {
        return "主页-消息-聊天";
    }


	/**
	 * Finds the list and placeholder views, loads the sorted conversations into a new adapter,
	 * shows either the list or the placeholder, and installs the tap and long-press handlers.
	 */
	private void initChatList(View view, LayoutInflater inflater) {
		// 错误页面信息
		chatNoDataView = (View) view.findViewById(R.id.no_data_view);
		chatNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		chatNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		 chatNoDataImg.setImageResource(R.drawable.ball4);
        chatNoDataTxt.setText("还没有开始聊天哦.");
        chatListView = (ListView) view.findViewById(R.id.common_listview);
		chatListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // 获取会话列表
        conversationList = loadConversationsWithRecentChat();
        chatAdapter = new ChatAllHistoryAdapter(getActivity());
        chatAdapter.setDataList(conversationList);
        chatListView.setAdapter(chatAdapter);
        
        groups = EMGroupManager.getInstance().getAllGroups();
        // The loader always returns a non-null list, so in practice only emptiness decides here:
        // an empty list shows the placeholder and hides the list, otherwise the reverse.
        if (conversationList == null || conversationList.size() == 0){
                    	chatNoDataView.setVisibility(View.VISIBLE);
                    	chatListView.setVisibility(View.GONE);
                } else {
                	chatNoDataView.setVisibility(View.GONE);
                	chatListView.setVisibility(View.VISIBLE);
                }
		// 错误页面信息结束
        

		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            // 异常处理
		            if (position > chatAdapter.getCount()) {
		                return;
		            }
		            EMConversation conversation = chatAdapter.getItem(position);
		            
		         // 进入聊天页面
	                String username = conversation.getUserName();
	                // Compares the id with the logged-in account's IM name, so a conversation with
	                // oneself only shows a toast.
	                if (username.equals(LoginInfo.getInstance().getAccount(getActivity()).getImName()))
	                    Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
	                else {
	                	EMContact emContact = null;
	                	// 是群聊
	                	groups = EMGroupManager.getInstance().getAllGroups();
	                	
	                	for(EMGroup group: groups){
	                		if (group.getGroupId().equals(username)) {
	                			emContact = group;
	                			break;
	                		}
	                	}
	                	// 群或者私聊
	                	Intent intent = new Intent();
	                	// emContact is only ever assigned from the group list, so it is an EMGroup
	                	// whenever it is non-null.
	                	if (emContact != null &&  emContact instanceof EMGroup) {
	                		// 群聊
	                		EMMessage lastMessage = conversation.getLastMessage();
	                		String groupType;
							try {
								MobclickAgent.onEvent(BaseApplication.getAppContext(),
		                				"msg_click_chat_group");
								// The lookup without a default throws when the attribute is
								// missing, and the catch then treats the group as an activity. In
								// that case both the group event logged above and the action event
								// are recorded.
								groupType = lastMessage.getStringAttribute("groupType");
								
							} catch (EaseMobException e) {
								// 默认当作活动
								e.printStackTrace();
								groupType = "action";
								MobclickAgent.onEvent(BaseApplication.getAppContext(),
		                				"msg_click_chat_action");
							}
	                		intent.putExtra("groupType", groupType);
	                		// Routes by the extra just stored: "action" opens the activity chat,
	                		// and any other value opens the group chat.
	                		if(intent.getStringExtra("groupType").equals("action")){
	                		    try {
                                    GroupTeam groupTeam = new GroupTeam();
                                    // Missing attributes default to "", and parsing "" throws
                                    // NumberFormatException. For example, with no actionId the
                                    // parse fails, the catch below shows the failed_load_group
                                    // toast, and no screen opens.
                                    long groupId = Long.parseLong(lastMessage.getStringAttribute("actionId",
                                            ""));
                                    String logo = lastMessage.getStringAttribute("actionLogo", "");
                                    Long creatorId = Long
                                            .parseLong(lastMessage.getStringAttribute("creatorId", ""));
                                    String creatorName = lastMessage.getStringAttribute("nick", "");
                                    String creatorLogo = lastMessage.getStringAttribute("creatorLogo",
                                            "");
                                    groupTeam.setHxchatid(((EMGroup) emContact).getGroupId());
                                    groupTeam.setId(groupId);
                                    groupTeam.setLogo(logo);
                                    groupTeam.setLeaderid(creatorId);
                                    groupTeam.setName(emContact.getNick());
                                    groupTeam.setLeadername(creatorName);
                                    groupTeam.setLeaderlogo(creatorLogo);
                                    // The later setClass replaces this one, so ActionChatActivity
                                    // is the screen that starts.
                                    intent.setClass(getActivity(), GroupChatActivity.class);
                                    intent.putExtra("groupTeam", groupTeam);
                                    // The is_from_message flag is set only on the activity path.
                                    intent.putExtra("is_from_message", true);
                                    intent.setClass(getActivity(), ActionChatActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.showShortMessage(getActivity(), R.string.failed_load_group);
                                }
	                		}else{
	                		    
	                		    try {
                                    GroupTeam groupTeam = new GroupTeam();
                                    // Ordinary groups take their id from yydGroupId and their logo
                                    // from yydGroupUrl; no leader name is set on this path.
                                    long yydGroupId = Long.parseLong(lastMessage.getStringAttribute("yydGroupId",
                                            ""));
                                    String logo = lastMessage.getStringAttribute("yydGroupUrl", "");
                                    Long creatorId = Long
                                            .parseLong(lastMessage.getStringAttribute("creatorId", ""));
                                    String creatorLogo = lastMessage.getStringAttribute("creatorLogo",
                                            "");
                                    groupTeam.setHxchatid(((EMGroup) emContact).getGroupId());
                                    groupTeam.setId(yydGroupId);
                                    groupTeam.setLogo(logo);
                                    groupTeam.setLeaderid(creatorId);
                                    groupTeam.setLeaderlogo(creatorLogo);
                                    groupTeam.setName(emContact.getNick());
                                    intent.putExtra("groupTeam", groupTeam);
                                    intent.setClass(getActivity(), GroupChatActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.showShortMessage(getActivity(), R.string.failed_load_group);
                                    logger.error(e.getMessage(), e);
                                }
	                		}
	                		
	                	} else {
                                // The single-chat event is logged before any lookup, so it is
                                // recorded even when opening the chat fails.
                                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                                        "msg_click_chat_single");
	                        // 单聊
	                        try {
	                            EMMessage lastMessage = conversation.getLastMessage();
	                            if (lastMessage != null) {
	                                User user = new User();
	                                // For a received message the peer is the sender (uid, nick,
	                                // profile); for a sent one it is the recipient (toUid, toNick,
	                                // toProfile). Either way the peer identity comes from the last
	                                // message.
	                                if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
	                                    String userId = lastMessage.getStringAttribute("uid");
	                                    String nick = lastMessage.getStringAttribute("nick");
	                                    String profile = lastMessage.getStringAttribute("profile");
	                                    // A missing attribute or a non-numeric uid throws, and the
	                                    // outer catch turns that into the failed_load_user toast
	                                    // with a log entry.
	                                    user.setUserid(Long.parseLong(userId));
	                                    user.setNick(nick);
	                                    user.setLogo(profile);
	                                } else {
	                                    String userId = lastMessage.getStringAttribute("toUid");
	                                    String nick = lastMessage.getStringAttribute("toNick");
	                                    String profile = lastMessage.getStringAttribute("toProfile");
	                                    user.setUserid(Long.parseLong(userId));
	                                    user.setNick(nick);
	                                    user.setLogo(profile);
	                                }
	                                intent.setClass(getActivity(), SingleChatActivity.class);
	                                intent.putExtra("user", user);
	                                startActivity(intent);
	                            } else {
	                                ToastUtil.showShortMessage(getActivity(), R.string.failed_load_user);
	                                logger.error("lastMessage is null");
	                            }
	                        } catch (Exception e) {
	                            ToastUtil.showShortMessage(getActivity(), R.string.failed_load_user);
	                            logger.error(e.getMessage(), e);
	                        }
	                	}
	                }
			}
		});

		/**
		 * 长按删除和退出聊天
		 */
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
                    final int index, long id) {
                // 异常处理
		        if (index > chatAdapter.getCount()) {
		            return true;
		        }
				EMConversation conversation = chatAdapter.getItem(index);
				String username = conversation.getUserName();
				// Group detection matches the tap handler: the conversation id is compared with
				// the current joined-group ids.
				boolean isGroup = false;
				// 是群聊
            	List<EMGroup> groups   = EMGroupManager.getInstance().getAllGroups();
            	for(  EMGroup group : groups ){
            		if(group.getGroupId().equals(username)){
                		isGroup = true;
                		break;
                	}
            	}
				if (isGroup) {
				    try {
                        // If the user created the group, the dialog gets a null group id and
                        // offers only deletion. Otherwise the group id is passed, which adds the
                        // leave option. For example, creatorId "42" with account userid 42 allows
                        // deletion only. If the attribute is missing, the exception is printed and
                        // no dialog appears.
                        String creatorId = conversation.getLastMessage().getStringAttribute("creatorId");
                        if (Long.parseLong(creatorId) == LoginInfo.getInstance().getAccount(getActivity())
                                .getUserid()) {
                            showMsgLongClickDialog(index, null);
                        } else {
                            showMsgLongClickDialog(index, username);
                        }
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
				} else {
					showMsgLongClickDialog(index, null);
				}
				// Returning true marks the long press as handled, so the tap handler does not also
				// run for it.
				return true;
			}
		});

	}

	/**
	 * 获取所有会话
	 * 
	 * @return 按最后一条消息时间排序的会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		// 过滤掉messages seize为0的conversation
		for (EMConversation conversation : conversations.values()) {
			// Keeps only conversations that have at least one message and a non-null last message,
			// which the comparator depends on when it reads message times.
			if (conversation.getAllMessages().size() != 0
					&& conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Sorts newest first by last-message time. For example, con1 at 200 and con2 at 100
		// compare to -1, so con1 comes first. Equal times return 0, and Collections.sort keeps
		// such items in their current order.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage
						.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * 长按消息
	 * 
	 * @param index
	 */
	private void showMsgLongClickDialog(final int index, final String groupId) {
		// A non-null groupId adds a second item, so index 1 means leave only when that item is
		// present; index 0 is always delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] items;
        if (groupId != null) {
            items = new String[] { "删除该聊天", "退出讨论组" };
        } else {
            items = new String[] { "删除该聊天" };
        }
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The conversation is fetched from the adapter at the index when the user picks an
				// item, not when the dialog opens.
				EMConversation tobeDeleteCons = chatAdapter.getItem(index);
				switch (i) {
				case 0:
					
					// Removes the conversation from the SDK store as well as from the adapter;
					// refresh then reloads from the SDK, so the list shown matches the store.
					EMChatManager.getInstance().deleteConversation(
							tobeDeleteCons.getUserName(),
							tobeDeleteCons.isGroup());
					if (tobeDeleteCons.isGroup()) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"msg_click_delete_group");
					} else {
						MobclickAgent.onEvent(BaseApplication.getAppContext(),
								"msg_click_delete_single");
					}
					chatAdapter.remove(tobeDeleteCons);
					refresh();
					break;
				case 1:
				    try {
	                    // 退出组
	                    String creatorId = tobeDeleteCons.getLastMessage().getStringAttribute("creatorId");
	                    if (!creatorId.equals(String.valueOf(LoginInfo.getInstance().getAccount(getActivity())
	                            .getUserid()))) {
	                        MobclickAgent.onEvent(BaseApplication.getAppContext(),
	                                "msg_click_quit_group");
	                        // Leaves the group on the server (off the main thread) before the local
	                        // conversation is removed; if leaving throws, the conversation stays listed.
	                        final Activity activity = getActivity();
	                        new Thread() {
	                            public void run() {
	                                try {
	                                    EMGroupManager.getInstance().exitFromGroup(groupId);
	                                    // Adapter and view changes are posted back to the UI
	                                    // thread, because the leave call runs on the worker
	                                    // thread.
	                                    activity.runOnUiThread(new Runnable() {
	                                        public void run() {
	                                            EMChatManager.getInstance().deleteConversation(
	                                                    tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
	                                            chatAdapter.remove(tobeDeleteCons);
	                                            refresh();
	                                        }
	                                    });
	                                } catch (EaseMobException e) {
	                                    // A failed leave only shows a network error toast; the
	                                    // conversation stays as it was.
	                                    activity.runOnUiThread(new Runnable() {
	                                        public void run() {
	                                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
	                                        }
	                                    });
	                                }
	                            }
	                        }.start();
	                    } else {
	                        ToastUtil.showLongMessage(getActivity(), "活动创建者不能退出讨论组！");
	                    }
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }

					
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Reloads the sorted conversations, replaces the contents of conversationList in place,
	 * switches between the placeholder and the list, resets the adapter's data, and notifies the
	 * parent. It needs the views from initChatList and a MessageFragment context.
	 */
	public void refresh() {
			List<EMConversation> emConversations = loadConversationsWithRecentChat();

			if (emConversations == null || emConversations.size() == 0) {
				// The list is cleared even when empty so the adapter keeps no rows from before.
				conversationList.clear();
				chatNoDataView.setVisibility(View.VISIBLE);
				chatListView.setVisibility(View.GONE);
			} else {
				chatNoDataView.setVisibility(View.GONE);
				chatListView.setVisibility(View.VISIBLE);
				conversationList.clear();
				conversationList.addAll(emConversations);
			}
			// The adapter is given the same list instance it got at setup, now with the reloaded
			// contents.
			chatAdapter.setDataList(conversationList);
			((MessageFragment)context).updateChatCount();
	}

}
