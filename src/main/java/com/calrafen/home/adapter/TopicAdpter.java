/*
 * Binds a list of Topic records to list rows of three layouts, chosen per item by getItemViewType:
 * hot topics, type-1 topics, and full topic rows. For full rows, getView parses the author JSON,
 * builds a title with an optional clickable tag prefix, and shows either a thumbnail grid or one
 * large photo. It also wires taps to the profile screen, the image or GIF viewer, a comment popup,
 * sharing and liking. The comment popup and the like button call sendData and zan, which POST to
 * the server and bump the row's counter label on success. sendData reads its reply target from the
 * shared Comment singleton, which the comment click fills just before showing the popup, and
 * setGroup changes which comment count and group label every row shows.
 */
package com.calrafen.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.activity.TagTopicListActivity;
import com.calrafen.disconver.activity.TopicListActivity;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.main.activity.GifViewerActivity;
import com.calrafen.main.activity.ImageViewerActivity;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.Image;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.other.ShareSDK;
import com.calrafen.main.other.TextViewFixTouchConsume;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.SyncScaleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAdpter extends BaseAdapter {
	/**
	 * The host screen; the comment popup and share code cast it to Activity, and its class decides
	 * the popup anchor and which analytics event is sent.
	 */
	Context context;
	/**
	 * Held by reference, not copied: clearData, appendList and a successful like all change the
	 * caller's list in place.
	 */
	private List<Topic> list;
	/**
	 * Share service obtained once in the constructor and reused by every share call; share() sets
	 * its content before each open.
	 */
	private UMSocialService mController;
	private Drawable mHotDrawable;
	private Drawable mJiaolianYouDrawable;
	private Drawable mJiaolianDrawable;
	CommonUtil commonUtil = new CommonUtil();
	/**
	 * Default true; besides hiding the group label, it chooses between getComments and getComment
	 * for the comment count text.
	 */
	private boolean isGroup = true;// 达人说是不是群组信息list，修改话题中，群组信息没有群名称，需要隐藏
	/**
	 * Overwritten by each full-row bind and read right after, so it only ever holds the photos of
	 * the row bound last.
	 */
	private String[] photo;
	/**
	 * Shared by every image click listener; each click sets it from the tapped view's id just
	 * before the viewer starts, so the last tap wins.
	 */
	private int clickId = 0;

	public List<Topic> getDataList() {
		return list;
	}

	/**
	 * With a null list nothing is cleared and no redraw is requested.
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Only grows a list given to the constructor; with a null list the new items are dropped.
	 */
	public void appendList(List<Topic> newlist) {
		if (list != null) {
			list.addAll(newlist);
			notifyDataSetChanged();
		}
	}

	/**
	 * The three drawables are loaded once here so row binds reuse them instead of reading
	 * resources per row.
	 */
	public TopicAdpter(Context context, List<Topic> list) {
		super();
		this.list = list;
		this.context = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mHotDrawable = context.getResources().getDrawable(
				R.drawable.faxianyundonghuati1_03);
		mJiaolianYouDrawable = context.getResources().getDrawable(
				R.drawable.jiaolianicon38_03);
		mJiaolianDrawable = context.getResources().getDrawable(
				R.drawable.jiaolianicon_s);
	}

	@Override
	public int getCount() {
		// The list must not be null once the adapter is attached, although clearData and
		// appendList tolerate null.
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the
		// ListView keeps a separate recycle pool for each layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The hot flag is checked first, so a topic with hot 1 and type 1 still gets the hot
		// layout (2).
		Topic topic = getItem(position);
		if (topic.getHot() == 1) {
			return 2;
		} else if (1 == topic.getType()) {// smi 运动
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Topic getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id, so ids are not stable across clearData or appendList.
		return index;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View perView = convertView;
		final Topic topic = getItem(position);
		// A recycled convertView comes from the pool of the same view type, so its tag already
		// holds the matching holder class.
		switch (getItemViewType(position)) {
		case 0:
			if (perView == null) {
				final ViewHolder holder = new ViewHolder();
				perView = LayoutInflater.from(context).inflate(
						R.layout.topicitem, null);
				holder.imageView = (CircleImageView) perView
						.findViewById(R.id.topic_item_logo);
				holder.gif = (ImageView) perView
						.findViewById(R.id.topic_item_photo_gif);
				holder.gif_btn = (ImageView) perView
						.findViewById(R.id.topic_item_photo_gif_btn);
				holder.gif0 = (RelativeLayout) perView
						.findViewById(R.id.topic_item_photo_gif0);
				holder.gif1 = (RelativeLayout) perView
						.findViewById(R.id.topic_item_photo_gif1);
				holder.gif2 = (RelativeLayout) perView
						.findViewById(R.id.topic_item_photo_gif2);
				holder.gif3 = (RelativeLayout) perView
						.findViewById(R.id.topic_item_photo_gif3);

				holder.commentTextView = (TextView) perView
						.findViewById(R.id.topic_item_comment_num);
				holder.zanTextView = (TextView) perView
						.findViewById(R.id.topic_item_zan_num);
				holder.timeTextView = (TextView) perView
						.findViewById(R.id.topic_item_time);
				holder.nickTextView = (TextView) perView
						.findViewById(R.id.topic_item_nick);
				holder.tvShareNum = (TextView) perView
						.findViewById(R.id.tv_share_num);
				holder.seeTextView = (TextView) perView
						.findViewById(R.id.topic_item_see);
				holder.nameTextView = (TextViewFixTouchConsume) perView
						.findViewById(R.id.topic_item_name);
				holder.teamTextView = (TextView) perView
						.findViewById(R.id.topic_item_group);
				holder.photo = (SyncScaleImageView) perView
						.findViewById(R.id.topic_item_photo);

				holder.jing = (ImageView) perView
						.findViewById(R.id.topic_item_jing);
				holder.photoLay = (RelativeLayout) perView
						.findViewById(R.id.topic_item_photo_lay);
				holder.layout = (LinearLayout) perView
						.findViewById(R.id.topic_item_photo_layout);
				holder.numLay = (LinearLayout) perView.findViewById(R.id.ll_num);
				holder.imageView0 = (ImageView) perView
						.findViewById(R.id.image_in_topic_0);
				holder.imageView1 = (ImageView) perView
						.findViewById(R.id.image_in_topic_1);
				holder.imageView2 = (ImageView) perView
						.findViewById(R.id.image_in_topic_2);
				holder.imageView3 = (ImageView) perView
						.findViewById(R.id.image_in_topic_3);

				holder.jlView = (ImageView) perView
						.findViewById(R.id.topic_item_photo_jiaolian);

				holder.layoutVote = (View) perView.findViewById(R.id.layout_vote);
				holder.tvVote = (TextView) perView.findViewById(R.id.tv_vote);
				holder.zanLay = (LinearLayout) perView
						.findViewById(R.id.topic_item_zan_num_lay);
				holder.commentLay = (LinearLayout) perView
						.findViewById(R.id.topic_item_comment_num_lay);
				holder.shareLay = (LinearLayout) perView
						.findViewById(R.id.tv_share_num_lay);
				perView.setTag(holder);

			}
			break;
		case 1:
			if (perView == null) {
				ViewHolder1 holder1 = new ViewHolder1();
				perView = LayoutInflater.from(context).inflate(
						R.layout.topic_action_item, null);
				holder1.timeTextView = (TextView) perView
						.findViewById(R.id.topic_action_item_time);
				holder1.seeTextView = (TextView) perView
						.findViewById(R.id.topic_action_item_see_num);
				holder1.nameTextView = (TextView) perView
						.findViewById(R.id.topic_action_item_name);
				holder1.photo = (ImageView) perView
						.findViewById(R.id.topic_action_item_photo);
				perView.setTag(holder1);
			}
			break;
		case 2:
			if (perView == null) {
				ViewHolder2 holder2 = new ViewHolder2();
				perView = LayoutInflater.from(context).inflate(
						R.layout.topic_hot_item, null);
				holder2.nameTextView = (TextView) perView
						.findViewById(R.id.topic_hot_item_name);
				holder2.seeTextView = (TextView) perView
						.findViewById(R.id.topic_hot_item_see);
				holder2.photo = (ImageView) perView
						.findViewById(R.id.topic_hot_item_photo);
				perView.setTag(holder2);
			}
			break;
		}
		// Binding runs on every call, because a recycled row still shows the previous topic's
		// text, visibility and listeners.
		switch (getItemViewType(position)) {
		case 0:
			ViewHolder holder = (ViewHolder) perView.getTag();
			String name = commonUtil.dataOrNull(topic.getName());
			String content = commonUtil.dataOrNull(topic.getInfo());
			// Group lists read getComments and other lists read getComment; the result is also the
			// number that a successful reply later increments.
			final String content2 = isGroup ? commonUtil.dataOrNull(topic
					.getComments()) : commonUtil.dataOrNull(topic.getComment());
			String see = topic.getSee();
			int zan = topic.getZan();
			double dis = Double.parseDouble(commonUtil.dataOr0(topic.getDist()));
			holder.photoLay.setVisibility(View.VISIBLE);
			final String userinfo = topic.getUserinfo();
			final String photos = topic.getPhotos();
			String logo = "";
			String nick = "";
			String job = "";
			String clevel = "";
			final String tagName = commonUtil.dataOrNull(topic.tag);
			int statues = topic.getStatus();

			// Missing keys give empty strings through optString; malformed JSON is logged and
			// leaves nick, logo, job and clevel empty.
			try {
				if (userinfo != null && !"".equals(userinfo)) {
					JSONObject userinfoobject = new JSONObject(userinfo);
					if (userinfoobject != null) {
						nick = userinfoobject.optString("nick");
						logo = userinfoobject.optString("logo");
						job = userinfoobject.optString("job");
						clevel = userinfoobject.optString("clevel");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The title is the topic name followed directly by its info text, with no separator.
			name += content;

			// With a tag, a formatted prefix goes in front of the title, and both the colour span
			// and the click span cover exactly the prefix: for a 6-character prefix, characters 0
			// to 5 are blue and clickable and the rest stays plain.
			if (!"".equals(tagName)) {
				String tagNew = context.getString(R.string.hot_tag_item, tagName);
				name = tagNew + name;

				SpannableString s = new SpannableString(name);
				s.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.topic_add_blue)), 0, tagNew.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				s.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_click_item_tag");
						Intent intent = new Intent();
						intent.setClass(context, TagTopicListActivity.class);
						intent.putExtra("tag", tagName);
						context.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(context.getResources()
								.getColor(R.color.topic_add_blue));
						ds.setUnderlineText(false); // 去掉下划线
						ds.clearShadowLayer();
					}
				}, 0, tagNew.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置超链接
				
				holder.nameTextView.setText(s);

				// A link movement method is needed for the ClickableSpan to receive taps; the
				// transparent highlight hides the pressed-state background.
				holder.nameTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance()); 
				holder.nameTextView.setHighlightColor(context.getResources()
						.getColor(R.color.transparent));
			} else {
				holder.nameTextView.setText(name);
			}
			// Every thumbnail is hidden first, since a recycled row may still show up to four from
			// an earlier topic.
			holder.imageView0.setVisibility(View.GONE);
			holder.imageView1.setVisibility(View.GONE);
			holder.imageView2.setVisibility(View.GONE);
			holder.imageView3.setVisibility(View.GONE);
			if (photos != null && !"".equals(photos)) {
				// Each thumbnail gets its own listener over the full photo list; the listener
				// works out which image was tapped from the view id.
				holder.imageView0.setOnClickListener(onClickListener(photos
						.split("\\|")));
				holder.imageView1.setOnClickListener(onClickListener(photos
						.split("\\|")));
				holder.imageView2.setOnClickListener(onClickListener(photos
						.split("\\|")));
				holder.imageView3.setOnClickListener(onClickListener(photos
						.split("\\|")));
			}
			// The GIF overlays are reset for the same reason, before setImage turns on only those
			// whose URL is a GIF.
			holder.gif0.setVisibility(View.GONE);

			holder.gif.setVisibility(View.GONE);
			holder.gif_btn.setVisibility(View.GONE);

			holder.gif1.setVisibility(View.GONE);
			holder.gif2.setVisibility(View.GONE);
			holder.gif3.setVisibility(View.GONE);

			// The marker shows for status 2, but never when the host is TopicListActivity.
			if (statues == 2 && !(context instanceof TopicListActivity)) {
				holder.jing.setVisibility(View.VISIBLE);
			} else {
				holder.jing.setVisibility(View.GONE);
			}
			// Photos are separated by '|': "a.jpg|b.jpg|c.jpg" gives 3 entries, so the grid shows
			// thumbnails 0 to 2 and the large photo is hidden. A single entry uses the large photo
			// instead.
			if (photos != null && !"".equals(photos)) {
				photo = photos.split("\\|");
				if (photo.length > 0) {
					if (photo.length > 1) {
						holder.imageView0.setVisibility(View.VISIBLE);
						holder.photo.setVisibility(View.GONE);
						holder.imageView1.setVisibility(View.VISIBLE);
						holder.layout.setVisibility(View.VISIBLE);
						setImage(photo[0], holder.imageView0, holder.gif0);
						setImage(photo[1], holder.imageView1, holder.gif1);
						// The grid has four slots, so entries past the fourth are not shown here
						// but are still passed to the viewer on tap.
						if(photo.length > 2 && photo[2] != null){
							holder.imageView2.setVisibility(View.VISIBLE);
							setImage(photo[2], holder.imageView2, holder.gif2);
						}
						if(photo.length > 3 && photo[3] != null){
							holder.imageView3.setVisibility(View.VISIBLE);
							setImage(photo[3], holder.imageView3, holder.gif3);
						}
					} else {
						holder.photo.setVisibility(View.VISIBLE);
						holder.layout.setVisibility(View.GONE);
						// A single GIF shows the overlay and play button, while the large view
						// loads the URL that Util.getGifDefaultUrl derives from the GIF's address.
						if (Util.isGifImage(photo[0])) {
							holder.gif.setVisibility(View.VISIBLE);
							holder.gif_btn.setVisibility(View.VISIBLE);
							final String gifUrl = Util.getGifDefaultUrl(SysApplication
									.getInstance().url(photo[0]));
							holder.photo.loadImageFromURL(gifUrl, null,
									R.drawable.qsphoto);
						} else {
							if (photo[0] == null || "".equals(photo[0])) {
								holder.photo.setVisibility(View.GONE);
							} else {
								holder.photo.loadImageFromURL(
										SysApplication.getInstance().url(photo[0]),
										null, R.drawable.qsphoto);
							}
						}
					}
				} else {
					// Reached when splitting leaves no entries, for example photos "|", because
					// String.split drops trailing empty strings; the whole photo area is then
					// hidden.
					holder.photoLay.setVisibility(View.GONE);
				}
			} else {
				holder.photoLay.setVisibility(View.GONE);
			}
			// The large photo shares the grid's listener type; its id maps to index 0.
			if (photos != null && !"".equals(photos)) {
				holder.photo.setOnClickListener(onClickListener(photos
						.split("\\|")));
			}
			// The badge only appears when the job field equals this literal. clevel is parsed only
			// when it is all digits, so an empty value picks the second drawable without parsing.
			if ("体育教练".equals(job)) {
				holder.jlView.setVisibility(View.VISIBLE);
				if (clevel.matches("[0-9]+")&& Integer.parseInt(clevel) > 0) {
					holder.jlView.setImageDrawable(mJiaolianYouDrawable);
				} else {
					holder.jlView.setImageDrawable(mJiaolianDrawable);
				}
			} else {
				holder.jlView.setVisibility(View.GONE);
			}
			holder.nickTextView.setText(nick);

			holder.nickTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TopicAdpter.this.context,
							UserInfoActivity.class);
					intent.putExtra("userId", topic.getUserid());
					context.startActivity(intent);
				}
			});
			// The avatar loads through the app's image loader, with the default head photo as the
			// placeholder.
			SysApplication.getInstance().loadImageMore(
					SysApplication.getInstance().url(logo), holder.imageView,
					R.drawable.headphoto);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_photo_click");
					Intent intent = new Intent(TopicAdpter.this.context,
							UserInfoActivity.class);
					intent.putExtra("userId", topic.getUserid());
					context.startActivity(intent);
				}
			});
			// Copied into a final local so the comment click handler can capture it.
			final String finalNick = nick;

			holder.commentTextView.setText(content2);

			final ViewHolder finalHolder2 = holder;
			// The handler resets the shared Comment singleton and fills in the reply target and
			// action name before the popup opens. sendData reads those fields later, so this order
			// is required.
			holder.commentLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_click_item_comment");
					Comment comment = Comment.getIntance();
					comment.init();
					comment.setReusernick(finalNick);
					comment.setReuserid(topic.getUserid());
					comment.setActionname("评论了你的话题：" + topic.getName());
					View popuView = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.answer, null);
					final EditText editText = (EditText) popuView
							.findViewById(R.id.answer_edit);
					// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, and the last
					// argument makes the popup focusable so its text field can take input.
					final PopupWindow popup = new PopupWindow(popuView, -1, -2,
							true);

					Button answerButton = (Button) popuView
							.findViewById(R.id.answer_send);
					answerButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View button) {
							// The popup closes before the input is checked, so empty input also
							// closes it and only shows the toast.
							popup.dismiss();
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply");
							String data2 = editText.getText().toString();
							
							// Fromtype "7" makes sendData send the action name under the topicname
							// key, and pid "0" is passed as the parent id.
							if (!"".equals(data2) && data2 != null) {// 普通消息
								// 发送消息到服务器
								sendData("" + topic.getId(), "7", data2, "0",
										finalHolder2.commentTextView);
							} else {// 没有输入
								Toast.makeText(context, "消息不能为空！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					popup.setOutsideTouchable(true);
					popup.setTouchable(true);
					popup.setFocusable(true);
					// A background drawable is set so that touches outside the popup can dismiss
					// it.
					popup.setBackgroundDrawable(new PaintDrawable());

					// The anchor is picked by matching the host's class name in its toString or by
					// instanceof; showAtLocation uses the anchor only to reach the host window and
					// places the popup at bottom-left with no offset.
					if (context.toString().contains("SearchActivity")) {
						// 从搜索结果就过来
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.viewPager),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else if (context.toString().contains("GroupNameActivity")) {
						// 从群组中过来
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.group_name_bottom),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else if (context.toString().contains("MyTopicActivity")) {
						// 从 我的话题中
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.my_topic_listview),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else if (context.toString().contains("UserTopicActivity")) {
						// 从 个人话题中
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.my_topic_listview),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else if (context instanceof TopicListActivity) {
						// 从 主要页面中
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.my_action_pager),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else if (context instanceof TagTopicListActivity) {
						// 从 标签页面中
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.topic_list_listview),
								Gravity.LEFT | Gravity.BOTTOM, 0, 0);
					} else {
						// 从 菜单中
						popup.showAtLocation((View) ((Activity) context)
								.findViewById(R.id.menu_find), Gravity.LEFT | Gravity.BOTTOM,
								0, 0);
					}

					// Looks up the same text field as editText, by the same id, to give it focus.
					final EditText editTextShow = (EditText) popuView
							.findViewById(R.id.answer_edit);
					editTextShow.setFocusable(true);
					editTextShow.setFocusableInTouchMode(true);
					editTextShow.requestFocus();

					// The keyboard is requested 500 ms later from a new Timer for each tap, which
					// gives the popup time to attach before showSoftInput runs.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) editTextShow
									.getContext().getSystemService(
											TopicAdpter.this.context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(editTextShow, 0);
						}
					}, 500);

				}
			});

			// The share layout may be absent from the row layout, so the listener is set only when
			// it exists.
			if (holder.shareLay != null) {
				holder.shareLay.setOnClickListener(new OnShareClickListener(topic));
			}
			// The like count comes from the topic; the position is passed along so a successful
			// like can write the updated topic back into the list.
			holder.zanTextView.setText(zan + "");
			final ViewHolder finalHolder1 = holder;
			holder.zanLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_click_topic_item_zan");
					zan(topic, finalHolder1.zanTextView, position);
				}
			});

			// getTime expects createtime in milliseconds since the epoch.
			holder.timeTextView.setText(getTime(topic.getCreatetime()));
			if (holder.seeTextView != null)
				holder.seeTextView.setText(context.getString(R.string.see, see));
			// 所在群组点击事件
			if (topic.getTeamid() < 0) {
				holder.teamTextView.setVisibility(View.GONE);
			} else {
				if (isGroup) {// 在群组内的话题
					holder.teamTextView.setVisibility(View.GONE);
				} else {// 不在群组的话题
					holder.teamTextView.setVisibility(View.VISIBLE);
					holder.teamTextView.setText(topic.getRteamname());
					holder.teamTextView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(BaseApplication.getAppContext(), "find_topic_list_click_group");
									Intent intent = new Intent(
											TopicAdpter.this.context,
											GroupNameActivity.class);
									intent.putExtra("aId", topic.getTeamid());
									context.startActivity(intent);
								}
							});
				}
			}
			
			// Vote topics (type 3) swap the counter row for the vote row, and a negative join
			// count is shown as 0.
			if (topic.getType() == 3) {
				holder.numLay.setVisibility(View.GONE);
				holder.layoutVote.setVisibility(View.VISIBLE);
				int number = topic.getJionnum();
				if (number <= 0) {
					number = 0;
				}
				holder.tvVote.setText(context.getString(R.string.vote_number, number));
			} else {
				holder.numLay.setVisibility(View.VISIBLE);
				holder.layoutVote.setVisibility(View.GONE);
			}
			break;
		case 1:
			// Type-1 rows show the topic logo rather than its photos, with the view count passed
			// through dataOr0.
			ViewHolder1 holder1 = (ViewHolder1) perView.getTag();
			String name1 = commonUtil.dataOrNull(topic.getName());
			String photo1 = commonUtil.dataOrNull(topic.getLogo());
			String see1 = commonUtil.dataOr0(topic.getSee());
			holder1.timeTextView.setText(getTime(topic.getCreatetime()));
			holder1.seeTextView.setText(see1);
			holder1.nameTextView.setText(name1);
			SysApplication.getInstance().loadImageMore(
					SysApplication.getInstance().url(photo1),
					holder1.photo, R.drawable.headphoto);
			break;
		case 2:
			ViewHolder2 holder2 = (ViewHolder2) perView.getTag();
			String name2 = commonUtil.dataOrNull(topic.getName());
			// Only the first '|' entry is used, for example "a.jpg|b.jpg" gives "a.jpg"; an empty
			// first entry falls back to the hot drawable below.
			String photo2 = commonUtil.dataOrNull(topic.getPhotos()).split(
					"\\|")[0];
			String see2 = commonUtil.dataOr0(topic.getSee());
			holder2.nameTextView.setText(name2);
			holder2.seeTextView.setText("浏览" + see2);
			if (!"".equals(photo2)) {
				SysApplication.getInstance().loadImageMore(
						SysApplication.getInstance().url(photo2),
						holder2.photo, R.drawable.headphoto);
			} else {
				holder2.photo.setImageDrawable(mHotDrawable);
			}
			break;

		}
		return perView;
	}

	/**
	 * Builds a listener over one topic's photo list. On click it sets clickId from the tapped
	 * view, turns every entry into an Image with a full-size URL, and opens the GIF viewer if any
	 * entry is a GIF, otherwise the image viewer.
	 */
	private OnClickListener onClickListener(final String[] photo) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.image_in_topic_0:
					clickId = 0;
					break;
				case R.id.image_in_topic_1:
					clickId = 1;
					break;
				case R.id.image_in_topic_2:
					clickId = 2;
					break;
				case R.id.image_in_topic_3:
					clickId = 3;
					break;
				case R.id.topic_item_photo:
					clickId = 0;
					break;
				default:
					break;
				}

				ArrayList<Image> listUrl = new ArrayList<Image>();
				// Non-GIF relative paths get the site host prefixed and "slogo" replaced by
				// "blogo": "/up/slogo/1.jpg" becomes the host plus "/up/blogo/1.jpg". Absolute
				// http URLs, GIF entries and empty entries are kept as they are.
				for (String url : photo) {
					Image img = new Image();
					String newUrl = url;
					if (url != null && !"".equals(url)
							&& !Util.isGifImage(url)) {

						if (url.contains("http")) {
							newUrl = url;
						} else {
							newUrl = "http://www.sportsite.example"
									+ url.replace("slogo", "blogo");
						}
					}
					img.setBigImg(newUrl);
					listUrl.add(img);
				}

				// One GIF anywhere in the list is enough to send the whole list to the GIF viewer.
				boolean hasGif = false;
				for (Image phortUrl : listUrl) {
					if (phortUrl.getBigImg().contains(".gif")) {
						hasGif = true;
					}
				}
				if (hasGif) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_click_gif_item");
					Intent intent = new Intent(context,
							GifViewerActivity.class);
					intent.putExtra("intent_urls", listUrl);
					// The viewer opens at the tapped index; the large photo and the first
					// thumbnail both give 0.
					intent.putExtra("intent_position", clickId);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ImageViewerActivity.class);
					intent.putExtra("intent_urls", listUrl);
					intent.putExtra("intent_position", clickId);
					context.startActivity(intent);
				}

			}
		};
	}

	/**
	 * Keeps the row's own topic, so each share button shares the topic it was bound with.
	 */
	class OnShareClickListener implements OnClickListener {
		private Topic topic;

		public OnShareClickListener(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			share(topic);
		}
	}

	/**
	 * Posts a reply with the logged-in account's nick, logo and id, while the reply target and
	 * action name come from the Comment singleton filled by the comment click. Fromtype "7" sends
	 * the action name as topicname; any other value sends it as actionname.
	 */
	private void sendData(String aid, String fromtype, String replycontent,String pid, final TextView commentTextView) {
		Account account = LoginInfo.getInstance().getAccount(context);
		Comment comment = Comment.getIntance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fromtype", fromtype);
		params.put("renickId", comment.getReuserid() + "");
		params.put("replycontent", replycontent);
		params.put("id", aid + "");
		params.put("score", "0");
		params.put("renick", comment.getReusernick());
		params.put("cphoto", account.getLogo());
		params.put("nick", account.getNick());
		params.put("userid", account.getUserid() + "");
		params.put("pid", pid);
		params.put("v", "ok");
		if ("7".equals(fromtype)) {
			params.put("topicname", comment.getActionname());
		} else {
			params.put("actionname", comment.getActionname());
		}

		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse response) {
				// On success the singleton is reset for the next reply and the label's integer is
				// incremented, for example "12" becomes "13".
				if (response.isSuccess()) {
					if (context instanceof TopicListActivity) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "main_topic_comment_reply_success");
					} else if (context instanceof GroupNameActivity) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_topic_comment_reply_success");
					}
					Comment.getIntance().init();
					Toast.makeText(context, "回复成功！", Toast.LENGTH_SHORT)
							.show();
					commentTextView.setText("" + (Integer.parseInt(commentTextView.getText().toString())+1));
				} else {
					Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		// Posted through RequestClient with a loading message; the listener above handles the
		// parsed response.
		loginReq.executePost(context, "加载中...","http://www.sportsite.example/addcommentAPIV2?",
				BaseResponse.class, params);
	}

	/**
	 * GIF URLs show the overlay and load the URL Util.getGifDefaultUrl derives; other URLs load
	 * as-is through SysApplication.url and hide the overlay, which matters for recycled rows.
	 */
	private void setImage(String url, ImageView imageView, RelativeLayout gif) {
		if (Util.isGifImage(url)) {
			gif.setVisibility(View.VISIBLE);
			final String gifUrl = Util
					.getGifDefaultUrl(SysApplication
							.getInstance().url(url));
			SysApplication
					.getInstance().loadImageMore(gifUrl,
							imageView, R.drawable.qsphoto);
		} else {
			SysApplication.getInstance()
					.loadImageMore(
							SysApplication.getInstance()
									.url(url),
							imageView, R.drawable.qsphoto);
			gif.setVisibility(View.GONE);
		}
	}
	/**
	 * Posts the topic id as a like. On success the label, the topic and the list entry at position
	 * all get the incremented count; on failure the server's info text is shown, or a default
	 * message when it is empty.
	 */
	private void zan(final Topic topic, final TextView zanTextView, final int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", topic.getId() + "");
		RequestClient<BaseStringResponse> loginReq = new RequestClient<BaseStringResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseStringResponse>() {
			@Override
			public void onLoadComplete(BaseStringResponse response) {
				boolean success = response.isSuccess();
				String info = response.getInfo();

				if (success) {
					if (context instanceof TopicListActivity) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "main_topic_zan_success");
					} else if (context instanceof GroupNameActivity) {
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_topic_zan_success");
					}
					ViewUtils.increasePercent(TopicAdpter.this.context, "zan");
					Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
					// The label is set from the old count plus one before the topic is updated, so
					// both end up equal: a count of 4 shows and stores 5.
					zanTextView.setText((topic.getZan() + 1) + "");
					topic.setZan(topic.getZan() + 1);
					list.set(position, topic);
				} else {
					Toast.makeText(context, "".equals(info) ? "操作失败" : info,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetworkError() {
			}
		});
		loginReq.executePost(context, "正在发送...",
				"http://www.sportsite.example/addTopicZanAPI?",
				BaseStringResponse.class, params);
	}

	/**
	 * Affects rows only when they are next bound, so call it before the list is shown or follow it
	 * with notifyDataSetChanged.
	 */
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	private void setDist(double dist, TextView view) {
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String dd = fnum.format(dist);
		if (dist < 0.5) {// 500米
			view.setText("<500米");
		} else if (dist < 1) {// 1000米
			view.setText("<1km");
		} else {
			view.setText(dd + "km");
		}
	}

	private static final String ELLIPSIS = "...";

	/**
	 * View references for the full topic layout, looked up once at inflation and reused on every
	 * rebind of that view.
	 */
	private static class ViewHolder {
		CircleImageView imageView;
		TextView nickTextView;
		TextViewFixTouchConsume nameTextView;
		SyncScaleImageView photo;
		TextView commentTextView;
		TextView zanTextView;
		TextView timeTextView;
		TextView tvShareNum;
		TextView teamTextView;
		TextView seeTextView;
		ImageView jing;
		LinearLayout layout;
		RelativeLayout photoLay;
		LinearLayout numLay;
		ImageView imageView0, imageView1, imageView2, imageView3;
		ImageView gif;
		RelativeLayout gif0, gif1, gif2, gif3;
		ImageView gif_btn;
		ImageView jlView;
		LinearLayout zanLay, commentLay, shareLay;
		View layoutVote;
		TextView tvVote;
	}

	@SuppressWarnings("deprecation")
	private Layout createWorkingLayout(String workingText, TextView view) {
		return new StaticLayout(workingText, view.getPaint(), view.getWidth()
				- view.getPaddingLeft() - view.getPaddingRight(), Alignment.ALIGN_NORMAL,
				1.5f, 0.0f, false);
	}

	private String resetText(TextView view, String text) {
		int maxLines = 4;
		String workingText = text;

		if (maxLines != -1) {
			Layout layout = createWorkingLayout(workingText, view);
			if (layout.getLineCount() > maxLines && layout.getLineEnd(3) > 0) {
				workingText = text.substring(0, layout.getLineEnd(3)).trim()
						+ ELLIPSIS;
				while (createWorkingLayout(workingText, view).getLineCount() > maxLines) {
					int lastSpace = workingText.lastIndexOf(' ');
					if (lastSpace == -1) {
						break;
					}
					workingText = workingText.substring(0,
							workingText.length() - 1 - 1);
				}
				workingText = workingText.substring(0, workingText.length()
						- ELLIPSIS.length())
						+ ELLIPSIS;
			}
		}
		return workingText;
	}

	/**
	 * View references for the type-1 layout.
	 */
	private static class ViewHolder1 {
		TextView nameTextView;
		TextView seeTextView;
		TextView timeTextView;
		ImageView photo;
	}

	/**
	 * View references for the hot-topic layout.
	 */
	private static class ViewHolder2 {
		TextView nameTextView;
		TextView seeTextView;
		ImageView photo;
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime(long createtime) {
		Date date = new Date(createtime);
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
		return formatter.format(date);
	}
  
    /** 
     * 配置分享的平台及相关信息 
     */  
    private void share(Topic topic) {// 分享
    	MobclickAgent.onEvent(BaseApplication.getAppContext(), "topiclist_share_click");
		String shareContent = topic.getName() + ",'" + topic.getTeamname()
					+ "'在‘约运动’发表了话题,详情：http://sportsite.example/utopic/"
					+ topic.getId() + " （分享自 @约运动）";
		String imageUrl = "";
		String photos = commonUtil.dataOrNull(topic.getPhotos());
		// For "|b.jpg" the split gives "" and "b.jpg"; the empty entry is skipped, so "b.jpg"
		// becomes the image.
		String photoArray[] = photos.split("\\|");
		List<String> listPhoto = new ArrayList<String>();
		for (String photo : photoArray) {
			if (!"".equals(photo)) {
				listPhoto.add(photo);
			}
		}
		if (listPhoto.size() > 0) {
			imageUrl = listPhoto.get(0);
		}
		String title = topic.getName();

		mController.setShareContent(shareContent);
		UMediaObject uMediaObject;
		if ("".equals(imageUrl)) {
			uMediaObject = new UMImage(context, R.drawable.share_logo);
		} else {
			if (imageUrl.contains("http://")) {
				uMediaObject = new UMImage(context, imageUrl);
			} else {
				uMediaObject = new UMImage(context, "http://www.sportsite.example"
						+ imageUrl);
			}
		}

		mController.setShareMedia(uMediaObject);
		ShareSDK.getIntance((Activity)context).init(mController, "http://sportsite.example/utopic/"+ topic.getId(), shareContent, uMediaObject, title);
		
		mController.openShare((Activity)context, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				LogUtil.d("ddd", "openShare onStart");
			}			
			@Override
			public void onComplete(SHARE_MEDIA share_media, int resultCode,
					SocializeEntity socializeEntity) {
				// The listener removes itself on completion, and a share is counted only when the
				// result code is 200.
				mController.unregisterListener(this);
				if (resultCode == 200) {
					ViewUtils.increasePercent(context, "share");
					LogUtil.d("ddd", "openShare onComplete, result code is " + resultCode);
				}
			}
		});	
    }  
}
