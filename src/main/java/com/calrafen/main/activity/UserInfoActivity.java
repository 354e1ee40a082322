/*
 * Profile screen for one user id. onCreate reads the extras, init binds the views and click
 * handlers and hides the bottom bar on one's own profile, and getData fetches the profile. Its
 * callback stores the result in mInfo and setData fills the views. mInfo stays null until a load
 * succeeds, so follow, chat and invite do nothing before then. Following updates mInfo and the
 * counts locally, while a confirmed tag addition reloads the whole profile.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.AddTagActivity;
import com.calrafen.disconver.activity.GroupViewActivity;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.disconver.activity.UserTopicActivity;
import com.calrafen.disconver.adapter.NearPersonAdapter;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.disconver.entity.NearUser;
import com.calrafen.home.activity.AddActionActivity;
import com.calrafen.main.config.Constants;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.message.activity.SingleChatActivity;
import com.calrafen.my.activity.MyActionActivity;
import com.calrafen.my.activity.MyFriendsActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.MyLinearLayout;

/**
 * Another user's profile, opened with "userId" (long), optionally "userName" and "from_chat".
 * Shows the user (userNewViewAPI) and leads to follow, chat, tags, topics, groups, actions, fans
 * and inviting the user to an action.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult to reload the profile after a tag was added.
	 */
	private static final int REQUEST_ADD_TAG = 1001;

	private long mUserId;
	/**
	 * This holds the title text until the profile loads; setData then replaces it with the loaded
	 * nick, which invite passes on.
	 */
	private String mUserName;
	private boolean mFromChat;
	/**
	 * Null until the first successful load; each later successful load replaces it.
	 */
	private NearUser mInfo;

	private TextView mNick, mSign, mSex, mAge, mSport, mJob;
	private TextView mTopicCount, mGroupCount, mActionCount, mFansCount, mAttention;
	private View mTagParent;
	private MyLinearLayout mTagLayout;
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_info);
		// getLongExtra returns the default 0 when the extra is absent or was put as another type,
		// such as a String.
		mUserId = getIntent().getLongExtra("userId", 0);
		mUserName = getIntent().getStringExtra("userName");
		mFromChat = getIntent().getBooleanExtra("from_chat", false);
		// init must run before getData, because setData in the load callback uses the views that
		// init looks up.
		init();
		getData();
	}

	@Override
	public String getActivityName() {
		return "个人资料";
	}

	private void init() {
		((TextView) findViewById(R.id.back_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
		((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(mUserName) ? "个人资料" : mUserName);
		mNick = (TextView) findViewById(R.id.user_info_nick);
		mSign = (TextView) findViewById(R.id.user_info_sign);
		mSex = (TextView) findViewById(R.id.user_info_sex);
		mAge = (TextView) findViewById(R.id.user_info_age);
		mSport = (TextView) findViewById(R.id.user_info_sport);
		mJob = (TextView) findViewById(R.id.user_info_job);
		mTopicCount = (TextView) findViewById(R.id.user_info_topic_count);
		mGroupCount = (TextView) findViewById(R.id.user_info_group_count);
		mActionCount = (TextView) findViewById(R.id.user_info_action_count);
		mFansCount = (TextView) findViewById(R.id.user_info_fans_count);
		mAttention = (TextView) findViewById(R.id.user_info_attention);
		mTagParent = findViewById(R.id.user_info_tag_parent);
		mTagLayout = (MyLinearLayout) findViewById(R.id.user_info_tag_layout);
		mGridView = (GridView) findViewById(R.id.user_info_gridView);
		// Each id listed here needs a case in onClick; any id without one reaches default and does
		// nothing.
		int[] clickable = {R.id.back_layout, R.id.user_info_tag_parent, R.id.user_info_add_tag,
				R.id.user_info_topic_lay, R.id.user_info_group_lay, R.id.user_info_action_lay,
				R.id.user_info_fans_lay, R.id.user_info_attention, R.id.user_info_chat, R.id.user_info_invite};
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		// One's own profile has nothing to follow, chat with or invite.
		if (mUserId == LoginInfo.getInstance().getAccount(this).getUserid()) {
			findViewById(R.id.user_info_bottom).setVisibility(View.GONE);
		}
	}

	private void getData() {
		RequestClient<NearResponse> request = new RequestClient<NearResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<NearResponse>() {
			@Override
			public void onLoadComplete(NearResponse response) {
				// A successful response without a result is treated like a failure and shows the
				// server's info text.
				if (response.isSuccess() && response.getResult() != null) {
					mInfo = response.getResult();
					setData();
				} else {
					showToast(response.getInfo());
				}
			}

			// On a network error nothing is shown here, and mInfo and the views keep their
			// previous state.
			@Override
			public void onNetworkError() {
			}
		});
		// The query is joined as plain text; for example, userId 42 appends userid=42 to
		// URL_GET_USER_INFO.
		request.executeGet(this, getString(R.string.loading), Constants.URL_GET_USER_INFO + "userid=" + mUserId,
				NearResponse.class);
	}

	private void setData() {
		User user = mInfo.getUser();
		// When userid is 0, the id field is copied into it, so the User later passed to the chat
		// screen carries an id either way.
		if (user.getUserid() == 0) {
			user.setUserid(user.getId());
		}
		mUserName = user.getNick();
		((TextView) findViewById(R.id.title)).setText(user.getNick());
		mNick.setText(user.getNick());
		mSign.setText(TextUtils.isEmpty(user.getSignstr()) ? "这个家伙很懒,没有个性签名." : user.getSignstr());
		// A value of 1 shows 男, 2 shows 女, and any other value leaves the field blank.
		mSex.setText(user.getSex() == 1 ? "男" : user.getSex() == 2 ? "女" : "");
		mAge.setText(user.getAge() > 0 ? String.valueOf(user.getAge()) : "");
		// A mylike of 0 shows blank; any other value is turned into a string key and looked up
		// through CommonUtil.getProperties.
		mSport.setText(user.getMylike() == 0 ? "" : CommonUtil.getProperties(this, String.valueOf(user.getMylike())));
		mJob.setText(user.getJob());
		mTopicCount.setText(String.valueOf(mInfo.getBlognum()));
		mGroupCount.setText(String.valueOf(mInfo.getMyteamcount()));
		// The action count is joined plus created; for example, 3 joined and 2 created show 5.
		mActionCount.setText(String.valueOf(mInfo.getJionNum() + mInfo.getCreateNum()));
		mFansCount.setText(String.valueOf(mInfo.getFriends()));
		updateAttention();

		// The head picture first, then up to three more pictures from logoex ("a|b|c").
		String[] urls = new String[4];
		urls[0] = user.getLogo();
		if (!TextUtils.isEmpty(user.getLogoex())) {
			// For example, logoex "a|b|c|d" fills urls[1] to urls[3] with a, b and c and drops d.
			// With only "a", urls[2] and urls[3] stay null, and the adapter still gets a length-4
			// array.
			String[] ex = user.getLogoex().split("\\|");
			for (int i = 0; i < ex.length && i < 3; i++) {
				urls[i + 1] = ex[i];
			}
		}
		mGridView.setAdapter(new NearPersonAdapter(urls, this));

		// Tags come as "id:name:count|id:name:count".
		mTagLayout.removeAllViews();
		if (TextUtils.isEmpty(user.getTag())) {
			mTagParent.setVisibility(View.GONE);
		} else {
			mTagParent.setVisibility(View.VISIBLE);
			for (String tag : user.getTag().split("\\|")) {
				// For example, "7:跑步:3" shows 跑步 with x3. Each entry needs all three
				// colon-separated parts, since parts[1] and parts[2] are read.
				String[] parts = tag.split(":");
				View view = LayoutInflater.from(this).inflate(R.layout.ui_user_tag, null);
				((TextView) view.findViewById(R.id.user_tag_item_txt)).setText(parts[1]);
				TextView count = (TextView) view.findViewById(R.id.user_tag_item_count);
				if ("1".equals(parts[2])) {
					// Each tag view is freshly inflated, so a hidden count needs no reset on the
					// next load.
					count.setVisibility(View.GONE);
				} else {
					count.setText("x" + parts[2]);
				}
				mTagLayout.addView(view);
			}
		}
	}

	/** fcount is 1 when the signed-in user follows this one. */
	private void updateAttention() {
		mAttention.setText(mInfo.getFcount() > 0 ? "已关注" : "+ 关注");
	}

	private void addAttention() {
		RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				if (response.isSuccess()) {
					showToast("关注成功");
					// This is a local update only: fcount becomes 1 and the fans count rises by
					// one, for example from 9 to 10, without fetching the profile again.
					mInfo.setFcount(1);
					mInfo.setFriends(mInfo.getFriends() + 1);
					mFansCount.setText(String.valueOf(mInfo.getFriends()));
					updateAttention();
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		// The user id is appended as plain text, the same way as in getData.
		request.executeGet(this, "发送中...", Constants.URL_ADD_ATTENTION + "userid=" + mUserId, BaseStringResponse.class);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.user_info_tag_parent:
			intent = new Intent(this, TagHistoryActivity.class);
			// TagHistoryActivity gets the id as a String under userId, while UserTopicActivity and
			// MyFriendsActivity get a long under the same key. Each target must read the matching
			// type.
			intent.putExtra("userId", String.valueOf(mUserId));
			startActivity(intent);
			break;
		case R.id.user_info_add_tag:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "user_info_add_tag");
			intent = new Intent(this, AddTagActivity.class);
			// AddTagActivity uses the lowercase key userid, also with a String value.
			intent.putExtra("userid", String.valueOf(mUserId));
			startActivityForResult(intent, REQUEST_ADD_TAG);
			break;
		case R.id.user_info_topic_lay:
			startActivity(new Intent(this, UserTopicActivity.class).putExtra("userId", mUserId));
			break;
		case R.id.user_info_group_lay:
			startActivity(new Intent(this, GroupViewActivity.class).putExtra(GroupViewActivity.INTENT_USER_ID, mUserId));
			break;
		case R.id.user_info_action_lay:
			// MyActionActivity gets a long under the lowercase key userid.
			startActivity(new Intent(this, MyActionActivity.class).putExtra("userid", mUserId));
			break;
		case R.id.user_info_fans_lay:
			startActivity(new Intent(this, MyFriendsActivity.class).putExtra("userId", mUserId));
			break;
		case R.id.user_info_attention:
			// The request is sent only while not following; this button has no unfollow, and taps
			// before the profile loads are ignored.
			if (mInfo != null && mInfo.getFcount() == 0) {
				addAttention();
			}
			break;
		case R.id.user_info_chat:
			// Opened from the chat with this user: going back returns to it.
			if (mFromChat) {
				finish();
			} else if (mInfo != null) {
				// This passes the loaded User, which setData has already given a userid even if
				// only id was set.
				startActivity(new Intent(this, SingleChatActivity.class).putExtra("user", mInfo.getUser()));
			}
			break;
		case R.id.user_info_invite:
			if (mInfo != null) {
				intent = new Intent(this, AddActionActivity.class);
				intent.putExtra("userId", String.valueOf(mUserId));
				// mUserName is the loaded nick here, because mInfo is only non-null after setData
				// has run.
				intent.putExtra("userName", mUserName);
				intent.putExtra("url", mInfo.getUser().getLogo());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed tag addition reloads the profile; the reload reruns setData, which
		// rebuilds the tags and counts.
		if (requestCode == REQUEST_ADD_TAG && resultCode == RESULT_OK) {
			getData();
		}
	}
}
