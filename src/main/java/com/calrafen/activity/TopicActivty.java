/*
 * Shows one group topic and its comments, and lets the user comment, reply, like, share, chat with
 * the author or open the map. onCreate calls init to wire the views, then getData fetches the
 * topic for the "id" extra, and setData fills the header, author, photos, location, like names and
 * the first comment page. Later comment pages come through getPingLunData, which adds them into
 * the listc list that topicCommentAdapter shows; page 0 clears the list first. Posting takes two
 * steps: checkData fills the shared Comment singleton, then sendData reads it back into the POST
 * parameters. Clicks go through the onClickListener field, and the reverse-geocode callback fills
 * addr for the map screen.
 */
package com.calrafen.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.TopicCommentAdapter;
import com.calrafen.adapter.TopicImaAdapter;
import com.calrafen.entity.Account;
import com.calrafen.entity.ActionItemComments;
import com.calrafen.entity.BaseStringResponse;
import com.calrafen.entity.Comment;
import com.calrafen.entity.CommentPage;
import com.calrafen.entity.GroupTeam;
import com.calrafen.entity.Image;
import com.calrafen.entity.Topic;
import com.calrafen.entity.TopicResponse;
import com.calrafen.other.ShareSDK;
import com.calrafen.service.YYDService;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.echat.MyHXSDKHelper;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.MyLinearLayout;
import com.calrafen.view.MyListView;
import com.calrafen.view.SyncScaleImageView;
import com.calrafen.view.xlistview.XScrollView;
import com.calrafen.view.xlistview.XScrollView.IXScrollViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements OnClickListener, but the views in this code register the onClickListener
 * field instead of the activity itself.
 */
public class TopicActivty extends BaseActivity implements OnClickListener {
	EditText editText;
	MyListView listView;
	List<ActionItemComments> resultList;
	UMSocialService mController;
	/**
	 * The topic id from the launching intent, 0 if absent; used in every request and in the share
	 * link.
	 */
	long id;
	/**
	 * The like entries split in setData; zan() uses their count to find the last like view that
	 * setData added.
	 */
	private String[] zans;
	HttpUtil httpUtil = HttpUtil.getInstance();
	MyLinearLayout gridViewZan;
	TextView backButton;
	TextView menuButton;
	/**
	 * The list that topicCommentAdapter was built with, so it is cleared and added to in place,
	 * never replaced.
	 */
	ArrayList<ActionItemComments> listc;
	Topic topic;
	TopicCommentAdapter topicCommentAdapter;
	TextView title;
	/**
	 * The listener is attached in init; results arrive asynchronously in onLis.
	 */
	GeoCoder mSearch = GeoCoder.newInstance(); // 经纬度转换地址
	/**
	 * lat and lnt come from the topic position string, which stores longitude first.
	 */
	private double lat;
	private double lnt;
	/**
	 * The last server info message, overwritten by every comment, send and like callback.
	 */
	private String info = "";
	/**
	 * The input text captured by checkData; sendData posts it and the success callback shows it as
	 * the new comment.
	 */
	private String content = "";
	private String addr = "";

	private XScrollView xScrollView;
	/**
	 * The comment page to request: 0 is the first page, and onLoadMore increments it before the
	 * request goes out.
	 */
	private int pageno = 0;
	/**
	 * Skips the reload on the first onResume, because the topic response already carries the first
	 * comment page.
	 */
	private boolean firstIn = true;

	private View toicpGroupLay;
	private View groupTopLay;
	private View topDivider;
	private int initY;
	/**
	 * The group id of the topic; a value of 0 or less hides both group bars in setData.
	 */
	private long teamid;
	private ArrayList<String> listPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the window throws; setFeatureInt
		// afterwards applies the custom title layout.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.topic_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_detail");
		// init must run before getData, because setData uses the view fields that init looks up.
		init();
		getData();
	}

	@Override
	public String getActivityName() {
		return "群组-话题";
	}

	private void init() {
		// A missing "id" extra gives 0, which then goes into the request URLs unchanged.
		id = getIntent().getLongExtra("id", 0);
		// The group bars and the scroll-driven top bar are enabled only when a non-empty "where"
		// extra is passed.
		String where = getIntent().getStringExtra("where");
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mSearch.setOnGetGeoCodeResultListener(onLis);
		groupTopLay = findViewById(R.id.topic_top_group_lay);
		topDivider = findViewById(R.id.topic_top_divider);
		xScrollView = (XScrollView) findViewById(R.id.topic_xScrollView);
		// The topic body is inflated apart from the activity layout and handed to the scroll view
		// by setView below; setData looks its views up through the activity.
		View contentView = LayoutInflater.from(TopicActivty.this).inflate(
				R.layout.ui_topic_conent, null);
		toicpGroupLay = contentView.findViewById(R.id.topic_group_lay);
		if (where != null && !"".equals(where)) {
			toicpGroupLay.setOnClickListener(onClickListener);
			groupTopLay.setOnClickListener(onClickListener);
			// initY is recorded on ACTION_DOWN. On a move, any scroll away from the top shows the
			// top bar. At the top, the bar is hidden only once the finger has moved over 100 px
			// either way, e.g. down at 400 and now at 520 gives 120, so it hides.
			xScrollView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initY = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						int currentY = (int) event.getY();
						int scrollY = xScrollView.getScrollY();
						int deltaY = currentY - initY;
						if (scrollY != 0) {
							LogUtil.d("lorcan", "show");
							showTopGroup();
						} else if (scrollY == 0 && Math.abs(deltaY) > 100) {
							LogUtil.d("lorcan", "hide");
							hideTopGroup();
						}
						break;
					case MotionEvent.ACTION_UP:
						break;

					}
					// Returning false leaves the event unconsumed, so the scroll view still
					// scrolls and pulls.
					return false;
				}
			});
		} else {
			toicpGroupLay.setVisibility(View.GONE);
			groupTopLay.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}
		xScrollView.setView(contentView);
		// Load-more starts enabled; setData turns it off when the topic has no comments.
		xScrollView.setPullLoadEnable(true);
		xScrollView.setIXScrollViewListener(new IXScrollViewListener() {

			@Override
			public void onRefresh() {
				// A refresh goes back to page 0, and the callback then clears listc before adding
				// the results.
				pageno = 0;
				getPingLunData();
			}

			@Override
			public void onLoadMore() {
				pageno++;
				getPingLunData();
			}
		});

		editText = (EditText) findViewById(R.id.topic_edit);
		backButton = (TextView) findViewById(R.id.back_btn);
		menuButton = (TextView) findViewById(R.id.menu);
		title = (TextView) findViewById(R.id.title);
		Button send = (Button) findViewById(R.id.topic_send);
		gridViewZan = (MyLinearLayout) findViewById(R.id.topic_gridView_text);
		listView = (MyListView) findViewById(R.id.listview_listview);
		backButton.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.back_jiantou, 0, 0, 0);
		menuButton.setText("分享");

		findViewById(R.id.back_layout).setOnClickListener(onClickListener);
		findViewById(R.id.menu_layout).setOnClickListener(onClickListener);
		findViewById(R.id.topic_send_msg_btn).setOnClickListener(
				onClickListener);
		send.setOnClickListener(onClickListener);
	}

	private void hideTopGroup() {
		// The bar is set INVISIBLE so it keeps its space. showTopGroup only reacts to INVISIBLE,
		// so a bar set GONE in init or setData is never shown again.
		if (groupTopLay.getVisibility() == View.VISIBLE) {
			groupTopLay.setVisibility(View.INVISIBLE);
			topDivider.setVisibility(View.INVISIBLE);
		}
	}

	private void showTopGroup() {
		// The bar fades alpha from 0.5 to 1 over 100 ms and only becomes VISIBLE when the
		// animation ends. Until then this check still passes, so each move event in those 100 ms
		// starts another animator.
		if (groupTopLay.getVisibility() == View.INVISIBLE) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(groupTopLay, "alpha",
					0.5f, 1f);
			oa.setDuration(100);
			oa.setInterpolator(new AccelerateDecelerateInterpolator());
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					groupTopLay.setVisibility(View.VISIBLE);
					topDivider.setVisibility(View.VISIBLE);
				}
			});
			oa.start();
		}
	}

	/**
	 * 获取话题
	 */
	private void getData() {
		long id = this.id;
		RequestClient<TopicResponse> loginReq = new RequestClient<TopicResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<TopicResponse>() {

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(TopicResponse baseResponse) {
				// An unsuccessful response or a network error leaves the page unfilled; nothing is
				// shown or retried.
				if (baseResponse.isSuccess()) {
					setData(baseResponse);
				}
			}
		});
		// executeGet shows a progress dialog with the given text while the topic loads.
		loginReq.executeGet(this, "加载中...", "http://www.sports-app.example/topic/" + id,
				TopicResponse.class);
	}

	/**
	 * 话题页面显示
	 * 
	 * @param response
	 */
	@SuppressWarnings("deprecation")
	protected void setData(TopicResponse response) {
		// Assumes the response carries both a result and a topic, since both are dereferenced
		// directly.
		topic = response.getResult().getTopic();
		TextView titleTxt = (TextView) findViewById(R.id.title);
		titleTxt.setText(topic.getName());
		teamid = topic.getTeamid();
		String userName = httpUtil.dataOrNull(topic.getTeamname());
		String userLogo = httpUtil.dataOrNull(topic.getLogo());
		String userSns = httpUtil.dataOrNull(topic.getUserinfo());
		String zaninfo = httpUtil.dataOrNull(topic.getZaninfo());
		String topicName = httpUtil.dataOrNull(topic.getName());
		String topicContent = httpUtil.dataOrNull(topic.getInfo());
		// split takes a regex, so the pipe is escaped. "a.jpg|b.jpg" gives two photos; an empty
		// string gives one empty piece, which the loop below drops.
		String[] photos = httpUtil.dataOrNull(topic.getPhotos()).split("\\|");// 话题图片
		String position = httpUtil.dataOrNull(topic.getPosition());// 地址
		GroupTeam team = response.getResult().getTeam();
		if (team != null) {
			TextView teamName = (TextView) findViewById(R.id.topic_groupname);
			teamName.setText(team.getName());
			TextView top_teamName = (TextView) findViewById(R.id.topic_top_groupname);
			top_teamName.setText(team.getName());
			TextView teamNumber = (TextView) findViewById(R.id.topic_grouppeople_num);
			teamNumber.setText(team.getTotalnum());
			TextView top_teamNumber = (TextView) findViewById(R.id.topic_top_grouppeople_num);
			top_teamNumber.setText(team.getTotalnum());
			CircleImageView head = (CircleImageView) findViewById(R.id.topic_grouplogo);
			SysApplication.getInstance().loadImage(
					SysApplication.getInstance().url(team.getLogo()), head, 10);
			CircleImageView head2 = (CircleImageView) findViewById(R.id.topic_top_grouplogo);
			SysApplication.getInstance().loadImage(
					SysApplication.getInstance().url(team.getLogo()), head2, 10);
		}
		CircleImageView userPhoto = (CircleImageView) findViewById(R.id.topic_userphoto);
		SysApplication.getInstance().loadImage(
				SysApplication.getInstance().url(userLogo), userPhoto, 10);
		TextView userNameTextView = (TextView) findViewById(R.id.topic_username);
		userNameTextView.setText(userName);
		TextView timeTextView = (TextView) findViewById(R.id.topic_time);
		SysApplication.getInstance().setTime(timeTextView,
				topic.getCreatetime());
		final ImageView weibo = (ImageView) findViewById(R.id.topic_weibo);
		final ImageView qq = (ImageView) findViewById(R.id.topic_qq);
		TextView ageTextView = (TextView) findViewById(R.id.topic_age);
		// userinfo is JSON with sex, age and an optional sns object. A missing sex or age throws,
		// and the catch then hides the age badge and both sns icons. When sns is present, only the
		// qq or weibo key that is null hides its icon.
		try {
			JSONObject jsonObject = new JSONObject(userSns);
			String sex = jsonObject.getString("sex");
			int age = jsonObject.getInt("age");
			if (!jsonObject.isNull("sns")) {
				String jsonSns = jsonObject.getString("sns");
				JSONObject SNS = new JSONObject(jsonSns);
				if (SNS.isNull("qq")) {
					qq.setVisibility(View.GONE);
				}
				if (SNS.isNull("weibo")) {
					weibo.setVisibility(View.GONE);
				}
			} else {
				qq.setVisibility(View.GONE);
				weibo.setVisibility(View.GONE);
			}
			ageTextView.setText(age + "");
			// Sex "1" and "2" pick matching badge drawables; any other value keeps the layout
			// defaults.
			if ("1".equals(sex)) {
				ageTextView.setBackgroundResource(R.drawable.xingbie_01);
				ageTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sex_01, 0, 0, 0);
			} else if ("2".equals(sex)) {
				ageTextView.setBackgroundResource(R.drawable.xingbie_00);
				ageTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sex_00, 0, 0, 0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ageTextView.setVisibility(View.GONE);
			qq.setVisibility(View.GONE);
			weibo.setVisibility(View.GONE);
		}
		LinearLayout userLay = (LinearLayout) findViewById(R.id.topic_userLay);
		// The author row becomes clickable only here, after topic is set, which the topic_userLay
		// case relies on.
		userLay.setOnClickListener(onClickListener);
		TextView topicNameTextView = (TextView) findViewById(R.id.topic_name);
		TextView topicContentTextView = (TextView) findViewById(R.id.topic_content);
		topicNameTextView.setText(topicName);
		topicContentTextView.setText(topicContent);
		GridViewInScollView gridView = (GridViewInScollView) findViewById(R.id.topic_gridView_ima);
		gridView.setFocusable(false);
		gridView.setHaveScrollbar(false);// 设置禁用滚动条
		SyncScaleImageView oneIma = (SyncScaleImageView) findViewById(R.id.topic_one_ima);
		listPhoto = new ArrayList<String>();
		for (String url : photos) {
			if (!"".equals(url)) {
				listPhoto.add(url);
			}
		}
		TopicImaAdapter adapter = new TopicImaAdapter(listPhoto, this);
		// Any count other than one, zero included, uses the one-column grid with the adapter; a
		// single photo uses the scalable image view.
		if (listPhoto.size() != 1) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			gridView.setLayoutParams(params);
			gridView.setGravity(Gravity.CENTER);// 居中
			gridView.setNumColumns(1);// 列数
			// Spacing is given in dp and scaled by the screen density, e.g. 5 at density 2 gives
			// 10 px.
			gridView.setHorizontalSpacing((int) (5 * BaseApplication.sDensity));// 间隔
			gridView.setVerticalSpacing((int) (7 * BaseApplication.sDensity));
			gridView.setAdapter(adapter);
			gridView.setSelector(R.color.touming);
		} else {
			gridView.setVisibility(View.GONE);
			if (!"".equals(listPhoto.get(0))) {
				oneIma.setVisibility(View.VISIBLE);
				oneIma.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A URL containing ".gif" opens the GIF viewer with the raw URL. Other
						// URLs open the image viewer with the big-image URL. Both receive a
						// one-item list at position 0.
						boolean hasGif = false;
						for (String string : listPhoto) {
							if (string.contains(".gif")) {
								hasGif = true;
							}
						}
						if (hasGif) {
							MobclickAgent
									.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");

							Image img = new Image();
							img.setBigImg(listPhoto.get(0));

							ArrayList<Image> imgList = new ArrayList<Image>();
							imgList.add(img);

							Intent intent = new Intent(TopicActivty.this,
									GifViewerActivity.class);
							intent.putExtra("intent_urls",
									imgList);
							intent.putExtra("intent_position",
									0);
							startActivity(intent);
						} else {
							ArrayList<Image> listUrl = new ArrayList<Image>();
							Image img = new Image();
							img.setBigImg(SysApplication.getInstance().urlBigImage(listPhoto.get(0)));
							listUrl.add(img);
							Intent intent = new Intent(TopicActivty.this,
									ImageViewerActivity.class);
							intent.putExtra("intent_urls",
									listUrl);
							intent.putExtra("intent_position",
									0);
							startActivity(intent);
						
						}
					
				}
				});
				// For a GIF, the overlay icon is shown and the view loads the still image that
				// Util.getGifDefaultUrl returns, not the animation.
				if (Util.isGifImage(listPhoto.get(0))) {
					ImageView ima = (ImageView) findViewById(R.id.topic_one_ima_gif);
					ima.setVisibility(View.VISIBLE);
					oneIma.loadImageFromURL(SysApplication.getInstance().url(Util.getGifDefaultUrl(listPhoto.get(0))));
				} else {
					oneIma.loadImageFromURL(SysApplication.getInstance().url(listPhoto.get(0)));	
				}
			}
		}
		// 地址
		if (!"".equals(position)) {
			// The position is "longitude latitude" split on one space, e.g. "116.40 39.91" gives
			// lnt 116.40 and lat 39.91. LatLng takes latitude first. Both parts must parse as
			// doubles, and with fewer than two parts no lookup is made.
			String[] pos = position.split(" ");
			if (pos.length >= 2) {
				lnt = Double.parseDouble(pos[0]);
				lat = Double.parseDouble(pos[1]);
				LatLng ptCenter = new LatLng(lat, lnt);
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(ptCenter));
			}
		} else {
			TextView addrView = (TextView) findViewById(R.id.topic_addr);
			addrView.setVisibility(View.GONE);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.topic_zan_lay);
		LinearLayout zan = (LinearLayout) findViewById(R.id.topic_zan);
		zan.setOnClickListener(onClickListener);
		if (!"".equals(zaninfo)) {
			// Likes are "id:name" entries joined by pipes, e.g. "12:Ann|15:Bo" adds "Ann、" and
			// "Bo". Only the last name gets no separator; zan() adds it later when a new like is
			// appended.
			zans = zaninfo.split("\\|");
			for (int i = 0; i < zans.length; i++) {
				String url = zans[i];
				final String[] zanString = url.split(":");
				if (!"".equals(url) && url != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", zanString[0]);
					map.put("name", zanString[1]);
					View convertView = getLayoutInflater().inflate(
							R.layout.people, null);
					TextView textView = (TextView) convertView
							.findViewById(R.id.people_text);
					if (i == zans.length - 1) {
						textView.setText(zanString[1].toString());
					} else {
						textView.setText(zanString[1].toString() + "、");
					}
					// Each name opens that person's profile, parsing the id part of its entry as a
					// long.
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(TopicActivty.this,
									NearPersonActivity.class)
									.putExtra(
											"userId",
											Long.parseLong(httpUtil
													.dataOrNull(zanString[0]))));
						}
					});
					gridViewZan.addView(convertView);
				}
			}
		}

		// 评论
		listc = response.getResult().getListc();
		// The first comment page comes inside the topic response; a missing page becomes an empty
		// list so the adapter and later pages have a list to work on.
		if (listc == null) {
			listc = new ArrayList<ActionItemComments>();
		}
		if (listc.size() == 0) {
			xScrollView.setPullLoadEnable(false);
		}
		topicCommentAdapter = new TopicCommentAdapter(this, listc);
		listView.setAdapter(topicCommentAdapter);
		// A tap on a comment readies a reply. It resets the Comment singleton and fills it from
		// that comment: addressee, photo, parent id and a quoted action name. It then opens
		// InputActivity with the topic id, a "reply to" prefix and fromtype "7".
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "reply_coment");
				Comment comment = Comment.getIntance();
				comment.init();
				comment.setReusernick(listc.get(arg2).getUsernick());
				comment.setReuserid(listc.get(arg2).getUserid());
				String replycontent1 = "回复" + comment.getReusernick() + ":";
				comment.setCphoto(httpUtil.dataOrNull(listc.get(arg2)
						.getCphoto()));
				comment.setPid(listc.get(arg2).getId());
				comment.setActionname("回复我的评论："
						+ httpUtil.dataOrNull(listc.get(arg2).getContent2()));
				startActivity(new Intent(TopicActivty.this, InputActivity.class)
						.putExtra("id", id).putExtra("text", replycontent1)
						.putExtra("fromtype", "7"));
			}
		});
		if (listc.size() <= 0) {
			LinearLayout noDataView = (LinearLayout) findViewById(R.id.no_comment_data_lay);
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		// Runs after the "where" check in init, so a topic without a group hides both bars even
		// when "where" was given.
		if (teamid <= 0) {
			toicpGroupLay.setVisibility(View.GONE);
			groupTopLay.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Later resumes, such as after coming back from InputActivity, reload page 0 so new
		// replies show up.
		if (!firstIn) {
			pageno = 0;
			getPingLunData();
		} else {
			firstIn = false;
		}
		super.onResume();
	}

	private void getPingLunData() {
		String s = "id=" + id;
		String s1 = "&pageno=" + pageno;
		RequestClient<CommentPage> request = new RequestClient<CommentPage>();
		// No progress dialog here, because the pull header and footer show loading instead.
		request.setUseProgress(false);
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<CommentPage>() {

			@Override
			public void onNetworkError() {
				// Both outcomes call onLoadEnd so the header or footer stops spinning even when
				// the request fails.
				onLoadEnd();
			}

			@Override
			public void onLoadComplete(CommentPage response) {
				onLoadEnd();
				info = response.getInfo();
				// A response that arrives before setData has created listc is dropped.
				if (response.isSuccess() && listc != null) {
					List<ActionItemComments> newltList = response.getResult();
					// The list is cleared only once the response is in, so the old comments stay
					// on screen during a refresh.
					if (pageno == 0) {
						listc.clear();
					}
					if (newltList != null && newltList.size() > 0) {
						// Pages hold at most 10 comments: a full page of 10 keeps load-more on,
						// while e.g. 7 marks the last page and turns it off.
						if (newltList.size() < 10) {
							xScrollView.setPullLoadEnable(false);
						} else {
							xScrollView.setPullLoadEnable(true);
						}
						listc.addAll(newltList);
						topicCommentAdapter.notifyDataSetChanged();
						findViewById(R.id.no_comment_data_lay).setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						xScrollView.setPullLoadEnable(false);
						showToast(R.string.no_more);
					}
				} else {
					// On failure the server info is only logged; the list stays as it was.
					LogUtil.d("TAG", "".equals(info) ? "获取数据失败" : info);
				}
			}
		});
		request.executeGet(this, "正在加载...", "http://www.sports-app.example/commentListV2API?" + s
				+ "&fromtype=7" + s1, CommentPage.class);
	}

	/**
	 * 跳转到聊天界面
	 */
	private void startChatActivity() {
		MobclickAgent.onEvent(BaseApplication.getAppContext(), "user_click_chat");
		// Does nothing before the topic has loaded, since the author id comes from it.
		if (topic == null) {
			return;
		}
		long uid = topic.getUserid();
		// The chat target is the IM name derived from the author's uid, with the team name and
		// logo as display nick and avatar.
		String imName = Util.getImNameByUid(String.valueOf(uid));
		Intent intent = new Intent(TopicActivty.this, ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", imName);
		intent.putExtra("toNick", topic.getTeamname());
		intent.putExtra("toUid", String.valueOf(uid));
		String pUrl = SysApplication.getInstance()
				.url(topic.getLogo());
		if (!pUrl.contains("http://")) {
			pUrl = "http://www.sports-app.example" + pUrl;
		}
		intent.putExtra("toProfile", pUrl);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private boolean checkData() {
		boolean result = true;
		content = editText.getText().toString();
		// Only fully empty input is rejected with a toast; a missing topic fails without a
		// message.
		if ("".equals(content)) {
			Toast.makeText(TopicActivty.this, "消息不能为空", Toast.LENGTH_SHORT)
					.show();
			result = false;
		} else if (topic == null) {
			result = false;
		} else {
			// Resets the shared Comment singleton and addresses it to the topic author; sendData
			// reads these fields back, so the two must run in this order.
			Comment comment = Comment.getIntance();
			comment.init();
			comment.setReusernick(topic.getTeamname());
			comment.setReuserid(topic.getUserid());
			comment.setActionname("评论了你的话题：" + topic.getName());
		}
		return result;
	}

	private void sendData(final String fromtype, final String replycontent) {
		// Assumes a logged-in account, since its logo, nick and user id are read without a check.
		final Account account = BaseApplication.sAccount;
		Comment comment = Comment.getIntance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fromtype", fromtype);
		params.put("renickId", comment.getReuserid() + "");
		params.put("replycontent", replycontent);
		params.put("id", id + "");
		// Comments are posted with a fixed score of 0 and a parent id taken from the singleton.
		params.put("score", "0");
		params.put("renick", comment.getReusernick());
		params.put("cphoto", account.getLogo());
		params.put("nick", account.getNick());
		params.put("userid", account.getUserid() + "");
		params.put("pid", comment.getPid() + "");
		params.put("topicname", comment.getActionname());
		params.put("v", "ok");
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
			// A network error gives no feedback; the typed text stays in the box.
			@Override
			public void onNetworkError() {
			}

			@Override
			public void onLoadComplete(BaseStringResponse response) {
				boolean success = response.isSuccess();
				info = response.getInfo();
				if (success) {
					// On success the input is cleared and a local copy of the comment is added to
					// listc, with the current time as its timestamp, instead of reloading the
					// page.
					editText.setText("");
					ActionItemComments newComment = new ActionItemComments();
					Account account = BaseApplication.sAccount;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String timeNow = sdf.format(new Date()); // 当前时间
					newComment.setUserid(account.getUserid());
					newComment.setCphoto(account.getLogo());
					newComment.setUsernick(account.getNick());
					newComment.setCtstr(timeNow);
					newComment.setContent2(content);
					listc.add(newComment);
					topicCommentAdapter.notifyDataSetChanged();
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic__comment_success");

					LinearLayout noDataView = (LinearLayout) findViewById(R.id.no_comment_data_lay);
					noDataView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					showToast("".equals(info) ? "发送失败" : info);
				}
			}
		});
		loginReq.executePost(this, "正在发送...",
				"http://www.sports-app.example/addcommentAPIV2?", BaseStringResponse.class,
				params);
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One intent is created up front for the cases that only need setClass and extras.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.menu_layout:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_detail_click_share");
				share();
				break;
			case R.id.topic_send:
				if (checkData()) {
					// Fromtype "7" is the same kind that getPingLunData asks for, so the new
					// comment belongs to this topic's list.
					sendData("7", content);
				}
				break;
			case R.id.topic_top_group_lay:
			case R.id.topic_group_lay:
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_to_group");
				intent.setClass(TopicActivty.this, GroupNameActivity.class);
				intent.putExtra("aId", teamid);
				startActivity(intent);
				break;
			case R.id.topic_userLay:
				// Dereferences topic without a check; it is set by then because setData registers
				// this row's click only after loading the topic.
				startActivity(new Intent(TopicActivty.this,
						NearPersonActivity.class).putExtra("userId",
						topic.getUserid()));
				break;
			case R.id.topic_send_msg_btn:
				MobclickAgent
				.onEvent(BaseApplication.getAppContext(), "topic_click_chat");
				boolean isLogin = new MyHXSDKHelper()
						.isLogin(TopicActivty.this);
				// Without an IM login, the click only shows progress and starts the login through
				// the service; the chat is not opened on this click.
				if (!isLogin) {
					showProgress("加载中...");
					YYDService.loginIm(TopicActivty.this);
				} else {
					startChatActivity();
				}
				break;
			// This view gets its click listener only after a successful reverse geocode, so lat,
			// lnt and addr are filled when the map opens.
			case R.id.topic_addr:
				intent.setClass(TopicActivty.this, MapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lnt", lnt);
				bundle.putDouble("lat", lat);
				bundle.putString("addr", addr);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.topic_zan:
				zan();
				break;

			default:
				break;
			}
		}
	};

	private OnGetGeoCoderResultListener onLis = new OnGetGeoCoderResultListener() {

		@SuppressWarnings("deprecation")
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@SuppressWarnings("deprecation")
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a null result or a lookup error, a long toast is shown and the address view keeps
			// its layout text.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(TopicActivty.this, "抱歉，未能获得当前地址",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The address is kept for the map intent, and the address view becomes clickable only
			// from this point.
			addr = result.getAddress();
			TextView addrView = (TextView) findViewById(R.id.topic_addr);
			addrView.setText(addr);
			addrView.setOnClickListener(onClickListener);
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_zan:
			zan();
			break;
		}

	}

	private void zan() {

		// Only the topic id is sent; the server identifies the liking user.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onNetworkError() {

			}

			@Override
			public void onLoadComplete(BaseStringResponse response) {
				boolean success = response.isSuccess();
				info = response.getInfo();
				if (success) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_zan_success");
					showToast("点赞成功");
					View convertView = getLayoutInflater().inflate(
							R.layout.people, null);
					TextView textView = (TextView) convertView
							.findViewById(R.id.people_text);
					textView.setText(BaseApplication.sAccount.getNick());
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(TopicActivty.this,
									NearPersonActivity.class).putExtra("userId",
									BaseApplication.sAccount.getUserid()));
						}
					});
					// Adds the missing separator to the last name that setData added, by index.
					// This assumes the like container's children match the zans entries one to
					// one. E.g. with two entries, child 1 "Bo" becomes "Bo、" before the new nick
					// is appended.
					if (zans != null && zans.length > 0) {
						TextView textViewZan = (TextView) gridViewZan.getChildAt(zans.length-1).findViewById(R.id.people_text);
						textViewZan.setText(textViewZan.getText()+"、");
					}
					gridViewZan.addView(convertView);
				} else {
					showToast("".equals(info) ? "操作失败" : info);
				}
			}
		});
		loginReq.executePost(this, "正在发送...", "http://www.sports-app.example/addTopicZanAPI?",
				BaseStringResponse.class, params);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on every touch before normal dispatch, so any tap or scroll hides the soft keyboard
		// opened for the comment box.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onLoadEnd() {
		// The same method ends both a refresh and a load-more, so both indicators are stopped each
		// time.
		xScrollView.stopRefresh();
		xScrollView.stopLoadMore();
		xScrollView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the current time as month-day hour:minute for the pull header.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * 分享
	 */
	private void share() {
		// Sharing needs the loaded topic and photo list; before setData both are null and the
		// click does nothing.
		if (topic == null || listPhoto == null) {
			return;
		}
		String shareContent = "'" + topic.getTeamname() + "'在‘约运动’发表了话题："
				+ "\"" + topic.getName() + "\",详情："
				+ "http://sports-app.example/utopic/" + id + " （分享自 @约运动）";
		String imageUrl = "";
		// The first topic photo becomes the share image; with no photos, the bundled share logo is
		// used.
		if (listPhoto.size() > 0) {
			imageUrl = listPhoto.get(0);
		}
		String actionname = topic.getName();
		mController.setShareContent(shareContent);
		UMediaObject uMediaObject;
		if ("".equals(imageUrl)) {
			uMediaObject = new UMImage(TopicActivty.this, R.drawable.share_logo);
		} else {
			if (imageUrl.contains("http://")) {
				uMediaObject = new UMImage(TopicActivty.this, imageUrl);
			} else {
				uMediaObject = new UMImage(TopicActivty.this, "http://www.sports-app.example"
						+ imageUrl);
			}
		}
		mController.setShareMedia(uMediaObject);
		// The share helper gets the controller, the topic link, the text, the image and the topic
		// name before the panel opens.
		ShareSDK.getIntance(TopicActivty.this).init(mController,
				"http://sports-app.example/utopic/" + id, shareContent,
				uMediaObject, actionname);
		mController.openShare(this, false);
	}

}
