/*
 * Loads one team's details by the id passed in the starting intent and shows them. It lets the
 * user edit the address, the description and up to four pictures, then posts all three back.
 * onCreate runs init, which wires the views and clicks, and then getGroupData, whose GET response
 * fills resultList and teamphotos and calls setData to build both grids. Picture edits go through
 * a popup chosen by grid position and come back in onActivityResult. There the image is
 * recompressed to a JPEG and handed to upload, which writes the returned URL into listUrl at
 * clickId. send joins listUrl and posts it with addr and info, which the InputActivity results may
 * have replaced.
 */
package com.calrafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.volleyext.RequestClient;
import com.common.volleyext.RequestClient.OnLoadCompleteListener;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.adapter.FindItemAdapter;
import com.calrafen.adapter.TopicImageAdapter;
import com.calrafen.config.Constants;
import com.calrafen.entity.BaseResponse;
import com.calrafen.entity.GroupItemResponse;
import com.calrafen.entity.GroupPhotos;
import com.calrafen.entity.GroupTeam;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.HttpUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.PopuViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群管理
 */
public class GroupManageActivity extends BaseActivity implements OnClickListener {
	private static String imgPath = Constants.imgPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, because Android rejects window features
		// requested after content has been added.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.group_manage_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_main_title);
		init();
		getGroupData();

	}

	@Override
	public String getActivityName() {
		return "群组-管理群";
	}

	private long id;
	TextView back, title;
	TextView sport;
	TopicImageAdapter adapterLogo;
	FindItemAdapter groupAdapter;

	private void init() {
		// A missing extra gives id 0, and that 0 is still used in the GET path and in the edit
		// request.
		id = getIntent().getLongExtra("id", 0);
		back = (TextView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title);
		// photoList must exist before setData runs, since setData appends the member entries to
		// it.
		photoList = new ArrayList<Map<String, Object>>();
		back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou,
				0, 0, 0);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.group_manage_menber))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.group_manage_place_lay))
				.setOnClickListener(this);
		infoTextView = (TextView) findViewById(R.id.group_manage_xiangqing);
		infoTextView.setOnClickListener(this);
		title.setText("群管理");
		((TextView) findViewById(R.id.menu)).setText("完成");
		findViewById(R.id.menu_layout).setOnClickListener(this);
	}

	private TextView infoTextView;// 群详情

	private void getGroupData() {

		long id = this.id;
		RequestClient<GroupItemResponse> request = new RequestClient<>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<GroupItemResponse>() {
			@Override
			public void onLoadComplete(GroupItemResponse response) {
				// Only a successful response fills resultList; until then the menu and member taps
				// do nothing, because onClick checks resultList for null.
				if (response.isSuccess()) {
					resultList = response.getResult().getTeam();
					teamphotos = response.getResult().getTeamphotos();
					setData();

				} else {
					showToast(response.getInfo());
				}
			}

			// Network errors are ignored, so the screen stays unfilled and resultList stays null.
			@Override
			public void onNetworkError() {

			}
		});
		request.executeGet(this, "正在加载...",
				"http://www.teamsport.example/team/" + id, GroupItemResponse.class);

	}

	private GroupTeam resultList;
	protected List<GroupPhotos> teamphotos;
	private String photourls;

	private void setData() {
		place = (TextView) findViewById(R.id.group_manage_place);
		CircleImageView leaderLogoIma = (CircleImageView) findViewById(R.id.group_manage_create_photo);
		TextView leaderNick = (TextView) findViewById(R.id.group_manage_nick);
		sport = (TextView) findViewById(R.id.group_manage_sport);
		TextView groupCount = (TextView) findViewById(R.id.group_manage_groupcount);
		info = resultList.getInfo();
		addr = resultList.getPlace();
		sportType = resultList.getSporttype();
		sport.setText(HttpUtil.getInstance().getProperties(this, sportType));
		infoTextView.setText(Html.fromHtml(info));
		place.setText(addr);
		leaderNick.setText(resultList.getLeadername());
		groupCount.setText(resultList.getTotalnum());
		String leaderLogo = resultList.getLeaderlogo();
		SysApplication.getInstance().loadImage(
				"http://www.teamsport.example" + leaderLogo, leaderLogoIma, 10);
		// Slot 0 holds the team logo and slots 1 to 3 hold the first three photos with a non-empty
		// surl. The loop still visits every photo, so photourls ends up holding the last photo's
		// surl.
		String[] newUrls = new String[4];
		newUrls[0] = resultList.getLogo();
		if (teamphotos.size() > 0) {
			for (int i = 0; i < teamphotos.size(); i++) {
				photourls = teamphotos.get(i).getSurl();
				if (i < 3 && !"".equals(photourls)) {
					newUrls[i + 1] = photourls;
				}
			}
		}
		GridView gridView = (GridView) findViewById(R.id.group_manage_gridView);
		gridView.setSelector(R.color.transparent);
		// The list starts with an empty string, which the click handler treats as the add tile.
		// Each URL goes in just before the tile until four entries exist, and after that index 3
		// is overwritten. For logo L and photos a, b, c: [""], [L,""], [L,a,""], [L,a,b,""], then
		// [L,a,b,c], so the add tile is gone once four pictures are present.
		List<String> list = new ArrayList<String>();
		list.add("");
		for (String url : newUrls) {
			if (url != null && !"".equals(url)) {
				if (list.size() >= 4) {
					list.remove(3);
					list.add(3, url);

				} else {
					list.add(list.size() - 1, url);
				}

			}
		}
		listUrl = list;
		adapterLogo = new TopicImageAdapter(listUrl, this);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// clickId is kept in a field because upload later uses it to decide which slot the
				// uploaded URL goes into.
				clickId = position;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// Position 0 and the empty add tile both open the three-item add menu. Any other
				// picture opens the five-item edit menu, which also receives listUrl, clickId and
				// the adapter.
				if ("".equals(listUrl.get(position)) || clickId == 0) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"group_photo_add_click");
					String[] popuItem = { "相册", "照相机", "取消" };
					for (String string : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", string);
						list.add(map);
					}
					// The same tempPhotoPath is read back in the REQUEST_PHOTO branch of
					// onActivityResult.
					new PopuViewUtil(GroupManageActivity.this).showNoUrlBottom(
							list, tempPhotoPath);
				} else {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"group_photo_edit_click");
					String[] popuItem = { "设置为头像", "相册", "照相机", "删除图片", "取消" };
					for (String string : popuItem) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("text", string);
						list.add(map);
					}
					new PopuViewUtil(GroupManageActivity.this)
							.showGroupUrlBottom(list, listUrl, clickId,
									adapterLogo, tempPhotoPath);
				}
			}
		});
		gridView.setAdapter(adapterLogo);

		String addtext = resultList.getAddtext();
		if (addtext == null) {
			addtext = "";
		}
		// addtext holds member entries separated by "|", each an id and an optional URL separated
		// by ":". For example, "7:/a.png|9" gives {id 7, url /a.png} and {id 9}. A null or empty
		// addtext still yields one entry with an empty id, because splitting an empty string
		// returns one empty element.
		String[] userUrls = addtext.split("\\|");

		for (int i = 0; i < userUrls.length; i++) {
			String[] userUrl = userUrls[i].split(":");
			if (userUrl.length > 0) {
				Map<String, Object> mapUser = new HashMap<String, Object>();
				mapUser.put("id", userUrl[0]);
				if (userUrl.length > 1) {
					mapUser.put("url", userUrl[1]);
				}
				photoList.add(mapUser);
			}
		}

		GridView groupgridview = (GridView) findViewById(R.id.group_manage_groupgridview);
		groupAdapter = new FindItemAdapter(photoList, this);
		groupgridview.setSelector(R.color.transparent);
		// The grid is sized to a single row: 42 dp of width per member and one column per member.
		// So 3 members at density 2.0 give 252 px and 3 columns.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (photoList.size() * 42 * BaseApplication.sDensity),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		groupgridview.setLayoutParams(params);
		groupgridview.setHorizontalSpacing((int) (2.0F * BaseApplication.sDensity));
		groupgridview.setNumColumns(photoList.size());
		groupgridview.setAdapter(groupAdapter);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.back_layout:
			showQuitDialog();
			break;
		case R.id.menu_layout:
			// Sending needs loaded data, so before the GET succeeds this tap does nothing.
			if (resultList != null && listUrl != null) {
				send();
			}
			break;
		case R.id.group_manage_menber:
			if (resultList == null) {
				break;
			}
			intent.setClass(this, GroupMenbersActivity.class);
			intent.putExtra("id", resultList.getId());
			startActivity(intent);
			break;
		// Request codes 200 and 100 tell onActivityResult whether the returned text replaces info
		// or addr.
		case R.id.group_manage_xiangqing:
			intent.setClass(this, InputActivity.class);
			intent.putExtra("content", info);
			startActivityForResult(intent, 200);
			break;
		case R.id.group_manage_place_lay:
			intent.setClass(this, InputActivity.class);
			intent.putExtra("content", addr);
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}
	}

	/*
	 * 退出对话框
	 */
	private void showQuitDialog() {
		CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
		commonMessageDialog.setMessage("放弃对资料的修改？");
		commonMessageDialog.setCanceledOnTouchOutside(true);
		commonMessageDialog
				.setListener(new CommonMessageDialog.ClickListener() {

					@Override
					public void clickOk() {
						GroupManageActivity.this.finish();
					}

					@Override
					public void clickCancel() {

					}
				});
		commonMessageDialog.show();
	}

	// 上传修改的资料
	private void send() {

		// Non-empty slots are joined with "|", and the entry at index 0 starts the string, so
		// [L,a,""] becomes "L|a". When index 0 is empty, later URLs are appended to whatever
		// photourls already held.
		for (int i = 0; i < listUrl.size(); i++) {
			String url = listUrl.get(i);
			if (!"".equals(url)) {
				if (i == 0) {
					photourls = url;
				} else {
					photourls += "|" + url;
				}
			}
		}
		// addr and info are sent whether or not they were edited, so unchanged fields go out with
		// their loaded values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		params.put("place", addr);
		params.put("info", info);
		params.put("photourls", photourls);
		RequestClient<BaseResponse> request = new RequestClient<>();
		request.setOnLoadCompleteListener(new OnLoadCompleteListener<BaseResponse>() {
			@Override
			public void onLoadComplete(BaseResponse baseResponse) {
				// Only success closes the screen; a failure shows the server's message and keeps
				// the edits on screen.
				if (baseResponse.isSuccess()) {
					MobclickAgent.onEvent(BaseApplication.getAppContext(),
							"group_edit_success");
					GroupManageActivity.this.showLongMessage("修改成功");
					GroupManageActivity.this.finish();
				} else {
					GroupManageActivity.this.showLongMessage(baseResponse
							.getInfo());

				}

			}

			@Override
			public void onNetworkError() {

			}
		});
		request.executePost(this, "加载中...",
				"http://www.teamsport.example/editTeamAPI?", BaseResponse.class,
				params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a back press is caught; repeats from holding the key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String info, addr;
	TextView place;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			switch (resultCode) {
			// -1 is Activity.RESULT_OK, so a cancelled InputActivity leaves addr unchanged.
			case -1:
				addr = data.getStringExtra("info");
				place.setText(addr);
				break;

			}
		} else if (requestCode == 200) {
			switch (resultCode) {
			case -1:
				info = data.getStringExtra("info");
				infoTextView.setText(Html.fromHtml(info));
				break;

			}
		} else if (requestCode == 1) { // 从相册选取照片后返回
			if (resultCode == RESULT_OK) {
				Uri originalUri = data.getData();

				// The picked image is decoded scaled against the screen size and re-encoded as a
				// JPEG at quality 80 under a timestamped name. Its EXIF data is then copied over
				// from the source file.
				String path = BitmapUtil.getRealPathFromURI(this, originalUri);
				try {
					Options options = BitmapUtil.getOptions(path);
					Bitmap newBitmap = BitmapUtil.getBitmapByPath(path, options, BaseApplication.sWidth,
							BaseApplication.sHeigth);
					String newPath = StorageUtil.getDirByType(1) + "/"
							+ System.currentTimeMillis() + ".jpg";
					File f = new File(newPath);
					f.createNewFile();

					FileOutputStream fOut = new FileOutputStream(f);
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					BitmapUtil.setExif(path, newPath);
					// filePath must be set before upload, which builds the File to send from it.
					filePath = newPath;
					upload();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == REQUEST_PHOTO) { // 从相机返回后
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Same pipeline as the album branch, but the source is always the camera file
					// at tempPhotoPath.
					Options options = BitmapUtil.getOptions(tempPhotoPath);
					avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath,
							options, BaseApplication.sWidth, BaseApplication.sHeigth);
					String newPath = StorageUtil.getDirByType(1) + "/"
							+ System.currentTimeMillis() + ".jpg";
					File f = new File(newPath);
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					BitmapUtil.setExif(tempPhotoPath, newPath);

					filePath = newPath;
					upload();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private String[] urls = new String[4];
	private List<Map<String, Object>> photoList;
	List<String> listUrl;
	String filePath = "";
	private int clickId = 0;
	private static final int REQUEST_PHOTO = 1005; // 拍照
	/**
	 * The name is fixed, so every camera result is read from this same file.
	 */
	private String tempPhotoPath = StorageUtil.getDirByType(5)
			+ "/temp.jpg";
	private Bitmap avatarBitmap;
	private String sportType;

	private void upload() {
		QiNiuUtil qiNiuUtil = new QiNiuUtil(GroupManageActivity.this,
				new QiNiuUtil.QiniuListener() {
					@Override
					public void onSuccess(String url) {
						// A filled slot is replaced in place. Uploading onto the add tile inserts
						// the URL as setData does: before the tile while fewer than four entries
						// exist, otherwise over index 3.
						if (!"".equals(listUrl.get(clickId))) {
							listUrl.set(clickId, url);
						} else {
							if (listUrl.size() >= 4) {
								listUrl.remove(3);
								listUrl.add(3, url);
							} else {
								listUrl.add(listUrl.size() - 1, url);
							}

						}
						adapterLogo.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						// A failed upload is only logged, and listUrl keeps its previous content.
						LogUtil.d("TAG", "群组图片上传失败");
					}

				});
		File file = new File(filePath);
		qiNiuUtil.doUpload(file);
	}

}
