/*
 * Binds each SMessage in a list to a message row showing the sender's nick, avatar, relative time
 * and content. The row also gets a label and an optional action button, both chosen by the
 * fromtype read from the message's jsoninfo JSON. Taps on the row, nick and avatar start other
 * activities with ids packed into Bundles. Some rows post an approval request, and comment rows
 * open a popup whose reply path leads to a second popup and then a comment post. The shared
 * Comment singleton carries the reply target from the row click through showDialog to the comment
 * post, and init() clears it after a successful reply.
 */
package com.calrafen.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.ImageLoders;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.disconver.activity.ActionInfoOwnerActivity;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.disconver.activity.TagHistoryActivity;
import com.calrafen.disconver.activity.VoteInfoActivity;
import com.calrafen.disconver.entity.TopicResponse;
import com.calrafen.home.activity.TopicActivty;
import com.calrafen.main.activity.UserInfoActivity;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.main.entity.SMessage;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.my.activity.CoachInfoActivity;
import com.calrafen.tools.CommonUtil;
import com.calrafen.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言消息适配器
 */
public class MessageMessageAdapter extends BaseAdapter{
	/**
	 * Reassigned in getView each time a new row is inflated; nothing else uses it.
	 */
	private LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Held by reference, so the approval handler can mark entries in it and notifyDataSetChanged
	 * redraws from the same SMessage objects the caller holds.
	 */
	private List<SMessage> list;
    /**
     * Shared by the row-click and popup-button listeners; each use first assigns a fresh Intent,
     * so it only ever holds the most recent one.
     */
    Intent	intent;


	public MessageMessageAdapter(Activity context,List<SMessage> list){
		this.context = context;
		this.list = list;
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
		// Ids are plain positions, so they change whenever the list is reordered or items are
		// inserted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows are inflated and their child views looked up once, then cached in the tag;
		// recycled rows reuse that holder.
		if(convertView == null){
			layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.message_message_item, null);
			holder.nickView = (TextView) convertView.findViewById(R.id.message_comment_nick);
			holder.photoView = (CircleImageView) convertView.findViewById(R.id.message_comment_ima);
			holder.timeView = (TextView) convertView.findViewById(R.id.message_comment_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.message_comment_what);
			holder.phoneView = (TextView) convertView.findViewById(R.id.message_comment_phone);
			holder.whichView = (TextView) convertView.findViewById(R.id.message_comment_which);
			holder.comment = (Button) convertView.findViewById(R.id.message_comment_comment);//评论
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		final SMessage message = (SMessage) getItem(position);
		
		CommonUtil commonUtil = new CommonUtil();
		final String nick = commonUtil.dataOr0(message.getSname());
		final String id = commonUtil.dataOr0(message.getSid());
		// The Date(long) constructor reads the value as milliseconds since the epoch.
		Date time = new Date(commonUtil.dataOrNull(message.getUptime()));
		String photo = "";
		String replycontent = "";
		String jsoninfo = message.getJsoninfo();
		// Every bind hides the button and resets its background first, because a recycled row may
		// still carry the button from a previous message; only the fromtype branches below show it
		// again.
		holder.comment.setVisibility(Button.GONE);
		holder.comment.setBackgroundResource(R.drawable.xiaoxi1_07);
		String content = commonUtil.dataOrNull(message.getContent());
		holder.contentView.setText(content);
		// With no jsoninfo, no label, button or row click is set up and the avatar falls back to
		// the default image.
		if(jsoninfo != null){
			try {
				JSONObject obj = new JSONObject(jsoninfo);
				// isNull is true for both a missing key and a JSON null, so absent fields keep
				// their empty-string defaults.
				if(!obj.isNull("logo")){
					photo = obj.getString("logo");
				}
				if(!obj.isNull("replycontent")){
					replycontent = obj.getString("replycontent");
					// A literal "null" string from the server is shown as empty text.
					holder.whichView.setText("null".equals(replycontent)?"":replycontent);
				}
				
				String fromtype_temp = "";
				String cid_temp ="";
				if(!obj.isNull("fromtype")){
					fromtype_temp = obj.getString("fromtype");
				}
				if(!obj.isNull("cid")){
					cid_temp = obj.getString("cid");
				}
				// Copied into final locals so the click listeners below can capture them.
				final String fromtype = fromtype_temp;
				final String cid = cid_temp;
				// For fromtype "8" the button opens UserInfoActivity for the sender. This happens
				// whether or not the JSON has an aid.
				if("8".equals(fromtype)){
					holder.comment.setVisibility(Button.VISIBLE);
					holder.comment.setText("我也去评价TA");
					holder.whichView.setText("评价了你");
					holder.comment.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "message_comment_click_reply_tag");
							Intent intent =new Intent(context,UserInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putLong("userId",Long.parseLong(id));
							bundle.putString("userName", nick);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					});
						
				}
				
				// The row click handler and the fromtype labels below are set only when the JSON
				// carries aid. The bundle built here is shared by the row click listener, which
				// adds more keys to it when it runs.
				if(!obj.isNull("aid")){
					final String aid = obj.getString("aid");
					final String finalFromtype=fromtype;
					final String finalCid=cid;
					final String finalLogo = photo;
					final Bundle bundle= new Bundle();
					bundle.putLong("aId", Long.parseLong(aid));
					// The phone view starts hidden and is shown only in the fromtype "12" branch.
					holder.phoneView.setVisibility(View.GONE);
					// Fromtype "12" shows the sender's mobile as a dialing link and puts the
					// bracketed title in the content view. While the message is not yet checked,
					// it also offers an approve button that posts through the three-argument
					// sendData.
					if("12".equals(fromtype)){
						holder.comment.setVisibility(Button.GONE);					
						holder.phoneView.setVisibility(View.VISIBLE);
						final boolean ischecked = message.isIschecked();
						holder.whichView.setText("报名你的活动");
						// optString returns "" for a missing key, so a message without a mobile
						// hides the phone view.
						final String mobile = obj.optString("mobile");
						if(mobile != null && !"".equals(mobile)){
							holder.phoneView.setText(mobile);
							holder.phoneView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									CommonUtil.callBySelf(context, mobile);
								}
							});
						}else{
							holder.phoneView.setVisibility(View.GONE);
						}
						// This takes the text after the first "【" and drops its last character,
						// which the reply text is expected to end with as "】". For example,
						// "报名【晨跑】" splits into parts[1] = "晨跑】", which becomes "晨跑". Text with no "【"
						// leaves the content view unchanged.
						String parts[] =replycontent.split("【");
						if(parts.length>=2){
							String rest = parts[1];
							String title =rest.substring(0, rest.length()-1);
							holder.contentView.setText(title);
						}
						//显示按钮：
							if(!ischecked){
								holder.comment.setVisibility(Button.VISIBLE);
								holder.comment.setText("同意报名活动");
								holder.comment.setEnabled(true);
								holder.comment.setBackgroundResource(R.drawable.xiaoxi1_07);
								holder.comment.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
										MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_pass");
									// The row position is handed over so the response handler can
									// mark this same list entry as checked.
									int click_id= position;
									sendData(aid,id,click_id);
								}
								});

							}

					}else if("21".equals(fromtype)){
						holder.whichView.setText("加入了你的群组");
						// The title shown is the text between the first "【" and the last "】"; for
						// "加入【跑团】" that is "跑团". The "14", "11" and "13" branches extract it the
						// same way and differ only in their label.
						if(replycontent.split("【").length>=2)
							holder.contentView.setText(replycontent.substring(replycontent.indexOf("【")+1, replycontent.lastIndexOf("】")));
					}else if("14".equals(fromtype)){
						if(replycontent.split("【").length>=2)
							holder.contentView.setText(replycontent.substring(replycontent.indexOf("【")+1, replycontent.lastIndexOf("】")));
						holder.whichView.setText("邀请你加入群组");
					}
					else if("11".equals(fromtype)){
						if(replycontent.split("【").length>=2)
							holder.contentView.setText(replycontent.substring(replycontent.indexOf("【")+1, replycontent.lastIndexOf("】")));
						holder.whichView.setText("邀请你参加活动");
					}
					else if("13".equals(fromtype)){
						if(replycontent.split("【").length>=2)
							holder.contentView.setText(replycontent.substring(replycontent.indexOf("【")+1, replycontent.lastIndexOf("】")));
						holder.whichView.setText("同意你报名活动");
					}
					
					
					 
					// This listener replaces the row's previous click handler on every bind that
					// has an aid. It routes by fromtype to the matching screen, logging an
					// analytics event and passing the shared aId bundle.
					convertView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if("8".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "message_comment_click_tag");
							    intent =new Intent(context,TagHistoryActivity.class);
							    // For "8" the logged-in user's id is read from LoginInfo at click
							    // time and added as userId.
							    bundle.putString("userId", ""+LoginInfo.getInstance().getAccount(context).getUserid());
							    intent.putExtras(bundle);
							    context.startActivity(intent);
							}
							else if("14".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_click_group_invite");
								intent = new Intent(context,GroupNameActivity.class);
								// GroupNameActivity receives subGroupType "notActionGroup" along
								// with aId. The "21" branch does the same and differs only in its
								// analytics event.
								intent.putExtra("subGroupType", "notActionGroup");
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
							
							
							else if("21".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_group");
								intent = new Intent(context,GroupNameActivity.class);
								intent.putExtra("subGroupType", "notActionGroup");
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
							else if("11".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_invite_click");
								intent = new Intent(context,ActionInfoActivity.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
							else if("12".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_detail");
								intent = new Intent(context,ActionInfoOwnerActivity.class);
								// The owner screen gets the aid a second time, as a string under
								// "my", besides aId as a long.
								bundle.putString("my", aid);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
							else if("13".equals(finalFromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_click_agree_me");
								intent = new Intent(context,ActionInfoActivity.class);
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
							
							else if(!"".equals(finalFromtype)&&!"".equals(finalCid)){
								Comment.getIntance().setPid(Long.parseLong(finalCid));
								if(!"".equals(aid)){
									Comment comment = Comment.getIntance();
									comment.init();
									String cphoto = finalLogo;
									comment.setReusernick(nick);
									comment.setReuserid(Long.parseLong(id));
									comment.setCphoto(cphoto);
									// The four-argument sendData reads the reply target back from
									// the singleton, so these setters must run before the popup's
									// send button can be pressed.
									showDialog(aid, finalFromtype, commonUtil.dataOrNull(message.getContent()), finalCid);
								}
							}
						}
					});
				}
			} catch (JSONException e) {
				// A malformed jsoninfo stops the JSON section here. Values read before the failure
				// stay in place, and the nick, time and avatar below are still bound.
				e.printStackTrace();
			}
		}else{
			photo = "";
		}
		
		long time_Long = time.getTime();
		long timeNow = new Date().getTime();
		long dif = timeNow - time_Long;
		String timeStr;
		//1分钟内：
		if(dif/1000<60){
			timeStr = "1分钟以内";
		}
		//一小时内：
		else if(dif/1000<60*60){
			timeStr = dif/(60*1000)+"分钟前";
		}
		//一天内：
		else if(dif/1000<60*60*24){
			// Integer division truncates: dif = 7,500,000 ms is 7500 s, under 86400, so hours = 2.
			long hours =dif/(60*60*1000);
			timeStr = hours+"小时前";
		}
		//其余：
		else{
			// Anything a day or older shows month-day and time in the device's default locale and
			// time zone.
			SimpleDateFormat format= new SimpleDateFormat("MM-dd HH:mm");
			timeStr = ""+format.format(time);
		}
		
		
		
		
		
		holder.nickView.setText(nick);
		// The nick and the avatar both open UserInfoActivity with the sender id as userId and the
		// nick as userName, like the fromtype "8" button.
		holder.nickView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(context,UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId",Long.parseLong(id));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.timeView.setText(timeStr);
		
		// photo stays "" when jsoninfo is null, has no logo, or fails to parse before logo, and
		// then the bundled head photo is shown. Otherwise the URL built by commonUtil.url is
		// loaded, with headphoto as fallback.
		if("".equals(photo)){
			holder.photoView.setImageResource(R.drawable.headphoto);
		}else{
			ImageLoders.loadImageFromURL(commonUtil.url(photo), holder.photoView, null, R.drawable.headphoto);
		}
		holder.photoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(context,UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userId",Long.parseLong(id));
				bundle.putString("userName", nick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	//留言消息中的：同意某人的活动申请！
private void sendData(String aid, String userid,final int clickId) {
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("actionid", aid);
		hashMap.put("userid", userid);
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				
				String errorInfo = baseResponse.getInfo();
				if(baseResponse.isSuccess()){
					// Setting ischecked and notifying makes getView rebind this row without the
					// approve button.
					list.get(clickId).setIschecked(true);
					notifyDataSetChanged();
					Toast.makeText(context, "审核成功！", Toast.LENGTH_SHORT).show();
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_action_agree");
				}else{
					// An empty info string falls back to the generic failure text.
					Toast.makeText(context, "".equals(errorInfo)?"审核失败！":errorInfo, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetworkError() {
				
			}
			
		});
		loginReq.executePost(context, "加载中...",
				"http://www.sports-app.example/joinCheckAPI?", BaseResponse.class, hashMap);
	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView nickView,timeView,contentView,whichView,phoneView;//留言时 另一方的 昵称
		CircleImageView photoView;
		Button comment;
	}

	//显示popupwindow
	private void showDialog(final String aid,final String fromtype,final String replycontent,final String pid){
		//取得布局对象
		final View popuView = context.getLayoutInflater().inflate(R.layout.popuwindow_view, null);
		
		// The prefixed content is saved as the Comment's actionname. sendData sends it as
		// topicname for fromtype "7" and as actionname otherwise.
		final String replyconten = "回复你的评论：" + replycontent;
		Comment.getIntance().setActionname(replyconten);
		//实例化PopupWindow
		final PopupWindow popup = new PopupWindow(popuView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);	
		//点击半透明背景消失
		View view = popuView.findViewById(R.id.popu_view);
		// Tapping the background area of the layout closes the popup.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		
		//回复按钮
		Button answerButton = (Button)popuView.findViewById(R.id.popu_answer);
		answerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				View popuView = context.getLayoutInflater().inflate(R.layout.answer, null);
				final EditText editText =(EditText)popuView.findViewById(R.id.answer_edit);
				// This second popup shadows the outer one, so the send listener dismisses only the
				// reply popup.
				final PopupWindow popup = new PopupWindow(popuView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
				Button answerButton = (Button)popuView.findViewById(R.id.answer_send);
				answerButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply");
						String content =editText.getText().toString();
						// Empty input shows a toast instead of posting.
						if(!"".equals(content)&&content!=null){
							sendData(aid, fromtype, content, pid);
						}else{
							Toast.makeText(context, "消息不能为空！", Toast.LENGTH_SHORT).show();
						}
					}
				});
				popup.setOutsideTouchable(true);
				popup.setTouchable(true);
				popup.setFocusable(true);
				popup.setBackgroundDrawable(new PaintDrawable());
				popup.showAtLocation((View) context.findViewById(R.id.tab_home), Gravity.LEFT | Gravity.BOTTOM, 0, 0);

				final EditText editTextShow = (EditText) popuView.findViewById(R.id.answer_edit);
				// 必须获得焦点，软键盘才能弹出
				editTextShow.setFocusable(true);
				editTextShow.setFocusableInTouchMode(true);
				editTextShow.requestFocus();
				// The keyboard request runs 500 ms later on a Timer thread, after the popup is
				// shown and the field has asked for focus.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) editTextShow.getContext().getSystemService(context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editTextShow, 0);
					}
				},500);
			}
		});
		
		//活动详情按钮
		Button toActionButton= (Button)popuView.findViewById(R.id.popu_toaction);
		toActionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// For an empty aid, or a fromtype other than "3", "7" or "23", nothing happens and
				// the popup stays open.
				if(!"".equals(aid))
					if("3".equals(fromtype)){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_action");
						intent=new Intent(context,ActionInfoActivity.class);
						Bundle bundle=new Bundle();
						bundle.putLong("aId", Long.parseLong(aid));
						intent.putExtras(bundle);
						context.startActivity(intent);
						popup.dismiss();
					}else if("7".equals(fromtype)){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_action");
						// For "7" the aid is used as a topic id, and getData fetches that topic to
						// choose which screen to open.
						getData(Long.parseLong(aid));
						popup.dismiss();
					}else if("23".equals(fromtype)){
						MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_coach");
						intent=new Intent(context,CoachInfoActivity.class);
						Bundle bundle=new Bundle();
						// For "23" the aid is passed to CoachInfoActivity as userId.
						bundle.putLong("userId", Long.parseLong(aid));
						intent.putExtras(bundle);
						context.startActivity(intent);
						popup.dismiss();
					}
			}
		});
		
		//取消按钮
		Button cancleButton= (Button)popuView.findViewById(R.id.popu_cancle);
		cancleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
		
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimationFade);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) context.findViewById(R.id.tab_home), Gravity.LEFT | Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 获取话题详情
	 */
	private void getData(final long id) {
	
		// Fetches the topic by GET. On success it opens VoteInfoActivity when the topic type is 3
		// and TopicActivty otherwise, with the id under "id". On failure it returns without
		// navigating, and a network error is ignored.
		RequestClient<TopicResponse> loginReq = new RequestClient<TopicResponse>();
		loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<TopicResponse>() {

			@Override
			public void onLoadComplete(TopicResponse baseResponse) {
				Intent intent=new Intent();
				if(baseResponse.isSuccess()){
					if(baseResponse.getResult().getTopic().getType()==3){
						intent.setClass(context, VoteInfoActivity.class);
					}else{
						intent.setClass(context, TopicActivty.class);
					}
				}else{
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putLong("id", id);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}

			@Override
			public void onNetworkError() {
				
			}
			
		});
		loginReq.executeGet(context, "加载中...","http://www.sports-app.example/topic/" + id,
				TopicResponse.class);
	}
	

	//评论：
	private void sendData(String aid,String fromtype,String replycontent,String pid){
		// Posts a reply that combines the Comment singleton (target user id and nick, actionname)
		// with the logged-in account (logo, nick, userid). The score is always "0".
		Account account =LoginInfo.getInstance().getAccount(context);
		
			Comment comment = Comment.getIntance();
			HashMap<String,String> hashMap = new HashMap<String, String>();
			hashMap.put("fromtype", fromtype);
			hashMap.put("renickId", ""+comment.getReuserid());//被评论人的用户id
			hashMap.put("replycontent",replycontent);//评论内容
			hashMap.put("id",aid);//活动id
			hashMap.put("score", "0");
			hashMap.put("renick", comment.getReusernick());//被评论人昵称
			hashMap.put("cphoto", account.getLogo());//评论人头像
			hashMap.put("nick", account.getNick());//评论人昵称
			hashMap.put("userid", ""+account.getUserid());//评论人的userid
			hashMap.put("pid", pid);//评论的Id
			// The key chosen here matches the analytics event picked in the success handler below.
			if("7".equals(fromtype))
				hashMap.put("topicname", comment.getActionname());//话题名字
			else
				hashMap.put("actionname", comment.getActionname());//活动名字
			 
			 RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
			 loginReq.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

				@Override
				public void onLoadComplete(BaseResponse baseResponse) {
					if(baseResponse.isSuccess()){
						if("7".equals(fromtype))
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_topic_comment_reply_success");
						else
							MobclickAgent.onEvent(BaseApplication.getAppContext(), "msg_comment_reply_success");
						// After a successful reply the singleton is cleared, so the next reply has
						// to go through a row click again to set its target.
						Comment.getIntance().init();
						Toast.makeText(context, "回复成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onNetworkError() {
					
				}
				
			});
			
			loginReq.executePost(context, "加载中...", "http://www.sports-app.example/addcommentAPIV2?",
					BaseResponse.class, hashMap);

	}


}
