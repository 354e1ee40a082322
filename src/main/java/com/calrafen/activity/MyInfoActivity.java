/*
 * Shows the logged-in user's profile and reloads it from the server each time the screen becomes
 * visible. onCreate only looks up views through init. onStart calls getData, whose success
 * callback copies fields of the returned account into the shared account object and then calls
 * setData. setData fills the text views, the sns count and the photo grid, and through
 * updateTagLayout and addTagView it fills the tag row. Because the fetch runs in onStart,
 * returning from the edit screen opened by the menu button reloads the data.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.NearPersonAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.LoginResponse;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.CommonProgressDialog;
import com.calrafen.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
	TextView backButton;
	TextView menuButton;
	TextView title;
	Runnable runnable;
	GridView gridView;
	List<Map<String, Object>> list;
	List<Map<String, Object>> resultList;
	TextView sexTextView;
	TextView ageTextView;
	TextView jobTextView;
	TextView likeTextView;
	TextView infoTextView;
	TextView nickTextView;
	TextView snsCount;
	ImageView weiboLay;
	HttpUtil httpUtil = HttpUtil.getInstance();
	CommonProgressDialog progressDialog;
	private final int SUCCESS = 273;
	private final int FAILD = 546;
	private final int NO_LOGIN = 1028;
	private View dividerLayout;
	private View signLayout;
	private View tagParent;

	private MyLinearLayout tagLayout;
	/**
	 * Refers to the object held by BaseApplication.sAccount when the activity is constructed, so
	 * the setters called on it in getData change that shared account too.
	 */
	Account account=BaseApplication.sAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_info_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getData();
	}
	@Override
	public String getActivityName() {
		return "我的-我的资料";
	}
	private void init() {
		progressDialog = new CommonProgressDialog(this, "加载中...", false);
		resultList = new ArrayList<Map<String, Object>>();
		backButton = (TextView) findViewById(R.id.back_btn);
		menuButton=(TextView)findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		snsCount = (TextView) findViewById(R.id.my_info_snscount);
		weiboLay = (ImageView) findViewById(R.id.my_info_weibo);
		nickTextView = (TextView) findViewById(R.id.my_info_nick);
		infoTextView = (TextView) findViewById(R.id.my_info_qianming);
		sexTextView = (TextView) findViewById(R.id.my_info_sex);
		ageTextView = (TextView) findViewById(R.id.my_info_age);
		likeTextView = (TextView) findViewById(R.id.my_info_sport);
		jobTextView = (TextView) findViewById(R.id.my_info_job);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		menuButton.setText("编辑");
		title.setText("我的资料");
		signLayout = findViewById(R.id.my_info_qianming_layout);
		dividerLayout = findViewById(R.id.my_info_divider_layout);
		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		tagParent = findViewById(R.id.my_info_tag_parent);
		tagParent.setOnClickListener(onClickListener);
		tagLayout = (MyLinearLayout) findViewById(R.id.my_info_tag_layout);
	}

    private void setData() {
    	// Nick and sns are read as already held; getData's callback does not copy them from the
    	// response.
    	String snsString = account.getSns();
    	String nick = account.getNick();
		String info = account.getInfo();
		String sex = account.getSex();
		String age = account.getAge();
		String sport = account.getLike();
		String job = account.getJob();
		nickTextView.setText(nick);
		if (info == null || info.length() == 0) {
			infoTextView.setText("这个家伙很懒,没有个性签名.");
		} else {
			infoTextView.setText(info);
		}
		// Sex codes other than "1" and "2" leave the text view unchanged.
		if ("1".equals(sex)) {
			sexTextView.setText("男");
		} else if ("2".equals(sex)) {
			sexTextView.setText("女");
		}
		ageTextView.setText(age);
		jobTextView.setText(job);
		String likeString = HttpUtil.getInstance().getProperties(this, sport);
		likeTextView.setText(likeString);
		// Counts linked networks, and only weibo is checked, so the result is 0 or 1. A non-empty
		// sns string that is not valid JSON throws, which leaves count at 0 and does not change
		// the weibo icon.
		int count = 0;

		try {
			if (snsString != null && !"".equals(snsString)) {
				JSONObject snsJson = new JSONObject(snsString);
				if (snsJson.isNull("weibo")) {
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
		// Slot 0 holds the main logo and slots 1 to 3 hold the first three logoex segments. For
		// example, "a||c|d" gives [logo, a, null, c]: the empty segment leaves its slot null and
		// the fourth segment is dropped.
		String[] newUrls = new String[4];
		newUrls[0] = account.getLogo();
		// A null or empty logoex skips the extra images.
		if (logoex != null && !"".equals(logoex)) {
			String[] urls = logoex.split("\\|");
			for (int i = 0; i < urls.length; i++) {
				if (i < 3) {
					if (!"".equals(urls[i])) {
						newUrls[i + 1] = urls[i];
					}
				}
			}
		}
		NearPersonAdapter adapter = new NearPersonAdapter(newUrls, this);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		updateTagLayout();
	}
    
  //更新标签布局
  	private void updateTagLayout(){
  		// Each '|'-separated entry is split on ':' and fields 1 and 2 are used as name and count,
  		// so every entry needs at least three fields. For example, "0:run:3|0:swim:1" adds "run"
  		// showing "x3" and "swim" with its count hidden.
  		String tag = account.getTag();
  		// With no tags the whole tag row is hidden and the existing tag views are left as they
  		// are.
  		if(tag == null || "".equals(tag)){
  			tagParent.setVisibility(View.GONE);
  			return;
  		}
  		String tagpre[]=tag.split("\\|");
  		LogUtil.d("lorcan", tagpre[0]);
  		tagParent.setVisibility(View.VISIBLE);
  		// Old tag views are removed first because this runs after every successful load triggered
  		// from onStart; without this step, tags would pile up on each return to the screen.
  		tagLayout.removeAllViews();
  		for (int i=0; i < tagpre.length; i++) {
  			String tags[] = tagpre[i].split(":");
  			addTagView(tags[1], i, tags[2]);
  		}
  	}



  	/**
  	 * 动态添加标签布局,数量为1时,数量控件隐藏
  	 * @param tagName
  	 * @param position
  	 * @param count
  	 */
  	private void addTagView(String tagName, int position, String count) {
  		// Inflated without a parent, so the view takes tagLayout's default layout params when it
  		// is added.
  		View view = LayoutInflater.from(this).inflate(R.layout.ui_user_tag, null);
  		TextView tagTxt = (TextView) view.findViewById(R.id.user_tag_item_txt);
  		TextView countTxt = (TextView) view.findViewById(R.id.user_tag_item_count);
  		// Colors cycle through three pairs by position: positions 0 and 3 use pair 1, 1 and 4 use
  		// pair 2, and 2 and 5 use pair 3.
  		switch (position % 3) {
  		case 0:
  			tagTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_color_1));
  			countTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_count_color_1));
  			break;

  		case 1:
  			tagTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_color_2));
  			countTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_count_color_2));
  			break;

  		case 2:
  			tagTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_color_3));
  			countTxt.setBackgroundColor(getResources().getColor(R.color.bg_tag_count_color_3));
  			break;

  		default:
  			break;
  		}

  		tagTxt.setText(tagName);

  		// count is compared as text, so a value such as "01" is still shown as "x01".
  		if (count.equals("1")) {
  			countTxt.setVisibility(View.GONE);
  		} else {
  			countTxt.setText("x" + count);
  		}
  		tagLayout.addView(view);
  	}

	private void getData() {
		RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
		loginReq.setUseProgress(false);
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
			@Override
			public void onLoadComplete(LoginResponse baseResponse) {
				// On success only the listed fields overwrite the shared account before setData
				// redraws. On failure the server message is toasted and the views keep their
				// previous values.
				if (baseResponse.isSuccess()) {
					Account account=baseResponse.getResult();
					MyInfoActivity.this.account.setUserid(account.getId());
					MyInfoActivity.this.account.setAge(account.getAge());
					MyInfoActivity.this.account.setSex(account.getSex());
					MyInfoActivity.this.account.setInfo(account.getInfo());
					MyInfoActivity.this.account.setLike(account.getLike());
					MyInfoActivity.this.account.setJob(account.getJob());
					MyInfoActivity.this.account.setLogo(account.getLogo());
					MyInfoActivity.this.account.setLogoex(account.getLogoex());
					MyInfoActivity.this.account.setTag(account.getTag());
					setData();
				}else {
					showToast(baseResponse.getInfo());
				}
				
			}

			// A network error is ignored, leaving whatever was shown before.
			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executeGet(this, "加载中...","http://www.sportsapp.example/tousercenterAPI",LoginResponse.class);
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.menu_layout:
				intent=new Intent(MyInfoActivity.this, MyInfoEditActivity.class);
				startActivity(intent);
				break;
			// Logs an analytics event, then opens the tag history for the current user, passing
			// the user id as a string extra.
			case R.id.my_info_tag_parent:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "my_info_click_tag_history");
				Intent sIntent = new Intent(MyInfoActivity.this, TagHistoryActivity.class);
				sIntent.putExtra("userid", BaseApplication.sAccount.getUserid()+"");
				startActivity(sIntent);
				break;
			default:
				break;
			}
		}
	};
}
