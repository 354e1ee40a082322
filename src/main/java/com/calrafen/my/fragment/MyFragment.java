/*
 * Builds the "me" tab. It inflates the profile layout, shows the stored account's nickname, and
 * wires the rows and counters to one shared click listener, which logs an analytics event and
 * opens the matching screen. On every resume it requests user-center data for the stored user id.
 * A successful reply refreshes the saved account, the avatar, the counters and the level text, and
 * the "new" badges are re-read from shared preferences. init must run before onResume, because the
 * fetched data is written into views that init looks up.
 */
package com.calrafen.my.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.common.ui.BaseFragment;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.AttentiontActivity;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.VersionInfo;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.TextViewFixTouchConsume;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.my.activity.CoachInfoActivity;
import com.calrafen.my.activity.MyActionActivity;
import com.calrafen.my.activity.MyFriendsActivity;
import com.calrafen.my.activity.MyGroupActivity;
import com.calrafen.my.activity.MyInfoActivity;
import com.calrafen.my.activity.MyOrderActivity;
import com.calrafen.my.activity.MyPercentActivity;
import com.calrafen.my.activity.MyTopicActivity;
import com.calrafen.my.activity.PrizeActivity;
import com.calrafen.my.activity.SettingActivity;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.CommonMessageDialog;

@SuppressLint("ValidFragment")
public class MyFragment extends BaseFragment {

	ThreadManage tm;
	/**
	 * Application helper that setData uses to build the avatar URL and load the image into photo.
	 */
	SysApplication sys = SysApplication.getInstance();

	/**
	 * Read in onCreateView before init, because init reads its nickname. setData replaces it with
	 * a fresh read from LoginInfo.
	 */
	Account account;
	CircleImageView photo;
	ImageView infoButton;
	TableRow yijianfankui;
	private RelativeLayout topicRow;
	private TextView mFriendsView;
	private TextView mTvFollow;
	/**
	 * Badge shown while SharedPrefeUtil.isFirstInMe() is true. The info button hides it and clears
	 * that flag.
	 */
	private ImageView mHint;
	private TextView mLvView;

	// 用户
	private TextView mTvTitle;

	// 教练卡
	private TextView mTvCoach;

	private RelativeLayout mMyAction;
	private RelativeLayout mMyGroup;
	private ImageView mIvTopBg;
	private TextView mPercentView;
	private TextView mTvPercentExchange;
	private View mPrizeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With a null parent, the root element's layout_* attributes in my_fragment are not
		// applied against the container.
		View view = inflater.inflate(R.layout.my_fragment, null);
		// Must come before init, which calls account.getNick() on this field.
		account = LoginInfo.getInstance().getAccount(getActivity());
		init(view);
		return view;
	}

	@Override
	public String getFragmentName() {
		return "主页-我";
	}

	private void init(View view) {

		tm = ThreadManage.getInstance();
		photo = (CircleImageView) view.findViewById(R.id.my_fragment_photo);
		infoButton = (ImageView) view.findViewById(R.id.my_fragment_info);
		yijianfankui = (TableRow) view.findViewById(R.id.my_fankui);
		mTvFollow = (TextView)view.findViewById(R.id.tv_follow);
		topicRow = (RelativeLayout) view.findViewById(R.id.my_topic);
		mMyGroup = (RelativeLayout) view.findViewById(R.id.my_group);
		mMyAction = (RelativeLayout) view.findViewById(R.id.my_create_lay);
		mLvView = (TextView)view.findViewById(R.id.my_fragment_lv);
		mLvView.setOnClickListener(onClickListener);
		mPercentView = (TextView)view.findViewById(R.id.my_fragment_percent);
		mPercentView.setOnClickListener(onClickListener);
		mFriendsView = (TextView) view.findViewById(R.id.my_fragment_friends);
		mPrizeView = view.findViewById(R.id.my_fragment_prize);

		TextView fankuiqqTextView = (TextView) view.findViewById(R.id.my_fankui_qq);
		mHint = (ImageView)view.findViewById(R.id.iv_hint);
		mTvPercentExchange = (TextView) view.findViewById(R.id.tv_percent_exchange);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(account.getNick());
		mTvCoach = (TextView) view.findViewById(R.id.tv_coach);

		mIvTopBg = (ImageView) view.findViewById(R.id.iv_top_bg);
		// Views are captured as finals so the layout listener below can read their measured
		// heights.
		final View layoutTitle = view.findViewById(R.id.layout_title);
		final View layoutUserInfo = view.findViewById(R.id.layout_user_info);
		// Heights are zero until the first layout pass, so the background is sized in a
		// global-layout callback instead of here.
		ViewTreeObserver observer = layoutUserInfo.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Example: a user-info block 300 px tall and a title 96 px tall give a 416 px
					// background, since 20 px is added.
					int height = layoutUserInfo.getHeight() + layoutTitle.getHeight() + 20;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mIvTopBg.getLayoutParams();
					params.height = height;
					mIvTopBg.setLayoutParams(params);
					ViewTreeObserver observer = layoutUserInfo.getViewTreeObserver();
					if (observer != null) {
						// Removing the listener makes the sizing run once. Setting new layout
						// params triggers another layout, which would otherwise call this again.
						observer.removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
		// The clickable span runs from just after the last ':' to the end, so it covers only the
		// digits. Here the prefix is 8 characters, so the span covers indices 8 to 17.
		String  fankuiString = "用户反馈QQ群:123456789";
		SpannableString s = new SpannableString(fankuiString);
		s.setSpan(new ClickableSpan() { //设置点击部分的点击事件
			@Override
			public void onClick(View widget) {
				// Copies only the number, as plain text with no label, then shows a message dialog
				// with just an OK button.
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, "123456789"));
				CommonMessageDialog commonMessageDialog = new CommonMessageDialog(getActivity());
				commonMessageDialog.setMessage("已经将此QQ群号复制到了粘贴板.");
				commonMessageDialog.setCanceledOnTouchOutside(true);
				commonMessageDialog.setCancelButtonVisibility(View.GONE);
				// Both callbacks are empty, so the dialog only reports the copy and is closed by
				// the user or by tapping outside.
				commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
					@Override
					public void clickOk() {

					}

					@Override
					public void clickCancel() {

					}
				});
				commonMessageDialog.show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Keeps the base styling, then replaces the link color with c9_bg and drops the
				// default span underline.
				super.updateDrawState(ds);
				ds.setColor(getActivity().getResources().getColor(R.color.c9_bg));
				ds.setUnderlineText(false);
			}
		}, fankuiString.lastIndexOf(":") + 1, fankuiString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fankuiqqTextView.setText(s);
		// A link-style movement method is needed for taps on a ClickableSpan to reach its onClick.
		fankuiqqTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		//点击事件
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_info");
				SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
				// Clearing the flag makes showOrHideChatHint keep the badge hidden on later
				// resumes. The next line hides it at once.
				sharedPrefeUtil.setKeyFirstInMe();
				mHint.setVisibility(View.GONE);

				Intent intent = new Intent();
				intent.setClass(getActivity(), MyInfoActivity.class);
				startActivity(intent);

			}
		});
		// These container views share onClickListener, which dispatches on the view id.
		view.findViewById(R.id.my_menu_lay).setOnClickListener(onClickListener);
		view.findViewById(R.id.my_fragment_friends_lay).setOnClickListener(onClickListener);
		view.findViewById(R.id.my_fragment_lv_lay).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_order).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_coach).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_follow).setOnClickListener(onClickListener);
		view.findViewById(R.id.layout_percent_level).setOnClickListener(onClickListener);
		mMyAction.setOnClickListener(onClickListener);
		mMyGroup.setOnClickListener(onClickListener);
		mTvFollow.setOnClickListener(onClickListener);
		topicRow.setOnClickListener(onClickListener);
		yijianfankui.setOnClickListener(onClickListener);
		mLvView.setOnClickListener(onClickListener);
		mPercentView.setOnClickListener(onClickListener);
		mPrizeView.setOnClickListener(onClickListener);
	}
	/**
	 * Fetches user-center data for the stored user id with a GET and no progress dialog. The reply
	 * is parsed as NearResponse and delivered to LoadCompeteListener. It runs on every onResume,
	 * so returning to the tab refetches.
	 */
	private void getData(){
		String userParam = "userid=" + account.getUserid();
		RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
		loginReq.setUseProgress(false);
		loginReq
				.setOnLoadCompleteListener(new LoadCompeteListener());
		loginReq.executeGet(getActivity(),
				"加载中...",
				"http://www.api-server.example/toUserCenterV3API?" + userParam,
				NearResponse.class);
	}
	/**
	 * Completion callback for getData. It forwards only successful replies to setData.
	 */
	private class LoadCompeteListener implements
			RequestClient.OnLoadCompleteListener<NearResponse> {
		@Override
		public void onNetworkError() {
		}
		@Override
		public void onLoadComplete(NearResponse baseResponse) {
			if (baseResponse.isSuccess()) {
				setData(baseResponse);
			}
		}
	}
	/**
	 * Re-reads the stored account and copies rscore from the reply's user into it. It then saves
	 * the reply's user and updates the views. The save at the end runs last, so the stored account
	 * becomes the one read at the start with only rscore replaced.
	 */
	protected void setData(NearResponse baseResponse){
				account = LoginInfo.getInstance().getAccount(getActivity());
				account.setRscore(baseResponse.getResult().getUser().getRscore());
				LoginInfo.getInstance().saveAccount(getActivity(),
						baseResponse.getResult().getUser()
				);
				// Nickname and logo come from the account read at the start of this method, not
				// from the reply's user.
				mTvTitle.setText(account.getNick());
				// The logo path is turned into a full URL by sys.url before being loaded into the
				// circular avatar view.
				sys.loadImage(sys.url(account.getLogo()), photo, 5);
				mTvCoach.setText(baseResponse.getResult().getFavorite());
				mFriendsView.setText(String.valueOf(baseResponse.getResult().getFriends()));
				// Counters and labels are built by string concatenation. For example, ulevel 3
				// gives "LV3", and rscore 120 gives "120活力值可兑换".
				mPercentView.setText("活力值"+baseResponse.getResult().getUser().getPercent());
				mTvPercentExchange.setText(baseResponse.getResult().getUser().getRscore()+"活力值可兑换");
				mLvView.setText("LV"+baseResponse.getResult().getUser().getUlevel());
				mTvFollow.setText(String.valueOf(baseResponse.getResult().getFcount()));
				LoginInfo.getInstance().saveAccount(getActivity(), account);
		}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching here keeps the counters current after returning from the screens opened
		// below. The hint and badges are re-read for the same reason.
		getData();
		showOrHideChatHint();
		// getView() returns the view built in onCreateView, which has already run by the time
		// onResume is called.
		ImageView ivCoachFun = (ImageView)getView().findViewById(R.id.iv_fun_coach);
		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
		// The coach badge follows coachFunNew(), which the layout_coach click sets to false.
		ivCoachFun.setVisibility(sharedPrefeUtil.coachFunNew() ? View.VISIBLE : View.GONE);
		ImageView ivOrderFun = (ImageView)getView().findViewById(R.id.iv_fun_order);
		// The order badge follows orderFunNew(), which the layout_order click sets to false.
		ivOrderFun.setVisibility(sharedPrefeUtil.orderFunNew() ? View.VISIBLE : View.GONE);
	}
	/**
	 * Syncs mHint with the isFirstInMe flag, so a flag cleared elsewhere hides the badge on the
	 * next resume.
	 */
	private void showOrHideChatHint() {

		SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
		if (sharedPrefeUtil.isFirstInMe()) {
			mHint.setVisibility(View.VISIBLE);
		} else {
			mHint.setVisibility(View.GONE);
		}


	}
    /**
     * Shared click handler for the registered views. Each case logs an analytics event and starts
     * an activity. Some cases first clear a "new feature" flag so the matching badge is hidden on
     * return.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_menu_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_setting");
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_fragment_friends_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_friends");
                    intent = new Intent(getActivity(), MyFriendsActivity.class);
                    startActivity(intent);
                    break;
                // Five ids lead to the same percent screen.
                case R.id.my_fragment_lv_lay:
                case R.id.my_fragment_lv:
                case R.id.my_fragment_percent:
                case R.id.iv_percent_new:
                case R.id.layout_percent_level:
                    // Sets isPercentFunNew to false and saves the version info before navigating,
                    // so the flag is already stored when the next screen opens.
                    VersionInfo versionInfo = LoginInfo.getInstance().getVersionInfo(getActivity());
                    versionInfo.isPercentFunNew = false;
                    LoginInfo.getInstance().saveVersionInfo(getActivity(), versionInfo);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_percent");
                    intent = new Intent(getActivity(), MyPercentActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_fragment_prize:
                    // Same pattern as the percent case, but clears isPrizeFunNew.
                    versionInfo = LoginInfo.getInstance().getVersionInfo(getActivity());
                    versionInfo.isPrizeFunNew = false;
                    LoginInfo.getInstance().saveVersionInfo(getActivity(), versionInfo);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_prize");
                    intent = new Intent(getActivity(), PrizeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_follow:
                    intent = new Intent(getActivity(), AttentiontActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_follow");
                    break;
                case R.id.layout_coach:
                	//点击次数
                	MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_coa_today");
                	// Clearing coachFunNew means onResume finds it false on return and hides
                	// iv_fun_coach. For example, tapping here and coming back leaves that badge
                	// GONE.
                	SharedPrefeUtil sharedPrefeUtil = new SharedPrefeUtil(getActivity());
                	sharedPrefeUtil.setCoachFunNew(false);
                    startActivity(new Intent(getActivity(), CoachInfoActivity.class));
                    break;
                case R.id.layout_order:
                	//点击次数
                	MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_my_order");
                	SharedPrefeUtil sharedPrefeUtil1 = new SharedPrefeUtil(getActivity());
                	// Clears orderFunNew, so onResume hides iv_fun_order after the order screen
                	// closes.
                	sharedPrefeUtil1.setOrderFunNew(false);
                	Intent intent1 = new Intent(getActivity(),MyOrderActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.my_create_lay:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_action");
                    intent = new Intent(getActivity(), MyActionActivity.class);
                    // The extra is the String "3", built by concatenation rather than an int, so
                    // the receiver has to read it as a String.
                    intent.putExtra("type", 3 + "");
                    startActivity(intent);
                    break;
                case R.id.my_topic:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_topic");
                    intent = new Intent(getActivity(), MyTopicActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_group:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_group");
                    intent = new Intent(getActivity(), MyGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_fankui:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_feedback");
                    intent = new Intent(getActivity(), SingleChatActivity.class);
                    // Opens the chat screen with a fixed user id, passed as the String "5430".
                    intent.putExtra("userId", "5430");
                    startActivity(intent);
                    break;
                // Ids not listed above fall through here and do nothing.
                default:
                    break;
            }
        }
    };
}
