/*
 * Lets the user choose up to five tags for the user id passed in the "userid" intent extra and
 * save them to the server. onCreate builds the views and then calls getAllTags, whose response
 * sets selectedIds and turns each tag into a clickable TextView in linearLayout, highlighting
 * those already chosen. AddTagDialog sends a new tag name through addTagByName, and the returned
 * tag is inserted at the top, already selected. saveTag joins selectedTags into one string and
 * posts it with the user id. On success it returns RESULT_OK and finishes. Every click handler and
 * the save step share the selectedTags list.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.entity.AddTagResponse;
import com.calrafen.disconver.entity.TagList;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.UserTag;
import com.calrafen.main.entity.UserTagResponse;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddTagActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_SHOW_KEYBOARD = 1002;
	private MyLinearLayout linearLayout;
	private String userid;
	/**
	 * Tags currently highlighted, in the order they were selected, which is also the order saveTag
	 * sends them in. Toggling depends on UserTag.equals through contains and remove.
	 */
	private List<UserTag> selectedTags = new ArrayList<UserTag>();
	/**
	 * Ids of the tags the server reports as already chosen, kept as strings. They are set in the
	 * getAllTags callback before updateTags runs, because addTagView loops over this list.
	 */
	private List<String> selectedIds;
	private int bgColorNormal;
	private int bgColorPressed;
	private int textColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, and setFeatureInt after it, or the
		// custom title layout is not applied.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_tag);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		userid = getIntent().getStringExtra("userid");
		initView();
		// Runs after initView because the response handler needs linearLayout and the colours to
		// be set.
		getAllTags();
	}
	
	@Override
	public String getActivityName() {
		return "添加标签页面";
	}
	
	private void initView() {
		bgColorNormal = getResources().getColor(R.color.bg_tag_normal);
		bgColorPressed = getResources().getColor(R.color.bg_tag_pressed);
		textColor = getResources().getColor(R.color.tag_txt);
		linearLayout = (MyLinearLayout) findViewById(R.id.add_tag_linear);
		findViewById(R.id.add_tag_button).setOnClickListener(this);
		// This activity is the click listener, and onClick below tells save and back apart by view
		// id.
		initTitleBarNoBack("给我一个评价吧", "取消", "保存", this);
	}
	
	//获得所有标签
	private void getAllTags() {
		RequestClient<UserTagResponse> request = new RequestClient<UserTagResponse>();
		request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<UserTagResponse>() {
			
			@Override
			public void onNetworkError() {
			}
			
			@Override
			public void onLoadComplete(UserTagResponse response) {
				if (response.isSuccess()) {
					TagList result = response.getResult();
					selectedIds = result.getTagids();
					updateTags(result.getList());
				} else {
					showToast(response.getInfo());
				}
			}
		});
		
		String s = "userid=" + userid;
		request.executeGet(this, "正在加载...", "http://www.appserver.example/tagAPI?" + s, UserTagResponse.class);
	}
	
	//输入标签名称添加新标签
	private void addTagByName(String name) {
		// The check is "greater than 4", so the request is refused once five tags are selected.
		// With four selected the request goes ahead and the new tag becomes the fifth.
		if (selectedTags.size() > 4) {
			showToast("亲，最多只能选五个哦!");
		} else {
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("name", name);
			
			RequestClient<AddTagResponse> request = new RequestClient<AddTagResponse>();
			request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<AddTagResponse>() {
				
				@Override
				public void onNetworkError() {
				}
				
				@Override
				public void onLoadComplete(AddTagResponse response) {
					if (response.isSuccess()) {
						addTagViewAndSelected(response.getResult());
					} else {
						showToast(response.getInfo());
					}
				}
			});
			request.executePost(this, "正在加载...", "http://www.appserver.example/addOneTag?", AddTagResponse.class, parmas);
		}
	}

	private void updateTags(List<UserTag> list) {
		for (UserTag tag : list) {
			addTagView(tag);
		}
	}
	
	/**
	 * Builds one tag view whose click toggles the tag between selected and normal colours. Adding
	 * a tag is refused when five are already selected, and removing one is always allowed.
	 */
	private void addTagView(final UserTag tag) {
		View view = LayoutInflater.from(this).inflate(R.layout.ui_tag_text, null);
		final TextView textView = (TextView) view.findViewById(R.id.tag_item_txt);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_click_item");
				if (selectedTags.contains(tag)) {
					textView.setBackgroundColor(bgColorNormal);
					selectedTags.remove(tag);
				} else {
					if (selectedTags.size() > 4) {
						showToast("亲，最多只能选五个哦!");
					} else {
						textView.setBackgroundColor(bgColorPressed);
						selectedTags.add(tag);
					}
				}
			}
		});
		// Preselects the tag when its numeric id equals any entry of selectedIds. Each entry is
		// parsed with Integer.parseInt, so a non-numeric id throws NumberFormatException.
		for (String id : selectedIds) {
			if (tag.getId() == Integer.parseInt(id)) {
				textView.setText(tag.getName());
				textView.setBackgroundColor(bgColorPressed);
				selectedTags.add(tag);
			}
		}
		
		textView.setText(tag.getName());
		linearLayout.addView(view);
	}
	
	/**
	 * Used for a tag the server has just created. It is selected without a limit check, because
	 * addTagByName checked the count before sending the request.
	 */
	private void addTagViewAndSelected(final UserTag tag) {
		View view = LayoutInflater.from(this).inflate(R.layout.ui_tag_text, null);
		final TextView textView = (TextView) view.findViewById(R.id.tag_item_txt);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedTags.contains(tag)) {
					textView.setBackgroundColor(bgColorNormal);
					selectedTags.remove(tag);
				} else {
					if (selectedTags.size() > 4) {
						showToast("亲，最多只能选五个哦!");
					} else {
						textView.setBackgroundColor(bgColorPressed);
						selectedTags.add(tag);
					}
				}
			}
		});
		textView.setText(tag.getName());
		textView.setBackgroundColor(bgColorPressed);
		selectedTags.add(tag);
		// Index 0 puts newly created tags ahead of the ones loaded from the server.
		linearLayout.addView(view, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_tag_button:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_add_item");
			new AddTagDialog(this).show();
			break;
		case R.id.menu_layout:
			MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_click_save");
			saveTag();
			break;
		case R.id.back_layout:
			finish();
			break;
			
		default:
			break;
		}
	}

	private void saveTag() {
		// Required because the do-while below calls next() before testing hasNext(), and calling
		// next() on an empty list would throw NoSuchElementException.
		if (selectedTags.size() == 0) {
			showToast("请先选择一个评价吧!");
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			Iterator<UserTag> iterator = selectedTags.iterator();
			// Each tag is written as id:name:addint and tags are separated by "|". For example,
			// tags (3,"a",1) and (7,"b",0) give "3:a:1|7:b:0".
			do {
				UserTag tag = iterator.next();
				stringBuilder.append(tag.getId());
				stringBuilder.append(":");
				stringBuilder.append(tag.getName());
				stringBuilder.append(":");
				stringBuilder.append(tag.getAddint());
				
				if (iterator.hasNext()) {
					stringBuilder.append("|");
				}
			} while (iterator.hasNext());
			
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("tags", stringBuilder.toString());
			parmas.put("userid", "" + userid);
			
			RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
			request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
				
				@Override
				public void onNetworkError() {
				}
				
				@Override
				public void onLoadComplete(BaseResponse response) {
					if (response.isSuccess()) {
						showToast("添加标签成功!");
						ViewUtils.increasePercent(AddTagActivity.this, "dbq");
						// Tells the calling activity that the tags were saved, before finish()
						// closes this screen.
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						showToast(response.getInfo());
					}
				}
			});
			request.executePost(this, "正在加载...", "http://www.appserver.example/addTagAPI?", BaseResponse.class, parmas);
		}
	}
	
	/**
	 * Inner class, so it can call the activity's addTagByName and showToast directly.
	 */
	private class AddTagDialog extends Dialog implements View.OnClickListener {
        private final EditText editText;

        public AddTagDialog(Context context) {
            super(context, R.style.CustomDialog);
            setContentView(R.layout.ui_dialog_add_tag);
            editText = (EditText) findViewById(R.id.add_tag_dialog_edt);
            TextView okTxt = (TextView) findViewById(R.id.dialog_ok);
            okTxt.setOnClickListener(this);
            
            TextView cancelTxt = (TextView) findViewById(R.id.dialog_cancel);
            cancelTxt.setOnClickListener(this);
            // Shows the soft keyboard as soon as the dialog opens, so the user can type straight
            // away.
            getWindow().setSoftInputMode(
            		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dialog_cancel:
            	dismiss();
            	break;

            case R.id.dialog_ok:
            	String text = editText.getText().toString();
            	// Accepts only 2 to 10 characters. "a" and an 11-character name are rejected with
            	// a toast, while "ab" is dismissed and submitted.
            	if (text.length() > 1 && text.length() < 11) {
					dismiss();
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_add_item_ok");
					addTagByName(text);
				} else {
					showToast("请输入2-10个字哦！");
				}
            	break;

            default:
                break;
            }
        }
    }
}
