/*
 * Shows a two-page message screen: page 0 holds a separately managed chat conversation fragment,
 * and page 1 holds a pull-to-refresh list of action messages fetched page by page over HTTP. Tab
 * taps and page swipes both switch pages, and each keeps clickId and the underline in step. The
 * MessageNum singleton holds a count that drives the action-tab badge and the activity's menu
 * badge. The chat badge reads the chat SDK's unread count instead. Loading state, the current page
 * number and the shared actionList live in fields that the request callbacks update.
 */
package com.calrafen.message.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseFragment;
import com.common.volleyext.RequestClient;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.SMessage;
import com.calrafen.main.other.MessageFragmentListener;
import com.calrafen.message.adapter.MessageMessageAdapter;
import com.calrafen.message.entity.MessageListResponse;
import com.calrafen.message.entity.MessageNum;
import com.calrafen.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, MessageFragmentListener {
	/**
	 * Root view, kept across onCreateView calls so the pages and the loaded list survive when the
	 * fragment's view is handed out again.
	 */
	private View view;
	private ViewPager pager;
	/**
	 * Page views in pager order: index 0 is the chat container and index 1 is the action list,
	 * because initChatList runs before initActionList. The adapter holds this same list.
	 */
	private ArrayList<View> mListViews;

	private TextView chatButton;
	private View chatLine;

	/** 活动的消息布局 **/
	private View actionNoDataView;
	private ImageView actionNoDataImg;
	private TextView actionNoDataTxt;
	private TextView actionButton;
	private View actionLine;
	private XListView actionListView;

	/**
	 * True while a getActionData request is pending. Only the pull-to-refresh and load-more
	 * gestures check it, so a tab tap or page swipe can still start another request.
	 */
	private boolean isLoding;
	private int clickId = 2;// 当前选中的Id：0代表我的活动Id 2代表聊天Id

	private MsgPagerAdapter adapter;
	/** 聊天的会话列表 **/
	private MessageChatFragment chatFragment;
	private FrameLayout chatPage;


	private TextView chatUnreadTxt;
	private MessageMessageAdapter actionAdapter;
	private List<SMessage> actionList;
	/**
	 * 1-based page of action messages to request; it is reset to 1 for a refresh and incremented
	 * for load more.
	 */
	private int pagenoAction = 1;
	/**
	 * Last value from onHiddenChanged, so onResume skips refreshing while the fragment is hidden.
	 */
	private boolean hidden;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view may have only one parent, so the cached view must leave its old container before
		// it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.message_fragment2, null);
			initView(view, inflater);
			getActionData();
		}
		// Runs on both paths so the action badge shows the current MessageNum count each time the
		// view is returned.
		setNumData();
		return view;
	}

	@Override
	public String getFragmentName() {
		return "主页-消息";
	}

	private void initView(View view, LayoutInflater inflater) {
		pager = (ViewPager) view.findViewById(R.id.message_pager);
		mListViews = new ArrayList<View>();

		adapter = new MsgPagerAdapter(mListViews);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		initTitle(view);
		initChatList(inflater);
		initActionList(inflater);

		// The adapter was built over an empty list; this tells the pager that the two pages added
		// since then now exist.
		adapter.notifyDataSetChanged();
	}

	private void initTitle(View view) {
		actionButton = (TextView) view.findViewById(R.id.message_action);
		actionButton.setOnClickListener(this);
		actionLine = view.findViewById(R.id.message_action_line);

		chatButton = (TextView) view.findViewById(R.id.message_chat);
		chatButton.setOnClickListener(this);
		chatLine = view.findViewById(R.id.message_chat_line);

		chatUnreadTxt = (TextView) view.findViewById(R.id.message_chat_num);
	}

	private void initActionList(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.ui_common_listview, null);
		actionNoDataView = view.findViewById(R.id.no_data_view);
		actionNoDataTxt = (TextView) view.findViewById(R.id.no_data_text);
		actionNoDataImg = (ImageView) view.findViewById(R.id.no_data_ima);
		actionNoDataImg.setImageResource(R.drawable.ball3);
		actionNoDataTxt.setText("暂时没有活动消息.");

		actionListView = (XListView) view.findViewById(R.id.common_listview);
		actionListView.setPullRefreshEnable(true);
		// Load-more starts off and is switched on only once a response returns a full page of 10.
		actionListView.setPullLoadEnable(false);
		actionListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (!isLoding) {
					pagenoAction = 1;
					getActionData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoding) {
					pagenoAction += 1;
					getActionData();
				}
			}
		});
		actionList = new ArrayList<SMessage>();
		actionAdapter = new MessageMessageAdapter(getActivity(), actionList);
		actionListView.setAdapter(actionAdapter);

		// Stays hidden until a fetch or a tab tap finds the list empty.
		actionNoDataView.setVisibility(View.GONE);
		mListViews.add(view);
	}

	private void initChatList(LayoutInflater inflater) {
		// The conversation list is MessageChatFragment's; support-v4 r7 has no child fragments, so
		// it is added to the activity's fragments and its view is put into this page.
		chatPage = new FrameLayout(getActivity());
		chatPage.setId(R.id.message_chat_container);
		chatFragment = new MessageChatFragment(this);
		mListViews.add(chatPage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adding by tag with no container id means the fragment manager never places the view
		// itself; the posted runnable below attaches it to chatPage.
		if (!chatFragment.isAdded()) {
			getFragmentManager().beginTransaction().add(chatFragment, "message_chat").commit();
			// runs after the transaction, once the fragment has made its view
			chatPage.post(new Runnable() {
				@Override
				public void run() {
					// Skips when the view is not made yet or already has a parent, since addView
					// throws for a child that already has one.
					if (chatFragment.getView() != null && chatFragment.getView().getParent() == null) {
						chatPage.addView(chatFragment.getView());
					}
				}
			});
		}
	}

	public void updateChatCount() {
		int unReadCount = EMChatManager.getInstance().getUnreadMsgsCount();
		// A count of zero or less hides the badge.
		if (unReadCount > 0) {
			chatUnreadTxt.setVisibility(View.VISIBLE);
			chatUnreadTxt.setText(unReadCount + "");
		} else {
			chatUnreadTxt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action tab is page 1. A nonzero pending count triggers a fresh reload of page 1, and
		// setData then clears that count because clickId is already 0. The empty view is chosen
		// from the list as it is now, before the asynchronous reload returns; the reload's
		// callback sets it again.
		case R.id.message_action:
			pager.setCurrentItem(1);
			updateSelectLine(1);
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action");
			clickId = 0;
			if (MessageNum.getIntance().getNum() > 0) {
				pagenoAction = 1;
				getActionData();
			}
			setData();
			actionListView.setAdapter(actionAdapter);
			if (actionList.size() <= 0) {
				if (actionListView.getVisibility() == View.VISIBLE) {
					actionListView.setVisibility(View.GONE);
				}
				if (actionNoDataView.getVisibility() == View.GONE) {
					actionNoDataView.setVisibility(View.VISIBLE);
				}
			} else {
				if (actionListView.getVisibility() == View.GONE) {
					actionListView.setVisibility(View.VISIBLE);
				}
				if (actionNoDataView.getVisibility() == View.VISIBLE) {
					actionNoDataView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.message_chat:
			// Refreshes the chat fragment and its badge before switching to page 0.
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_click_chat");
			clickId = 2;
			refresh();
			pager.setCurrentItem(0);
			updateSelectLine(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		MessageNum mn = MessageNum.getIntance();
		switch (pos) {
		case 0:
			clickId = 2;
			break;
		case 1:
			clickId = 0;
			// Swiping to page 1 reloads when the count is nonzero. Unlike the tab tap, it does not
			// call setData, so the count and badges are left as they are.
			int actionNum = mn.getNum();
			if (actionNum != 0) {
				pagenoAction = 1;
				getActionData();
			}
			break;
		default:
			break;
		}
		updateSelectLine(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While BaseApplication.isConfilict is set, the chat list is not refreshed, but the chat
		// badge is still updated below.
		if (!hidden && !BaseApplication.isConfilict) {
			refresh();
		}

		// 更新聊天消息数量
		updateChatCount();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (BaseApplication.isConfilict) {
			// Written before super so the flag is part of the saved state.
			outState.putBoolean("isConflict", true);
		}
		super.onSaveInstanceState(outState);
	}

	private void updateSelectLine(int select) {
		switch (select) {
		case 0:
			chatLine.setVisibility(View.VISIBLE);
			actionLine.setVisibility(View.INVISIBLE);
			break;
		case 1:
			chatLine.setVisibility(View.INVISIBLE);
			actionLine.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void getActionData() {
		isLoding = true;
		String query = "pageno=" + pagenoAction;
		RequestClient<MessageListResponse> loginReq = new RequestClient<MessageListResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MessageListResponse>() {
			@Override
			public void onLoadComplete(MessageListResponse baseResponse) {
				isLoding = false;
				onLoadEnd(actionListView);
				if (baseResponse.isSuccess()) {
					ArrayList<SMessage> list = baseResponse.getResult().getList();
					if (list != null && list.size() > 0) {
						isLoding = false;
						// A page shorter than 10 items is taken as the last one: 7 items disable
						// load-more, and 10 enable it.
						if (list.size() < 10) {
							actionListView.setPullLoadEnable(false);
						} else {
							actionListView.setPullLoadEnable(true);
						}
						// Page 1 replaces the list, so a pull-to-refresh drops older pages; later
						// pages are appended.
						if (pagenoAction == 1) { // 刷新
							actionList.clear();
							actionList.addAll(list);
						} else { // 加载更多
							actionList.addAll(list);
						}

						if (actionNoDataView.getVisibility() == View.VISIBLE) {
							actionNoDataView.setVisibility(View.GONE);
						}
						if (actionListView.getVisibility() == View.GONE) {
							actionListView.setVisibility(View.VISIBLE);
						}
						actionAdapter.notifyDataSetChanged();
						// Also clears the pending count when the action tab is current, and
						// updates both badges.
						setData();
					} else {
						// An empty page ends paging. The empty view appears only if nothing was
						// loaded before, so an empty last page keeps the items already shown.
						isLoding = false;
						onLoadEnd(actionListView);
						actionListView.setPullLoadEnable(false);
						actionAdapter.notifyDataSetChanged();
						if (actionList.size() <= 0) {
							if (actionListView.getVisibility() == View.VISIBLE) {
								actionListView.setVisibility(View.GONE);
							}
							if (actionNoDataView.getVisibility() == View.GONE) {
								actionNoDataView.setVisibility(View.VISIBLE);
							}
						} else {
							if (actionListView.getVisibility() == View.GONE) {
								actionListView.setVisibility(View.VISIBLE);
							}
							if (actionNoDataView.getVisibility() == View.VISIBLE) {
								actionNoDataView.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// An unsuccessful response only stops the indicators; the list and its
					// visibility stay unchanged.
					isLoding = false;
					onLoadEnd(actionListView);
				}
			}

			@Override
			public void onNetworkError() {
				isLoding = false;
				onLoadEnd(actionListView);
				// On a network failure, existing items stay visible; the empty view appears only
				// when there are none.
				if (actionList.size() <= 0) {
					if (actionListView.getVisibility() == View.VISIBLE) {
						actionListView.setVisibility(View.GONE);
					}
					if (actionNoDataView.getVisibility() == View.GONE) {
						actionNoDataView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Results arrive in the listener above, and isLoding stays true until one of its callbacks
		// runs.
		loginReq.executeGet(getActivity(), "加载中...", "http://www.appserver.example/chatList?" + query, MessageListResponse.class);
	}

	/** update action data only **/
	public void update() {
		// Null until initActionList has run, so calls made before the view exists do nothing. A
		// fetch happens only when the action tab is current and the count is positive, and the
		// count is cleared first. pagenoAction is not reset, so the current page is requested.
		if (actionListView != null) {
			MessageNum mn = MessageNum.getIntance();
			if (clickId == 0 && mn.getNum() > 0) {
				mn.setNum(0);
				getActionData();
			}
		}
	}

	protected void setData() {
		MessageNum mn = MessageNum.getIntance();
		if (clickId == 0) {
			mn.setNum(0);
		}
		// actionNum lives in this fragment's view. msgNum is looked up in the activity's layout
		// and only has its visibility changed, not its text. For example, a count of 3 with the
		// chat tab current shows "3" on the action tab and shows the menu badge; with the action
		// tab current, the count is zeroed first and both badges hide.
		TextView actionNum = (TextView) view.findViewById(R.id.message_action_num);
		TextView msgNum = (TextView) getActivity().findViewById(R.id.menu_message_num);
		if (mn.getNum() <= 0) {
			actionNum.setVisibility(View.GONE);
		} else {
			actionNum.setVisibility(View.VISIBLE);
			actionNum.setText("" + mn.getNum());
		}
		if (mn.getNum() <= 0) {
			msgNum.setVisibility(View.GONE);
		} else {
			msgNum.setVisibility(View.VISIBLE);
		}
	}

	private void onLoadEnd(XListView xListView) {
		// Ends both the refresh and load-more indicators, whichever one started the request, and
		// stamps the header with the current time.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Month-day plus 24-hour time, formatted with the Chinese locale.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * Pager adapter over the fragment's own page list, shared by reference, so pages added to
	 * mListViews after construction appear once notifyDataSetChanged is called.
	 */
	private class MsgPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MsgPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page's view is its own key object, which isViewFromObject matches by identity;
			// the view is inserted at index 0 of the container.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	public void refresh() {
		// The chat fragment's view is null until its add transaction has run, so early calls only
		// update the chat badge.
		if (chatFragment.getView() != null) {
			chatFragment.refresh();
		}
		// 更新聊天消息数量
		updateChatCount();
	}

	@Override
	public void onUnreadMessageChanged(int sumUnread) {
		// The sum passed in replaces the shared MessageNum count. Only the action-tab badge is
		// redrawn here, not the menu badge.
		MessageNum.getIntance().setNum(sumUnread);
		setNumData();
	}

	public void setNumData() {
		// These checks let the method be called before onCreateView has built the view, or when
		// the badge view is absent.
		if (view != null) {
			TextView actionNum = (TextView) view.findViewById(R.id.message_action_num);
			MessageNum mn = MessageNum.getIntance();
			if (actionNum != null) {
				if (mn.getNum() <= 0) {
					actionNum.setVisibility(View.GONE);
				} else {
					actionNum.setVisibility(View.VISIBLE);
					actionNum.setText("" + mn.getNum());
				}
			}
		}
	}
}
