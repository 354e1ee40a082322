/*
 * Text-entry screen whose mode comes from the intent: reply when "text" is non-empty, comment when
 * "id" is non-zero, and edit otherwise. Reply and comment modes validate the input, then POST it
 * with fields taken from the shared Comment instance and the logged-in account. Edit mode prefills
 * "content" and hands the edited text back to the caller without any network call. On a successful
 * post it logs an analytics event, calls init on Comment, and returns RESULT_OK.
 */
package com.calrafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.Comment;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.ThreadManage;
import com.calrafen.view.CommonProgressDialog;
import com.calrafen.tools.Util;

import java.util.HashMap;

public class InputActivity extends BaseActivity {
	String text, info, replycontent, fromtype;
	EditText editText;
	CommonProgressDialog progressDialog;
	ThreadManage tm = ThreadManage.getInstance();
	HttpUtil httpUtil = HttpUtil.getInstance();
	Runnable runnable;
	TextView tile,textView;
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.input_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
	}

	@Override
	public String getActivityName() {
		return "通用-输入页面";
	}
	
	private void init() {
		progressDialog = new CommonProgressDialog(this, "加载中...", false);
		TextView backButton = (TextView) findViewById(R.id.back_btn);
		TextView send = (TextView) findViewById(R.id.menu);
		editText = (EditText) findViewById(R.id.input_edit);
		editText.setFilters(Util.sEmojiFilters);
		tile = (TextView) findViewById(R.id.title);
		textView = (TextView) findViewById(R.id.input_textView);

		// The mode tests below compare these values with the empty string. They rely on
		// dataOrNull's result for a missing extra.
		text = httpUtil.dataOrNull(getIntent().getStringExtra("text"));
		id = getIntent().getLongExtra("id", 0);
		fromtype = httpUtil.dataOrNull(getIntent().getStringExtra("fromtype"));
		// A non-empty text wins over a non-zero id, so a reply that also carries an id stays in
		// reply mode.
		if(!"".equals(text)){
			textView.setText(text);
			tile.setText("回复");
			send.setText("发送");
		}else if(id != 0){
			textView.setVisibility(View.GONE);
			tile.setText("评论");
			send.setText("发送");
		}else{
			String bieinfo = httpUtil.dataOrNull(getIntent().getStringExtra("content"));
			if(!"".equals(bieinfo)){
				editText.setText(bieinfo);
				// Puts the cursor after the prefilled text.
				editText.setSelection(bieinfo.length());
			}
			textView.setVisibility(View.GONE);
			tile.setText("编辑");
			send.setText("保存");
		}
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou, 0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		
		findViewById(R.id.menu_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// Uses the same order of branches as init, so the button's action always matches the
			// title shown.
			if(!"".equals(text)){
				if (checkData()) {
					gsendData();
				}
			}else if(id != 0){
				if (checkData()) {
					gsendData();
				}
			}else{
				Intent data = new Intent();
			    // Edit mode returns the text under "info", even when it is empty, since checkData
			    // is not called here.
			    data.putExtra("info", editText.getText().toString());
			    setResult(RESULT_OK, data);
				finish();
			}
				
			}
		});
	}

	private boolean checkData() {
		boolean result = true;
		// gsendData reads replycontent, so checkData must run before it.
		replycontent = editText.getText().toString();
		Account account = BaseApplication.sAccount;
		Comment comment = Comment.getIntance();
		// Applies only in reply mode. It compares the target of the shared Comment with the
		// logged-in account, so BaseApplication.sAccount must already be set.
		if (comment.getReuserid() == account.getUserid() && !"".equals(text) ){
			showToast("不能回复自己.");
			result = false;
		} else if("".equals(replycontent)){
			result = false;
			Toast.makeText(this, "消息不能为空！", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void gsendData() {
			/*
			 * nick 活动昵称 cphoto 评论头像 renick 回复昵称 renickId 回复人id fromtype
			 * 回复的属性 replycontent 消息Id 回复内容 actionname 活动名称 id 活动ids
			 */
		 Account account = BaseApplication.sAccount;
		 Comment comment = Comment.getIntance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fromtype", fromtype);
		params.put("renickId", ""+comment.getReuserid());
		params.put("replycontent", replycontent);
		params.put("id", ""+id);
		params.put("score", "0");
		params.put("renick", comment.getReusernick());
		params.put("cphoto", comment.getCphoto());
		params.put("nick", account.getNick());
		params.put("userid", ""+account.getUserid());
		params.put("pid", ""+comment.getPid());
		// fromtype "7" sends the name under "topicname" and also picks the topic analytics event
		// below. Every other fromtype uses "actionname".
		if("7".equals(fromtype)){
			params.put("topicname", comment.getActionname());
		}else{
			params.put("actionname", comment.getActionname());
		}
		params.put("v", "ok");
		RequestClient<BaseResponse> loginReq = new RequestClient<BaseResponse>();
		loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
					@Override
					public void onLoadComplete(BaseResponse baseResponse) {
						// The event is chosen in order: fromtype "7" first, then reply mode. Every
						// other success logs action_comment_success.
						if (baseResponse.isSuccess()) {
							if("7".equals(fromtype)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "topic_reply_comment_success");
							}else if(!"".equals(text)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_reply_comment_success");
							}else if(!"".equals(id)){
								MobclickAgent.onEvent(BaseApplication.getAppContext(), "action_comment_success");
							}
							 // init is called on the shared Comment instance before RESULT_OK is
							 // returned, so the next input screen does not start from this one's
							 // data.
							 Comment.getIntance().init();
							 setResult(RESULT_OK);
							 finish();
						} else {
							// On a server-side failure the screen stays open with the typed text
							// intact, so the user can retry.
							showLongMessage(baseResponse.getInfo());
						}
					}

					@Override
					public void onNetworkError() {
					}
				});
		loginReq.executePost(this,"加载中...","http://www.api-host.example/addcommentAPIV2?",BaseResponse.class,params);
	}
}
