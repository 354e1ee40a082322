/*
 * Shows the logged-in user's profile. It fetches the profile from a user-center API, copies the
 * fields into the cached Account, saves that account through LoginInfo, and then fills the views.
 * onCreate runs init, which binds the views and click handlers and schedules the top image sizing,
 * then calls getData. setData renders the text fields, a social-link count, up to four photos and
 * the tag strip through updateTagLayout and addTagView. The edit button opens MyInfoEditActivity
 * for a result, and a RESULT_OK return reloads through getData. Tapping the tag area opens the tag
 * history for the current user id.
 */
package com.calrafen.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.disconver.adapter.NearPersonAdapter;
import com.calrafen.disconver.entity.NearResponse;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.User;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.CommonProgressDialog;
import com.calrafen.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity{

	TextView backButton;
	TextView menuButton;
	TextView title;
	TextView nickTextView;
	TextView infoTextView;
	TextView sexTextView;
	TextView ageTextView;
	TextView likeTextView;
	TextView jobTextView;
	TextView snsCount;
	ImageView weiboLay;
	GridView gridView;

	CommonProgressDialog progressDialog;
	
	/**
	 * Loaded once in init; getData overwrites its fields with server values and saves it, and
	 * setData reads only from it.
	 */
	Account account;
	List<Map<String, Object>> resultList;
	private View tagParent;
	private MyLinearLayout tagLayout;
	private ImageView mIvTopBg;

	
	/**
	 * Request code for the edit screen; onActivityResult reloads the profile only for this code.
	 */
	final private int TO_EIDIT = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_info_activity);
		init();
		getData();
	}

	@Override
	public String getActivityName() {
		return "我的-我的资料";
	}

	@SuppressWarnings("deprecation")
	private void init() {
		progressDialog = new CommonProgressDialog(this, "加载中...",false);
		account = LoginInfo.getInstance().getAccount(this);
		resultList = new ArrayList<Map<String, Object>>();
		backButton = (TextView) findViewById(R.id.back_btn);
		menuButton = (TextView) findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		mIvTopBg = (ImageView) findViewById(R.id.iv_top_bg);

		snsCount = (TextView) findViewById(R.id.my_info_snscount);
		weiboLay = (ImageView) findViewById(R.id.my_info_weibo);
		nickTextView = (TextView) findViewById(R.id.my_info_nick);
		infoTextView = (TextView) findViewById(R.id.my_info_qianming);
		sexTextView = (TextView) findViewById(R.id.my_info_sex);
		ageTextView = (TextView) findViewById(R.id.my_info_age);
		likeTextView = (TextView) findViewById(R.id.my_info_sport);
		jobTextView = (TextView) findViewById(R.id.my_info_job);
		
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
		menuButton.setText("编辑");
		title.setText("我的资料");
		
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		tagParent = findViewById(R.id.my_info_tag_parent);
		tagParent.setOnClickListener(onClickListener);
		tagLayout = (MyLinearLayout) findViewById(R.id.my_info_tag_layout);

		
		//设置顶部图片高度
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs once after 100 ms, when tagParent has usually been laid out; before layout
				// its getTop() would be 0. It uses whatever tag visibility holds at that moment.
				setTopImageBgLayout();
			}
		}, 100);
	}
	
	private void setTopImageBgLayout(){
		
		// Height is in pixels: with the tag area visible at top 400 the image becomes 500 high,
		// otherwise it is fixed at 286.
		int topHeight = 0;
		if(tagParent.getVisibility()==View.VISIBLE){
			topHeight = tagParent.getTop() + 100;
		}else{
			topHeight = 286;
		}
		ViewGroup.LayoutParams params = mIvTopBg.getLayoutParams();
		params.height = topHeight;
		mIvTopBg.setLayoutParams(params);
		
	}

	@SuppressWarnings("deprecation")
	private void setData() {

		String snsString = account.getSns();
		String nick = account.getNick();
		String info = account.getInfo();
		String sex = account.getSex();
		String age = account.getAge();
		String sport = account.getLike();
		String job = account.getJob();


		nickTextView.setText(nick);

		// A null or empty signature is replaced by a placeholder sentence.
		if (info == null || info.length() == 0) {
			infoTextView.setText("这个家伙很懒,没有个性签名.");
		} else {
			infoTextView.setText(info);
		}

		// Sex codes "1" and "2" map to the two labels; any other value leaves the text as it was.
		if ("1".equals(sex)) {
			sexTextView.setText("男");
		} else if ("2".equals(sex)) {
			sexTextView.setText("女");
		}

		ageTextView.setText(age);
		jobTextView.setText(job);
		// The stored sport value is passed to CommonUtil.getProperties, and the returned string is
		// displayed.
		String likeString = CommonUtil.getProperties(this, sport);
		likeTextView.setText(likeString);

		// Counts linked social accounts, which is only weibo here, so it ends as 0 or 1. A missing
		// or null "weibo" key shows the unlinked icon. Malformed JSON is caught and leaves the
		// count at 0 and the icon unchanged.
		int count = 0;
		try {
			if (snsString != null && !"".equals(snsString)) {
				JSONObject jsonObject = new JSONObject(snsString);
				if (jsonObject.isNull("weibo")) {
					weiboLay.setImageResource(R.drawable.wo_070);
				} else {
					count++;
				}
			} else {
				weiboLay.setImageResource(R.drawable.wo_070);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		snsCount.setText(count + "");

		gridView = (GridView) findViewById(R.id.my_info_gridView);
		gridView.setSelector(R.color.transparent);

		String logoex = account.getLogoex();
		// Slot 0 holds the main logo and slots 1 to 3 hold extra photos. For logoex "a||b|c|d",
		// "a" goes to slot 1, the empty part leaves slot 2 null, "b" goes to slot 3, and "c" and
		// "d" are dropped because i is 3 or more.
		String[] newUrls = new String[4];
		newUrls[0] = account.getLogo();
		if (!TextUtils.isEmpty(logoex)) {
			// The pipe is escaped because split takes a regular expression.
			String[] urls = logoex.split("\\|");
			for (int i = 0; i < urls.length; i++) {
				if (i < 3 && !"".equals(urls[i])) {
					newUrls[i + 1] = urls[i];
				}
			}
		}
		NearPersonAdapter adapter = new NearPersonAdapter(newUrls, this);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Tags are rendered last because updateTagLayout toggles tagParent's visibility.
		updateTagLayout();
	}
	

	/**
	 * 更新标签
	 */
	private void updateTagLayout() {
		String tag = account.getTag();
		if (tag != null && !"".equals(tag)) {
			// Each '|' segment must have at least three ':' fields, or name[2] throws. For
			// "5:run:3", "run" is shown with the badge "x3", and the first field is ignored.
			String[] tags = tag.split("\\|");
			tagParent.setVisibility(View.VISIBLE);
			// Old tag views are removed so a reload after editing does not stack duplicates.
			tagLayout.removeAllViews();
			for (int i = 0; i < tags.length; i++) {
				String[] name = tags[i].split(":");
				addTagView(name[1], i, name[2]);
			}
		} else {
			tagParent.setVisibility(View.GONE);
		}
	}
	/**
	 * 添加单个标签
	 */
	private void addTagView(String tagName, int postion, String count) {

		View view = LayoutInflater.from(this).inflate(R.layout.ui_user_tag,
				null);

		TextView tagTxt = (TextView) view.findViewById(R.id.user_tag_item_txt);
		TextView countTxt = (TextView) view
				.findViewById(R.id.user_tag_item_count);

		// Colours cycle every three tags: indexes 0, 3 and 6 get set 1, and 1, 4 and 7 get set 2.
		// The default branch cannot run because the index is never negative.
		switch (postion % 3) {
		case 0:
			tagTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_color_1));
			countTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_count_color_1));
			break;
		case 1:
			tagTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_color_2));
			countTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_count_color_2));
			break;
		case 2:
			tagTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_color_3));
			countTxt.setBackgroundColor(getResources().getColor(
					R.color.bg_tag_count_color_3));
			break;
		default:
			break;
		}
		tagTxt.setText(tagName);
		// A count of "1" hides the badge; other counts show as "x" plus the number.
		if(count.equals("1")){
			countTxt.setVisibility(View.GONE);
		}else{
			countTxt.setText("x"+count);
		}
		tagLayout.addView(view);
	}


	private void getData() {

		RequestClient<NearResponse> loginReq = new RequestClient<NearResponse>();
		loginReq.setUseProgress(true);
		loginReq
				.setOnLoadCompleteListener(new OnLoadCompleteListener<NearResponse>() {

					@Override
					public void onLoadComplete(NearResponse baseResponse) {
						// Only a successful response updates and saves the account; otherwise the
						// server info is shown as a toast.
						if (baseResponse.isSuccess()) {
							User result = baseResponse.getResult().getUser();
							account.setUserid(result.getId());
							account.setAge(String.valueOf(result.getAge()));
							account.setSex(String.valueOf(result.getSex()));
							account.setInfo(result.getSignstr());
							// A mylike of 0 keeps the previously stored sport value instead of
							// overwriting it.
							if(result.getMylike()!=0){
								account.setLike(String.valueOf(result.getMylike()));
							}
							account.setJob(result.getJob());
							account.setLogo(result.getLogo());
							account.setLogoex(result.getLogoex());
							account.setTag(result.getTag());
							account.setSns(result.getSns());
							// The account is saved before setData, so other screens reading
							// LoginInfo see the new values.
							LoginInfo.getInstance().saveAccount(MyInfoActivity.this, account);
							setData();
						}else{
							showToast(baseResponse.getInfo());
						}
					}

					// Nothing happens on a network error, and setData is not called, so the views
					// keep their layout defaults.
					@Override
					public void onNetworkError() {

					}
				});
		loginReq.executeGet(this, getString(R.string.loading), "http://www.sportsapp.example/toUserCenterV3API?", NearResponse.class);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;

			case R.id.menu_layout:
				Intent intent = new Intent(MyInfoActivity.this, MyInfoEditActivity.class);
				startActivityForResult(intent, TO_EIDIT);
				break;
				
			case R.id.my_info_tag_parent:
				MobclickAgent.onEvent(BaseApplication.getAppContext(),
						"my_info_click_tag_history");

				Intent hIntent = new Intent(MyInfoActivity.this, TagHistoryActivity.class);
				// The user id is passed as a String extra here, built by concatenating an empty
				// string.
				hIntent.putExtra("userId", LoginInfo.getInstance().getAccount(MyInfoActivity.this).getUserid()+"");
				startActivity(hIntent);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored; only a RESULT_OK return from the edit screen
		// triggers a reload.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case TO_EIDIT:
				getData();
				break;
			default:
				break;
			}
		}
	};
}
