/*
 * Binds a list of topics to the rows of a group topic list, using the view-holder pattern so
 * recycled rows skip the child lookups. getView takes each topic from the backing list and builds
 * its title, adding a colored prefix for type 1 topics. It picks a cover image either from the
 * logo or from the first of the pipe-separated photos. It then fills in the avatar, comment count,
 * view count and a formatted creation time. The photo block and the marker image are reset on
 * every bind, because a recycled row keeps whatever state the previous topic left.
 */
package com.calrafen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.entity.Topic;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 群组话题适配器
 */
public class GroupTopicAdpter extends BaseAdapter {
	private List<Topic> list;
	public GroupTopicAdpter(List<Topic> list,Context context) {
		super();
		// The list is kept by reference, so changes made to it by the caller show up after
		// notifyDataSetChanged.
		this.list = list;
		this.context = context;
	}
	Context context;
	HttpUtil httpUtil = HttpUtil.getInstance();
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no view to recycle; the holder is stored as the
		// view's tag so later calls reuse the looked-up children.
		if(view==null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.group_name_topic_item, null);
			holder.imageView = (CircleImageView) view.findViewById(R.id.group_name_topic_item_ima);
			holder.gif = (ImageView) view.findViewById(R.id.group_name_topic_item_photo_gif);
			holder.contentTextView = (TextView) view.findViewById(R.id.group_name_topic_item_text);
			holder.commentTextView = (TextView) view.findViewById(R.id.group_name_topic_item_comments);
			holder.timeTextView = (TextView) view.findViewById(R.id.group_name_topic_time);
			holder.seeTextView = (TextView) view.findViewById(R.id.group_name_topic_item_see);
			holder.numTextView = (TextView) view.findViewById(R.id.group_name_topic_item_num);
			holder.photo = (ImageView) view.findViewById(R.id.group_name_topic_item_photo);
			holder.jing = (ImageView) view.findViewById(R.id.group_name_topic_item_jing);
			holder.photoLay = (RelativeLayout) view.findViewById(R.id.group_name_topic_item_photo_lay);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		Topic topic = (Topic) getItem(position);
		String url = topic.getLogo();
		String content = httpUtil.dataOrNull(topic.getName());
		String comment = httpUtil.dataOrNull(topic.getComments());
		int statues = topic.getStatus();
		String seeNum = topic.getSee();
		
		// Reset to defaults first, since a recycled row may still have the photo block hidden or
		// the marker shown from an earlier topic.
		holder.photoLay.setVisibility(View.VISIBLE);
		holder.jing.setVisibility(View.GONE);
		// A status of 2 is the only value that shows the marker image.
		if(statues == 2){
			holder.jing.setVisibility(View.VISIBLE);
		}

		if(topic.getType() == 1){	// 活动内容
			String action = "【活动】";
			content = action + content;
			SpannableString spannable = new SpannableString(content);
			// The span runs from 0 to the prefix length (4 characters), so only the prefix is
			// colored and the topic name after it keeps the default color.
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#e5890d")), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentTextView.setText(spannable);

			// Activity topics use the logo as the cover image; a null or empty logo hides the
			// whole photo block.
			String logo = topic.getLogo();
			if(logo == null || "".equals(logo)){
				// 封面图片不存在
				holder.photoLay.setVisibility(View.GONE);
			}else{
				SysApplication.getInstance().loadImage(SysApplication.getInstance().url(logo), holder.photo, 5);
			}
		}else{
			holder.contentTextView.setText(content);

			String photos = topic.getPhotos();
			if(photos == null || "".equals(photos)){	// 无图片
				holder.photoLay.setVisibility(View.GONE);
			}else{	// 有图
				// Multiple photos are stored as one pipe-joined string; for example "a.jpg|b.gif"
				// splits into two entries, shows "共2张" and loads a.jpg as the cover. A string made
				// only of pipes splits into an empty array and reaches the else branch below.
				String [] photo  = photos.split("\\|");	// 区分多图 "\\|"
				if(photo.length > 0){	// 第一张图片
					holder.numTextView.setText("共"+photo.length+"张");

					// For a GIF the badge is shown and the image at the URL returned by
					// Util.getGifDefaultUrl is loaded instead of the first photo's URL itself.
					if(Util.isGifImage(photo[0])){	// 是gif
						holder.gif.setVisibility(View.VISIBLE);

						String gifUrl = Util.getGifDefaultUrl(SysApplication.getInstance().url(photo[0]));
						SysApplication.getInstance().loadImage(gifUrl, holder.photo, 5);
					}else{
						SysApplication.getInstance().loadImage(SysApplication.getInstance().url(photo[0]), holder.photo, 5);
						holder.gif.setVisibility(View.GONE);
					}
				}else{	// 不存在
					holder.photoLay.setVisibility(View.GONE);
				}

			}
		}
		
		// The avatar is loaded from the same logo field that activity topics also use as their
		// cover.
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(url), holder.imageView, 0);
		holder.commentTextView.setText(comment);
		holder.timeTextView.setText(getTime(topic.getCreatetime()));
		holder.seeTextView.setText(seeNum);
		
		return view;
	}

	private static class ViewHolder{
		CircleImageView imageView;
		TextView contentTextView;
		TextView commentTextView;
		TextView timeTextView;
		TextView seeTextView;
		TextView numTextView;
		ImageView photo;
		ImageView jing;
		RelativeLayout photoLay;
		ImageView gif;
	}
	
	/**
	 * Formats epoch milliseconds as month-day and 24-hour time in the device's default time zone;
	 * the year is left out.
	 */
	private String getTime(long time){
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return sdf.format(date);
	}
}
