/*
 * Collects a new group's name, place, description, sport type and up to four photos, then posts
 * them to create the group. Photos come from a gallery pick or a camera shot in onActivityResult;
 * each is recompressed to a local file and passed to upload, whose callback writes the returned
 * URL into listUrl, the list the image grid adapter renders. Submit runs checkData, which fills
 * the shared fields that send reads, so checkData must pass first. When no coordinates are stored,
 * checkData starts getLocation, which saves them to the account for the next submit.
 */
package com.calrafen.disconver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.ui.BaseActivity;
import com.common.utils.LogUtil;
import com.common.utils.StringUtils;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.home.adapter.TopicAddImageAdapter;
import com.calrafen.main.config.Constants;
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.GridViewInScollView;
import com.calrafen.view.PopuViewUtil;
import com.calrafen.view.SportTypeFilterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateGroupActivity extends BaseActivity {
    private final Logger mLogger = Logger.getLogger(getClass());

    /**
     * Request code for the camera result; the gallery result uses request code 1.
     */
    private static final int REQUEST_PHOTO = 1005;

    /**
     * Form values captured by checkData or showQuitDialog and read by send; photos holds URLs
     * joined with "|", and position is longitude, a space, then latitude.
     */
    private String name, place, info, photos, sporttype, position;

    private EditText nameEditText, placeEditText, infoEditText;

    private TextView mTvSport;

    private static String imgPath = Constants.imgPath;
    private GridViewInScollView gridView;

    /**
     * Uploaded photo URLs shown in the grid; an empty string is the add-photo placeholder, which
     * stays last until four photos fill the list.
     */
    private List<String> listUrl;
    /**
     * Grid position last tapped; the upload callback uses it to decide between inserting a new URL
     * and replacing an existing one.
     */
    private int clickId = 0;
    private Account account;
    private LocationClient locationClient;
    private BDLocationListener bdLocationListener;
    TextView back, menu, title;
    private Bitmap avatarBitmap;
    private TopicAddImageAdapter adapterLogo;
    /**
     * Camera output path handed to the popup and read back when the camera result arrives.
     */
    private String tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
    List<Map<String, Object>> list;
    /**
     * Local file that upload sends; onActivityResult sets it just before each upload call.
     */
    String filePath = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_create_group);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        init();
    }

    @Override
    public String getActivityName() {
        return "群组-创建群";
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_btn:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "create_group_cancel");
                    // Cancel does not close directly; showQuitDialog decides whether to confirm
                    // first.
                    showQuitDialog();
                    break;

                case R.id.menu:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "create_group_click_ok");
                    // send uses the fields that checkData fills, so it runs only after every check
                    // passes.
                    if (checkData()) {
                        send();
                    }
                    break;

                case R.id.layout_sport:
                    SportTypeFilterView sportFilterView = new SportTypeFilterView(CreateGroupActivity.this, findViewById(R.id
                                    .back_btn),
                            false, false);
                    // The filter opens preselected on the current sport type; on confirm, the
                    // chosen type is stored as a string and its label is shown from
                    // SPORT_TYPE_MAP.
                    sportFilterView.setDefaultValue(sporttype);
                    sportFilterView.setFilterOKClickListener(new SportTypeFilterView.OnSportTypeFilterOKClickListener() {
                        @Override
                        public void onFilter(int sportType) {
                            sporttype = String.valueOf(sportType);
                            mTvSport.setText(SportTypeUtils.SPORT_TYPE_MAP.get(sportType));
                        }
                    });
                    sportFilterView.show();
                    break;

                default:
                    break;
            }
        }
    };

    private void init() {
        back = (TextView) findViewById(R.id.back_btn);
        menu = (TextView) findViewById(R.id.menu);
        title = (TextView) findViewById(R.id.title);

        nameEditText = (EditText) findViewById(R.id.group_create_name);
        placeEditText = (EditText) findViewById(R.id.group_create_place);
        infoEditText = (EditText) findViewById(R.id.group_create_info);
        View layoutSport = findViewById(R.id.layout_sport);
        layoutSport.setOnClickListener(onClickListener);
        mTvSport = (TextView) findViewById(R.id.tv_sport_type);

        back.setText("取消");
        menu.setText("提交");
        title.setText("创建群组");

        back.setOnClickListener(onClickListener);
        menu.setOnClickListener(onClickListener);

        account = LoginInfo.getInstance().getAccount(CreateGroupActivity.this);

        // icon
        gridView = (GridViewInScollView) findViewById(R.id.group_create_gridView);
        gridView.setSelector(R.color.transparent);

        listUrl = new ArrayList<String>();
        // The list starts with one placeholder, so the grid first shows a single add cell.
        listUrl.add("");
        adapterLogo = new TopicAddImageAdapter(listUrl, CreateGroupActivity.this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickId = position;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // The placeholder or the first cell gets the add menu (gallery, camera, cancel);
                // any other photo cell gets a menu that also offers set-as-avatar and delete, and
                // it receives listUrl, the position and the adapter to act on.
                if ("".equals(listUrl.get(position)) || clickId == 0) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_photo_add_click");
                    String[] arrayStr = new String[]{"相册", "照相机", "取消"};
                    for (String str : arrayStr) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("text", str);
                        list.add(map);
                    }
                    new PopuViewUtil(CreateGroupActivity.this).showNoUrlBottom(list, tempPhotoPath);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_photo_edit_click");
                    String[] arrayStr = new String[]{"设置为头像", "相册", "照相机", "删除图片", "取消"};
                    for (String str : arrayStr) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("text", str);
                        list.add(map);
                    }
                    new PopuViewUtil(CreateGroupActivity.this).showCreateGroupUrlBottom(list, listUrl, clickId, adapterLogo,
                            tempPhotoPath);
                }
            }
        });
        gridView.setAdapter(adapterLogo);

        // The default sport is the account's stored preference; if that value is not numeric,
        // parseInt throws, the error is logged and the label is left unset.
        sporttype = account.getLike();
        try {
            mTvSport.setText(SportTypeUtils.SPORT_TYPE_MAP.get(Integer.parseInt(sporttype)));
        } catch (Exception e) {
            mLogger.error(e.getMessage(), e);
        }
        // The grid adapter lays out its cells within the screen width minus 60.
        adapterLogo.setParentWidth(BaseApplication.sWidth - 60);
    }

    private boolean checkData() {
        name = nameEditText.getText().toString();
        place = placeEditText.getText().toString();
        info = infoEditText.getText().toString();
        // Coordinates are read from the account each time, so a fix saved by getLocation is used
        // on the next submit.
        position = account.getLnt() + " " + account.getLat();

        photos = "";
        // Non-empty URLs are joined with "|", skipping the placeholder; for example, ["a","b",""]
        // gives "a|b".
        for (int i = 0; i < listUrl.size(); i++) {
            String url = listUrl.get(i);
            if (!"".equals(url)) {
                if (i == 0) {
                    photos = url;
                } else {
                    photos = photos + "|" + url;
                }
            }
        }

        // Checks run in order and only the first failure is shown; the name must be 3 to 13
        // characters, so 2 or 14 characters fail.
        if (name.length() > 13 || name.length() < 3) {
            showToast("名称必须为3-13个字");
        } else if ("".equals(photos)) {
            showToast("请上传群组头像");
        } else if ("".equals(place)) {
            showToast("请填写经常活动地点");
        } else if ("".equals(info)) {
            showToast("请填写群组介绍");
        } else if (account.getLnt() == 0 || account.getLat() == 0) {
            showToast("正在获取当前位置...");
            getLocation();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means a held back key opens the quit dialog only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MobclickAgent.onEvent(BaseApplication.getAppContext(), "create_group_cancel");
            showQuitDialog();
            // the quit dialog decides whether to leave
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the gallery pick.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) { // 相册
            // The gallery URI is resolved to a file path, decoded scaled to the screen size,
            // recompressed as JPEG at quality 80 into a timestamped file, given the source's EXIF
            // data and uploaded; on an IO failure the stack trace is printed and nothing is
            // uploaded.
            Uri originalUri = data.getData();
            String path = BitmapUtil.getRealPathFromURI(this, originalUri);
            try {
                Bitmap bitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), BaseApplication.sWidth, BaseApplication
                        .sHeigth);
                String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
                File f = new File(newPath);
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.flush();
                fOut.close();
                BitmapUtil.setExif(path, newPath);

                filePath = newPath;
                upload();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) { // 照相机
            try {
                // The camera shot is read from tempPhotoPath and goes through the same scale,
                // recompress, EXIF copy and upload steps; the decoded bitmap is kept in
                // avatarBitmap.
                avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath), BaseApplication.sWidth,
                        BaseApplication.sHeigth);
                String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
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

    /**
     * 提交
     */
    private void send() {
        // All six values come from the most recent checkData call.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("sporttype", sporttype);
        params.put("info", info);
        params.put("photos", photos);
        params.put("position", position);
        params.put("place", place);

        final RequestClient<BaseStringResponse> request = new RequestClient<BaseStringResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
            @Override
            public void onLoadComplete(BaseStringResponse t) {
                // On success, the result is the new team id; the finish screen receives it along
                // with the name, the first photo URL as the icon and the sport type and name, and
                // this screen closes. Otherwise, the server's info message is shown.
                if (t.isSuccess()) {
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "group_edit_success");
                    showLongMessage("群组创建成功");
                    ViewUtils.increasePercent(CreateGroupActivity.this, "ct");
                    Intent intent = new Intent(CreateGroupActivity.this, GroupCreateFinishActivity.class);
                    intent.putExtra("teamId", t.getResult());
                    intent.putExtra("teamName", name);
                    intent.putExtra("teamIcon", listUrl.get(0));
                    intent.putExtra("sporttype", sporttype);
                    intent.putExtra("sportName", CommonUtil.getSportName(sporttype));
                    startActivity(intent);
                    finish();
                } else {
                    showLongMessage(t.getInfo());
                }
            }

            @Override
            public void onNetworkError() {

            }
        });

        request.executePost(CreateGroupActivity.this, "加载中...", "http://www.app-server.example/addTeamAPI/", BaseStringResponse.class, params);
    }

    /**
     * Handler created when the activity is built; any message it receives refreshes the grid
     * adapter.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adapterLogo.notifyDataSetChanged();
            return false;
        }
    });

    /**
     * 上传图片
     */
    private void upload() {
        QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiNiuUtil.QiniuListener() {

            @Override
            public void onSuccess(String url) {
                // When the placeholder was tapped, the new URL goes just before it, so ["a",""]
                // becomes ["a","url",""]; at four entries the placeholder at index 3 is replaced
                // instead, so ["a","b","c",""] becomes ["a","b","c","url"] and no add cell
                // remains. When a photo was tapped, its URL is replaced in place.
                if ("".equals(listUrl.get(clickId))) {
                    if (listUrl.size() >= 4) {
                        listUrl.remove(3);
                        listUrl.add(3, url);
                    } else {
                        listUrl.add(listUrl.size() - 1, url);
                    }
                } else {
                    listUrl.set(clickId, url);
                }

                // The adapter refresh is routed through the handler instead of being called here
                // directly.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                });
            }

            @Override
            public void onError() {
                // On failure only a log entry is written; listUrl and the grid stay unchanged.
                LogUtil.d("network", "群组图片上传失败");
            }
        });

        File file = new File(filePath);
        qiNiuUtil.doUpload(file);
    }

    private void showQuitDialog() {
        // The same fields as checkData are re-read here so the emptiness test sees the current
        // input.
        name = nameEditText.getText().toString();
        place = placeEditText.getText().toString();
        info = infoEditText.getText().toString();
        position = account.getLnt() + " " + account.getLat();
        photos = "";
        for (int i = 0; i < listUrl.size(); i++) {
            String url = listUrl.get(i);
            if (!"".equals(url)) {
                if (i == 0) {
                    photos = url;
                } else {
                    photos = photos + "|" + url;
                }
            }
        }
        // With nothing entered the screen closes without asking; otherwise a confirmation is
        // shown, and cancelling it keeps the form.
        if ("".equals(name) && "".equals(place) && "".equals(info) && "".equals(photos)) {
            finish();
        } else {
            CommonMessageDialog dialog = new CommonMessageDialog(CreateGroupActivity.this);
            dialog.setMessage("确认放弃创建群组吗？");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setListener(new CommonMessageDialog.ClickListener() {

                @Override
                public void clickOk() {
                    finish();
                }

                @Override
                public void clickCancel() {

                }
            });
            dialog.show();
        }
    }

    private void getLocation() {
        // A new client is built on each call, with GPS off and bd09ll coordinates requested.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setProdName("SampleApp");
        locationClient.setLocOption(option);
        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LogUtil.e("ddd", "CreateGroupActivity-getLocation");
                // A null result only shows a failure toast; any non-null result stops the client
                // after it is handled.
                if (location == null) {
                    Toast.makeText(CreateGroupActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
                } else {
                    // The account is reloaded so the saved copy has the latest state, and the
                    // field is updated so the next checkData sees the new coordinates.
                    account = LoginInfo.getInstance().getAccount(CreateGroupActivity.this);
                    // Only a position that passes isValidPosition is stored; an invalid one shows
                    // the same failure toast as a null result.
                    if (StringUtils.isValidPosition(location.getLatitude(), location.getLongitude())) {
                        account.setLnt(location.getLongitude());
                        account.setLat(location.getLatitude());
                        LoginInfo.getInstance().saveAccount(CreateGroupActivity.this, account);
                        showToast("定位成功...");
                    } else {
                        Toast.makeText(CreateGroupActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
                    }
                    locationClient.stop();
                }
            }

            @Override
            public void onReceivePoi(BDLocation location) {
            }
        };
        locationClient.registerLocationListener(bdLocationListener);
        if (locationClient != null) {
            // A started client is stopped; otherwise it is started and a location is requested,
            // which is then delivered to onReceiveLocation.
            if (locationClient.isStarted()) {
                locationClient.stop();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }
        }
    }
}
