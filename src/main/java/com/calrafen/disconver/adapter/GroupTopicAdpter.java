/*
 * Fills the rows of a post list from a List of Topic, reusing inflated rows through a ViewHolder
 * kept in each row's tag. getView takes one Topic and picks a row style. Type 1 gets a coloured
 * label prefix and previews its logo. Any other type previews the first entry of its
 * pipe-separated photo string and shows a photo count. The logo also fills the round avatar, and
 * getTime turns createtime into text.
 */
package com.calrafen.disconver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.entity.Topic;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 组织圈子界面的list中 帖子列表 的adapter
 */
public class GroupTopicAdpter extends BaseAdapter {

	/**
	 * Held by reference, not copied here; getCount reads it directly, so it must not be null.
	 */
	private List<Topic> list;
	Context context;
	CommonUtil commonUtil = new CommonUtil();

	public GroupTopicAdpter(List<Topic> list, Context context) {
		this.list = list;
		this.context = context;
	}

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
		// The id is the position, so it changes whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups run only for a new row; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.group_name_topic_item, null);
			viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.group_name_topic_item_ima);
			viewHolder.gif = (ImageView) convertView.findViewById(R.id.group_name_topic_item_photo_gif);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.group_name_topic_item_text);
			viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.group_name_topic_item_comments);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.group_name_topic_time);
			viewHolder.seeTextView = (TextView) convertView.findViewById(R.id.group_name_topic_item_see);
			viewHolder.numTextView = (TextView) convertView.findViewById(R.id.group_name_topic_item_num);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.group_name_topic_item_photo);
			viewHolder.jing = (ImageView) convertView.findViewById(R.id.group_name_topic_item_jing);
			viewHolder.photoLay = (RelativeLayout) convertView.findViewById(R.id.group_name_topic_item_photo_lay);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Topic topic = (Topic) this.getItem(position);
		final String url = topic.getLogo();
		String content = commonUtil.dataOrNull(topic.getName());
		final String comment = commonUtil.dataOrNull(topic.getComments());
		final int statues = topic.getStatus();
		String seeNum = topic.getSee();
		// Reset before branching, because the topic a recycled row showed before may have hidden
		// the photo area or shown the jing marker.
		viewHolder.photoLay.setVisibility(View.VISIBLE);
		viewHolder.jing.setVisibility(View.GONE);
		// Only status 2 shows the jing marker.
		if (statues == 2) {
			viewHolder.jing.setVisibility(View.VISIBLE);
		}
		if (topic.getType()==1) {//活动
			String str="【活动】";
			content =str+ content;
			SpannableString spannableString = new SpannableString(content);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#e5890d"));
			// The span covers only the prefix, which is 4 characters, so indexes 0 to 3 take the
			// colour and the name after them keeps the default.
			spannableString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.contentTextView.setText(spannableString);
			String actionUrl=topic.getLogo();
			// Type 1 previews the logo; a null or empty logo hides the whole photo area.
			if (actionUrl!=null&&!"".equals(actionUrl)) {
				SysApplication.getInstance().loadImage(SysApplication.getInstance().url(actionUrl), viewHolder.photo,
						5);
			} else {
				viewHolder.photoLay.setVisibility(View.GONE);
			}
		}else {
			viewHolder.contentTextView.setText(content);
			String photosString=topic.getPhotos();
			if (photosString == null || "".equals(photosString)) {
				viewHolder.photoLay.setVisibility(View.GONE);
			}else {
				// split takes a regex, so the pipe is escaped. "a.jpg|b.gif" gives 2 entries and
				// "共2张". A string made only of "|" gives 0 entries, because trailing empty strings
				// are dropped, and it takes the else branch.
				String[] str=photosString.split("\\|");
				if (str.length>0) {
					viewHolder.numTextView.setText("共"+str.length+"张");
					// Only the first entry is previewed; for a GIF the badge is shown and the URL
					// from getGifDefaultUrl is loaded instead of the file itself.
					if (Util.isGifImage(str[0])) {
						viewHolder.gif.setVisibility(View.VISIBLE);
						String gifPhotoPath=Util.getGifDefaultUrl(SysApplication.getInstance().url(str[0]));
						SysApplication.getInstance().loadImage(gifPhotoPath, viewHolder.photo,
								5);
					}else {
						SysApplication.getInstance().loadImage(SysApplication.getInstance().url(str[0]), viewHolder.photo,
								5);
						viewHolder.gif.setVisibility(View.GONE);
					}
				} else {
					viewHolder.photoLay.setVisibility(View.GONE);
				}
			}
		}
		SysApplication.getInstance().loadImage(SysApplication.getInstance().url(url), viewHolder.imageView,
				0);
		viewHolder.commentTextView.setText(comment);
		viewHolder.timeTextView.setText(getTime(topic.getCreatetime()));
		viewHolder.seeTextView.setText(seeNum);
		
		return convertView;
	}

	/**
	 * Formats epoch milliseconds as month-day and time with no year, in the device's default time
	 * zone; 0 in UTC becomes "01-01 00:00". A new formatter is built on each call.
	 */
	private String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return format.format(date);
	}

	private static class ViewHolder {
		CircleImageView imageView;// 动态头像
		TextView contentTextView;// 内容
		TextView commentTextView;// 评论数
		TextView timeTextView;// 创建时间
		TextView seeTextView;// 几个人看
		TextView numTextView;
		ImageView photo;// 图片
		ImageView jing;
		RelativeLayout photoLay;
		ImageView gif;
	}

}
