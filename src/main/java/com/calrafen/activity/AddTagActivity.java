/*
 * Lets a user pick up to five tags. On create, the full tag list and the ids already chosen are
 * loaded and shown as tappable views. The dialog creates a new tag on the server and inserts it
 * first, already selected. Save posts every selected tag in one string. selectedTags is the shared
 * state that every tap, add and save reads or changes. selectedIds must be filled by the load
 * response before any tag view is built.
 */
package com.calrafen.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.entity.AddTagResponse;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.TagList;
import com.calrafen.entity.UserTag;
import com.calrafen.entity.UserTagResponse;
import com.calrafen.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 个人信息-添加标签
 */
public class AddTagActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_SHOW_KEYBOARD = 1002;

	@Override
	public String getActivityName() {
		return "添加标签页面";
	}

	private MyLinearLayout linearLayout;
	/**
	 * Kept in selection order, which is also the order of the saved string. contains and remove
	 * rely on UserTag's equality.
	 */
	private List<UserTag> selectedTags = new ArrayList<UserTag>();
	private String userid;
	private int bgColorNormal;
	private int bgColorPressed;
	private int textColor;
	/**
	 * Ids already chosen, as strings from the server. They are parsed as integers when each tag
	 * view is built and stay null until the load succeeds.
	 */
	private List<String> selectedIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_tag);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
		userid = getIntent().getStringExtra("userid");
		initView();
		getAllTags();
	}

	private void initView() {
		bgColorNormal = getResources().getColor(R.color.bg_tag_normal);
		bgColorPressed = getResources().getColor(R.color.bg_tag_pressed);
		textColor = getResources().getColor(R.color.tag_txt);
		linearLayout = (MyLinearLayout) findViewById(R.id.add_tag_linear);
		findViewById(R.id.add_tag_button).setOnClickListener(this);
		// The title bar's cancel and save buttons route to this class's onClick as back_layout and
		// menu_layout.
		initTitleBarNoBack("给我一个评价吧", "取消", "保存", this);
	}

	/**
	 * 获取所有的标签
	 */
	private void getAllTags() {
		RequestClient<UserTagResponse> request = new RequestClient<UserTagResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<UserTagResponse>() {

			@Override
			public void onLoadComplete(UserTagResponse response) {
				if (response.isSuccess()) {
					TagList result = response.getResult();
					// Must be assigned before updateTags, because addTagView iterates this list.
					selectedIds = result.getTagids();
					updateTags(result.getList());
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		String s = "userid=" + userid;
		request.executeGet(this, "正在加载...", "http://www.sportsapp.example/tagAPI?" + s, UserTagResponse.class);
	}

	/**
	 * 调用接口添加标签
	 * 
	 * @param tagName
	 */
	private void addTagByName(String tagName) {
		// size > 4 means five tags are already selected, so a sixth is refused before any request
		// is sent.
		if (selectedTags.size() > 4) {
			showToast("亲，最多只能选五个哦!");
			return;
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("name", tagName);
		RequestClient<AddTagResponse> request = new RequestClient<AddTagResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<AddTagResponse>() {

			@Override
			public void onLoadComplete(AddTagResponse response) {
				if (response.isSuccess()) {
					// The server's new tag is inserted at the front and selected; the cap was
					// already checked before the request.
					addTagViewAndSelected(response.getResult());
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		request.executePost(this, "正在加载...", "http://www.sportsapp.example/addOneTag?", AddTagResponse.class, parmas);
	}

	/**
	 * 更新标签
	 * 
	 * @param result
	 */
	private void updateTags(List<UserTag> result) {
		for (UserTag tag : result) {
			addTagView(tag);
		}
	}

	private void addTagView(final UserTag tag) {
		View rootView = LayoutInflater.from(this).inflate(R.layout.ui_tag_text, null);
		final TextView textView = (TextView) rootView.findViewById(R.id.tag_item_txt);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_click_item");
				// Tapping a selected tag deselects it. Tapping an unselected one selects it unless
				// five are already selected.
				if (selectedTags.contains(tag)) {
					textView.setBackgroundColor(bgColorNormal);
					selectedTags.remove(tag);
				} else {
					if (selectedTags.size() > 4) {
						showToast("亲，最多只能选五个哦!");
						return;
					}
					textView.setBackgroundColor(bgColorPressed);
					selectedTags.add(tag);
				}
			}
		});
		// Tags whose id matches a preselected id start highlighted and selected. These are added
		// without the cap check but count toward it on later taps.
		for (String id : selectedIds) {
			if (tag.getId() == Integer.parseInt(id)) {
				textView.setText(tag.getName());
				textView.setBackgroundColor(bgColorPressed);
				selectedTags.add(tag);
			}
		}
		textView.setText(tag.getName());
		linearLayout.addView(rootView);
	}

	private void addTagViewAndSelected(final UserTag tag) {
		View rootView = LayoutInflater.from(this).inflate(R.layout.ui_tag_text, null);
		final TextView textView = (TextView) rootView.findViewById(R.id.tag_item_txt);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedTags.contains(tag)) {
					textView.setBackgroundColor(bgColorNormal);
					selectedTags.remove(tag);
				} else {
					if (selectedTags.size() > 4) {
						showToast("亲，最多只能选五个哦!");
						return;
					}
					textView.setBackgroundColor(bgColorPressed);
					selectedTags.add(tag);
				}
			}
		});
		textView.setText(tag.getName());
		textView.setBackgroundColor(bgColorPressed);
		selectedTags.add(tag);
		// Index 0 places the new tag ahead of all loaded tags.
		linearLayout.addView(rootView, 0);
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
		}
	}

	/**
	 * 保存标签
	 */
	private void saveTag() {
		// Saving with nothing selected is refused before any request is made.
		if (selectedTags.size() == 0) {
			showToast("请先选择一个评价吧!");
			return;
		}
		// Entries are id:name:addint joined by "|". Example: tags (3, "run", 1) and (7, "swim", 0)
		// give "3:run:1|7:swim:0".
		StringBuilder tagBuilder = new StringBuilder();
		for (Iterator<UserTag> iterator = selectedTags.iterator(); iterator.hasNext();) {
			UserTag tag = iterator.next();
			tagBuilder.append(tag.getId());
			tagBuilder.append(":");
			tagBuilder.append(tag.getName());
			tagBuilder.append(":");
			tagBuilder.append(tag.getAddint());
			if (iterator.hasNext()) {
				tagBuilder.append("|");
			}
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("tags", tagBuilder.toString());
		parmas.put("userid", "" + userid);
		RequestClient<BaseResponse> request = new RequestClient<BaseResponse>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {

			@Override
			public void onLoadComplete(BaseResponse response) {
				if (response.isSuccess()) {
					showToast("添加标签成功!");
					setResult(RESULT_OK);// 取返回结果的时候需要
					finish();
				} else {
					showToast(response.getInfo());
				}
			}

			@Override
			public void onNetworkError() {

			}
		});
		request.executePost(this, "正在加载...", "http://www.sportsapp.example/addTagAPI?", BaseResponse.class, parmas);
	}

	/**
	 * Non-static inner dialog, so it can call the activity's addTagByName and showToast directly.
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
			// Opens with the soft keyboard shown so the user can type at once.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.dialog_cancel:
				dismiss();
				break;
			case R.id.dialog_ok:
				String text = editText.getText().toString();
				// Accepts 2 to 10 characters inclusive: "a" is refused, a 10-character name is
				// accepted. The dialog closes before the add request starts.
				if (text.length() > 1 && text.length() < 11) {
					dismiss();
					MobclickAgent.onEvent(BaseApplication.getAppContext(), "tags_add_item_ok");
					addTagByName(text);
				} else {
					showToast("请输入2-10个字哦！");
				}
				break;
			}
		}
	}
}
