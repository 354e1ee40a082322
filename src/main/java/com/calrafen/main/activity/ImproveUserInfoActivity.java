/*
 * Collects the profile details that finish a sign-up and registers the account: avatar, nickname,
 * sex, birth year and month, and favourite sport type. Sign-up is either by phone or through a
 * Weibo or QQ login. initData reads the intent extras, and for Weibo or QQ it fetches the remote
 * profile so setData can prefill the form. Pressing OK runs checkData, which validates the fields,
 * gets a local avatar file (downloaded or cropped), uploads it, and then registers through handler
 * messages. A successful registration saves the account, binds a push alias and requests a
 * location fix. The GPS_OK message then posts a Weibo status, follows an account and opens
 * AddWishActivity. Fields such as filePath, photoUrl, logo, gender and sporttype are shared state
 * that is filled in along this path.
 */
package com.calrafen.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.calrafen.main.config.SportTypeUtils;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.BaseStringResponse;
import com.calrafen.main.entity.LoginResponse;
import com.calrafen.main.entity.TeCentResponse;
import com.calrafen.main.entity.WeiboResponse;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.main.service.YYDService;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.DateUtils;
import com.calrafen.tools.DownloadUtil;
import com.calrafen.tools.InputValidator;
import com.calrafen.tools.SharedPrefeUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.ThreadManage;
import com.calrafen.tools.ViewUtils;
import com.calrafen.view.CircleImageView;
import com.calrafen.view.SportTypeFilterView;
import com.calrafen.view.numberpicker.NumberPicker;
import com.calrafen.wish.activity.AddWishActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 完善用户资料
 **/
public class ImproveUserInfoActivity extends BaseActivity implements View.OnClickListener,
        SportTypeFilterView.OnSportTypeFilterOKClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * startActivityForResult requestCode。
     */
    private static final int REQUEST_IMAGE = 0x03e8;
    /**
     * Request code for the crop activity started by startPhotoZoom; its result carries the cropped
     * bitmap in the "data" extra.
     */
    private static final int REQUEST_PHOTO_ZOOM = 0x03ea; // 缩放
    /**
     * Camera photo decoded and scaled in the REQUEST_PHOTO branch, then re-saved and sent on to
     * cropping.
     */
    private Bitmap avatarBitmap;
    private EditText mEtNick;
    private TextView mTvSportType;
    /**
     * These start as empty strings so the "".equals checks in checkData and setData have something
     * to test. uid, access_token, nick and fromtype are replaced by intent extras and become null
     * if an extra is missing. name has no initial value; it is set from the remote profile, from
     * the QQ nick, or from the nickname field in checkData.
     */
    private String uid = "", access_token = "", fromtype = "", nick = "",
            logo = "", gender = "", info = "", photoUrl = "", sporttype = "",
            id = "", name;
    /**
     * Label shown by the nickname check; every text change hides it again.
     */
    private TextView mTvNickValid;
    private RadioGroup mSexRadioGroup;
    private ImageView mIvSportType;
    /**
     * Message codes for handler; each is posted from a worker thread or a network callback and
     * handled on the main thread.
     */
    private final int SUCCESS_DOWNLOAD = 0x0555;
    private final int FAILD_DOWNLOAD = 0x0666;
    private final int SUCCESS_UPLOAD = 0x0777;
    private final int FAILD_UPLOAD = 0x0888;
    private final int GPS_OK = 0x0999;
    private final int SHARE_OK = 0x1010;
    /**
     * Becomes true once a cropped avatar has been saved locally; checkData then uploads that file
     * instead of downloading the remote avatar first.
     */
    private boolean checkIma = false;
    private LocationClient locationClient = null;
    /**
     * Longitude and latitude from the location callback; they are 0 until it fires and are sent
     * with the Weibo status post.
     */
    private double lnt, lat;
    private String phone;
    private String pwd;

    /**
     * Nickname text sent in the latest availability check, kept so the callback can compare it
     * with the current text.
     */
    private String mSearchedNick;

    /**
     * Whether the nickname field had focus at the previous focus change; a change from true to
     * false triggers checkNick.
     */
    private boolean mIsFocused;
    private NumberPicker mNpYear;
    private NumberPicker mNpMonth;
    private CircleImageView mIvHead;
    private TextView mTvTitle;
    private TextView mTvBirth;
    private View mLayoutBirthSelect;
    /**
     * Default birth year and month, shown in the pickers and the label until the user confirms
     * other values or a QQ birthday overrides them; month is 1-based, 1..12.
     */
    private int year = 1990;
    private int month = 1;
    /**
     * Request code for the camera capture started by openCamera, which writes the photo to
     * tempPhotoPath.
     */
    private static final int REQUEST_PHOTO = 0x03ed;
    /**
     * File the camera writes to; it is read back in the REQUEST_PHOTO result.
     */
    private String tempPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar; must be called before setContentView
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_improve_user_info);
        // initView must run before initData, because initData checks a radio button and sets
        // mTvBirth, and those views are looked up in initView.
        initView();
        initData();

    }

    private void initView() {
        // Touching the background hides the keyboard and moves focus off the nickname field, which
        // fires the nickname check.
        findViewById(R.id.layout_main).setOnTouchListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_np_ok).setOnClickListener(this);
        findViewById(R.id.tv_np_cancel).setOnClickListener(this);
        findViewById(R.id.layout_sport_type).setOnClickListener(this);
        findViewById(R.id.layout_birth).setOnClickListener(this);
        // Consumes every touch on this view, so touches do not reach the views beneath it.
        findViewById(R.id.view_filter).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvHead = (CircleImageView) findViewById(R.id.iv_head);
        mSexRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        mSexRadioGroup.setOnCheckedChangeListener(this);
        mTvBirth = (TextView) findViewById(R.id.tv_birth);
        mLayoutBirthSelect = findViewById(R.id.layout_birth_select);
        mIvSportType = (ImageView) findViewById(R.id.iv_sport_type);
        mTvSportType = (TextView) findViewById(R.id.tv_sport_type);
        mEtNick = (EditText) findViewById(R.id.tv_nick);
        mTvNickValid = (TextView) findViewById(R.id.tv_nick_valid);
        mNpYear = (NumberPicker) findViewById(R.id.np_year);
        // The year picker spans 1949..2015 and the month picker 1..12; both start at the default
        // year and month.
        mNpYear.setMaxValue(2015);
        mNpYear.setMinValue(1949);
        mNpYear.setValue(year);
        mNpMonth = (NumberPicker) findViewById(R.id.np_month);
        mNpMonth.setMaxValue(12);
        mNpMonth.setMinValue(1);
        mNpMonth.setValue(month);
        mNpMonth.setShowDividers(NumberPicker.SHOW_DIVIDER_NONE);
        // Any edit hides the label; only a later check can show it again.
        mEtNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvNickValid.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus after having had it triggers the check, so repeated unfocus
                // events do not send duplicate requests.
                if (mIsFocused && !hasFocus) {
                    checkNick();
                }
                mIsFocused = hasFocus;
            }
        });
    }

    private void initData() {
        // gender is still "" here, so this checks the male button; RadioGroup.check then fires
        // onCheckedChanged, which sets gender to "m".
        updateSexRadioGroup();
        mTvBirth.setText(getString(R.string.birth, year, month));
        // The extras decide the flow. fromtype "4" fetches the Weibo profile. "5" uses the QQ
        // extras and then fetches the QQ profile. "1" is a phone sign-up using the phone and
        // password from the previous step.
        uid = getIntent().getStringExtra("uid");
        access_token = getIntent().getStringExtra("access_token");
        nick = getIntent().getStringExtra("nick");
        fromtype = getIntent().getStringExtra("fromtype");
        if ("4".equals(fromtype)) {
            // sina
            getWeiBoData();
        } else if ("5".equals(fromtype)) {
            // qq
            gender = getIntent().getStringExtra("gender");
            // Unless the extra is "f" this keeps male checked; setData later maps the QQ values
            // "男" and "女" onto the buttons.
            updateSexRadioGroup();
            // The QQ nick becomes the nickname that setData puts into the field.
            name = nick;
            try {
                String birthday = getIntent().getStringExtra("birthday");
                // "".equals(birthday) is false for null, so the null test after it still guards
                // the parse.
                if (!"".equals(birthday) && birthday != null) {
                    Calendar calendar = Calendar.getInstance();
                    // A birthday such as "1992-3-15" parses to year 1992; Calendar.MONTH gives 2,
                    // and adding 1 makes month 3.
                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-M-d");
                    Date brithDay = formatDate.parse(birthday);
                    calendar.setTime(brithDay);
                    year = calendar.get(calendar.YEAR);
                    // Calendar.MONTH is 0-based, the month picker is 1-based
                    month = calendar.get(calendar.MONTH) + 1;
                    mTvBirth.setText(getString(R.string.birth, year, month));
                }

            } catch (ParseException e) {
                // An unparsable birthday keeps the default year and month.
                e.printStackTrace();
            }
            getQQData();
        } else if ("1".equals(fromtype)) {
            mTvTitle.setText("注册2/2");
            // phone
            phone = getIntent().getStringExtra("phone");
            pwd = getIntent().getStringExtra("pwd");
        }

        mIvHead.setOnClickListener(this);
    }

    private void getQQData() {
        String url;
        String tokenParam = "access_token=" + access_token;
        String openIdParam = "&openid=" + uid;

        RequestClient<TeCentResponse> request = new RequestClient<>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<TeCentResponse>() {
            @Override
            public void onLoadComplete(TeCentResponse baseResponse) {
                // Prefers figureurl_qq_2 and falls back to figureurl_qq_1 when it is null or
                // empty.
                if (baseResponse.getFigureurl_qq_2() != null && !"".equals(baseResponse.getFigureurl_qq_2())) {
                    photoUrl = baseResponse.getFigureurl_qq_2();
                } else {
                    photoUrl = baseResponse.getFigureurl_qq_1();
                }
                setData();
            }

            @Override
            public void onNetworkError() {
                // On a network error the form is still filled from the values already known.
                setData();
            }
        });

        // The query is built from the token and openid, e.g. access_token=T&openid=U, followed by
        // fixed key and format parameters.
        url = "https://graph.qq.com/user/get_user_info?" + tokenParam + openIdParam + "&oauth_consumer_key=YOUR_QQ_APP_ID&format=json";
        request.executeGet(this, "加载中...", url, TeCentResponse.class);
    }

    private void setData() {
        // Puts name into the nickname field and maps the gender text of each source to the
        // buttons: "m"/"f" for Weibo, "男"/"女" for QQ. Checking a button fires onCheckedChanged,
        // which rewrites gender as "m" or "f".
        mEtNick.setText(name);
        if ("4".equals(fromtype)) {
            if ("m".equals(gender)) {
                mSexRadioGroup.check(R.id.rb_male);
            } else if ("f".equals(gender)) {
                mSexRadioGroup.check(R.id.rb_female);
            }

        } else if ("5".equals(fromtype)) {
            if ("男".equals(gender)) {
                mSexRadioGroup.check(R.id.rb_male);
            } else if ("女".equals(gender)) {
                mSexRadioGroup.check(R.id.rb_female);
            }

        }

        // photoUrl is the remote avatar URL here; checkData downloads it later if no local avatar
        // is chosen.
        if (!"".equals(photoUrl)) {
            SysApplication.getInstance().loadImage(photoUrl, mIvHead, 0);
        }
    }

    /**
     * 获取微博用户信息
     */
    private void getWeiBoData() {
        // Fetches the Weibo profile for uid with the access token, then prefills the form.
        String url;
        String tokenParam = "access_token=" + access_token;
        String uidParam = "&uid=" + uid;

        RequestClient<WeiboResponse> request = new RequestClient<>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
            @Override
            public void onLoadComplete(WeiboResponse baseResponse) {
                // A null error field marks success; name, gender, info and the avatar URL are
                // filled in before setData runs.
                if (baseResponse.getError() == null) {
                    photoUrl = baseResponse.getAvatar_large();
                    name = baseResponse.getName();
                    gender = baseResponse.getGender();
                    // Runs before setData, so the buttons already reflect "f" when Weibo reports a
                    // female user.
                    updateSexRadioGroup();
                    info = baseResponse.getDescription();
                    setData();
                } else {
                    // Shown whenever the response carries an error; the form stays unfilled.
                    Toast.makeText(ImproveUserInfoActivity.this, "登陆失败,请检查网络后重试.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNetworkError() {

            }
        });

        url = "https://api.weibo.com/2/users/show.json?" + tokenParam + uidParam;
        request.executeGet(this, "加载中...", url, WeiboResponse.class);
    }

    private void thirdRegister() {
        // sex is "1" when male is checked and "2" otherwise. age comes from the chosen birth year
        // and month. logo is the value returned by the avatar upload. mylike is the sport type id
        // set in onFilter. nick keeps the original extra, while name holds the edited nickname.
        String sex = mSexRadioGroup.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "2";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", access_token);
        params.put("uid", uid);
        params.put("name", name);
        params.put("fromtype", fromtype);
        params.put("mylike", sporttype);
        params.put("ptype", "1");
        params.put("age", getAge());
        params.put("sex", sex);
        params.put("nick", nick);
        params.put("logo", logo);

        RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
            @Override
            public void onLoadComplete(LoginResponse baseResponse) {
                // registerSuccess continues the flow only on success; otherwise the server's info
                // text is shown.
                if (baseResponse.isSuccess()) {
                    registerSuccess(baseResponse.getResult());
                } else {
                    showLongMessage(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {

            }
        });
        loginReq.executePost(this, "加载中...", "http://www.sports-app.example/regSNSAPI?", LoginResponse.class, params);
    }

    private String getAge() {
        // Builds a date from year and month with the day and time fields given as 0, and DateUtils
        // turns it into an age in years, returned as text.
        Date birthday = DateUtils.constructDate(year, month, 0, 0, 0, 0);
        int age = DateUtils.getAge(birthday);
        return String.valueOf(age);
    }

    private void updateSexRadioGroup() {
        // gender "f" selects female; anything else, including "", selects male.
        if ("f".equals(gender)) {
            mSexRadioGroup.check(R.id.rb_female);
        } else {
            mSexRadioGroup.check(R.id.rb_male);
        }
    }

    private void phoneRegister() {
        // Sends the same form data as thirdRegister, but with the mobile number and password from
        // the previous sign-up step in place of the third-party token and uid.
        String sex = mSexRadioGroup.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "2";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ptype", "1");
        params.put("mylike", sporttype);
        // getAge already returns a String, so String.valueOf returns the same text.
        params.put("age", String.valueOf(getAge()));
        params.put("sex", sex);
        params.put("name", name);
        params.put("logo", logo);
        params.put("password", pwd);
        params.put("mobile", phone);

        RequestClient<LoginResponse> loginReq = new RequestClient<LoginResponse>();
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<LoginResponse>() {
            @Override
            public void onLoadComplete(LoginResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    registerSuccess(baseResponse.getResult());
                } else {
                    showLongMessage(baseResponse.getInfo());
                }
            }

            @Override
            public void onNetworkError() {

            }
        });

        loginReq.executePost(this, "加载中...", "https://www.sports-app.example/regAPIV2?", LoginResponse.class, params);
    }

    /**
     * registerSuccess:注册成功后处理. <br/>
     */
    private void registerSuccess(Account account) {
        // Runs after the server accepts the registration. It deletes the local avatar file,
        // completes and saves the account, binds the push alias, starts the location request,
        // records a sign-up event for fromtype and logs in to the IM service.
        File f = new File(filePath);
        if (f.exists()) f.delete();
        // Tags the account with its login type and third-party id; a null uid is stored as "".
        account.setLoginType(fromtype);
        account.setUserid(account.getId());
        account.setThirdId(uid == null ? "" : uid);
        SharedPrefeUtil sp = new SharedPrefeUtil(this);
        // Only phone sign-ups store the name and password in the account.
        if ("1".equals(fromtype)) {
            account.setName(name);
            account.setPassword(pwd);

        }

        // Save login time to sharepreferences
        sp.saveLong("login_time", System.currentTimeMillis());

        LogUtil.e("ddd", "ImproveUserInfoActivity-registerSuccess");

        // The account must be saved before getLocation, whose callback reads it back to add the
        // coordinates.
        LoginInfo.getInstance().saveAccount(ImproveUserInfoActivity.this, account);

        // Push is resumed if stopped, then the alias "zcz" plus the user id is bound; user id 42,
        // for example, gives the alias "zcz42".
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        JPushInterface.setAlias(ImproveUserInfoActivity.this, "zcz" + account.getUserid(), new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
            }
        });

        // The rest of the flow waits for the location callback to post GPS_OK.
        getLocation();

        if ("3".equals(fromtype)) {
            MobclickAgent.onEvent(this, "tencent_weibo_register_success");
        } else if ("4".equals(fromtype)) {
            MobclickAgent.onEvent(this, "weibo_register_success");
        } else if ("5".equals(fromtype)) {
            MobclickAgent.onEvent(this, "qq_register_success");
        } else if ("1".equals(fromtype)) {
            MobclickAgent.onEvent(this, "mobile_register_success");
        }

        YYDService.loginIm(this);
    }

    /**
     * Bound to the thread that creates the activity, so these steps run on the main thread. They
     * chain the asynchronous work: a finished download starts the upload, a finished upload starts
     * registration chosen by fromtype, and a location result leads to the share, the follow and
     * the next screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_DOWNLOAD:
                    disProgress();
                    uploadIma();
                    break;
                case FAILD_DOWNLOAD:
                    disProgress();
                    Toast.makeText(ImproveUserInfoActivity.this, "下载图片失败，请稍后再试或者修改头像.", Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS_UPLOAD:
                    // Phone sign-ups use phoneRegister; every other fromtype goes through
                    // thirdRegister.
                    if ("1".equals(fromtype)) {
                        phoneRegister();
                        return;
                    }
                    thirdRegister();
                    break;
                case FAILD_UPLOAD:
                    disProgress();
                    showToast("上传头像失败,请重试");
                    break;
                case GPS_OK:
                    shareWeiboLoginApk();
                    followOurWeibo();
                    // Moves on to AddWishActivity; finish() removes this screen from the back
                    // stack.
                    Intent intent = new Intent(ImproveUserInfoActivity.this, AddWishActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

        }
    };

    /**
     * Local avatar file, set by the crop result or by downloadIma, uploaded by uploadIma and
     * deleted by registerSuccess.
     */
    private String filePath;//头像保存路径

    private void uploadIma() {
        // 头像上传
        File file = new File(filePath);
        // Uploads the file with the fixed parameters method, size and ssize. On success the
        // returned result is stored in logo and SUCCESS_UPLOAD starts registration; otherwise
        // FAILD_UPLOAD shows a retry toast. If the file is absent, only a log line is written.
        if (file != null && file.exists()) {
            HashMap<String, String> param = new HashMap<>();
            param.put("method", "logoV2");
            param.put("size", "550");
            param.put("ssize", "244");

            RequestClient<BaseStringResponse> loginReq = new RequestClient<>();
            loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseStringResponse>() {
                @Override
                public void onLoadComplete(BaseStringResponse baseResponse) {
                    boolean success = baseResponse.isSuccess();
                    if (success) {
                        logo = baseResponse.getResult();
                        handler.sendEmptyMessage(SUCCESS_UPLOAD);
                    } else {
                        handler.sendEmptyMessage(FAILD_UPLOAD);
                    }
                }

                @Override
                public void onNetworkError() {

                }
            });

            loginReq.executeFileUpload(this, "正在登录...", "http://www.sports-app.example/upload", BaseStringResponse.class, file, param);

        } else {
            LogUtil.d("error", "file not exist");
        }
    }

    /**
     * 新浪微博分享登陆
     */
    protected void shareWeiboLoginApk() {
        // Posts a fixed promotional status to Weibo with the user's token, uid, an image URL, the
        // coordinates and the device IP. No progress dialog or network error toast is shown, and
        // the result is only logged; a positive status id counts as posted.
        String status = "“约运动”这个app真不错，运动交友神器，约人、约球，找球友、约战都可以，只要你想约人打羽毛球、踢足球、打网球、跑步、打篮球、游泳、爬山等，都可以来这里试试，下载地址：http://sports-app.example（分享自 @约运动）";
        String rip = CommonUtil.getIp();
        String imaUrl = "http://sports-app.example/swebs/fenxiang.png";

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("uid", uid);
        params.put("status", status);
        params.put("visible", "0");
        params.put("url", imaUrl);
        params.put("lat", lat + "");
        params.put("long", lnt + "");
        params.put("rip", rip);

        RequestClient<WeiboResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
            @Override
            public void onLoadComplete(WeiboResponse baseResponse) {
                if (baseResponse.getId() > 0) {
                    LogUtil.d("network", "发布新浪微博成功");
                } else {
                    LogUtil.e("network", "发布新浪微博失败");
                }
            }

            @Override
            public void onNetworkError() {
                LogUtil.e("network", "发布新浪微博失败");
            }
        });
        loginReq.executePost(this, "加载中...", "https://api.weibo.com/2/statuses/upload_url_text.json", WeiboResponse.class, params);
    }

    /**
     * followOurWeibo:关注我们官方的新浪微博.
     */
    private void followOurWeibo() {
        // Creates a Weibo friendship with the fixed uid and screen name using the user's token;
        // the outcome, judged by the error field, is only logged.
        String rip = CommonUtil.getIp();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("uid", "YOUR_WEIBO_OFFICIAL_UID");
        params.put("screen_name", "约运动");
        params.put("rip", rip);


        RequestClient<WeiboResponse> loginReq = new RequestClient<>();
        loginReq.setUseProgress(false);
        loginReq.setShowNetworkErrorToast(false);
        loginReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<WeiboResponse>() {
            @Override
            public void onLoadComplete(WeiboResponse baseResponse) {
                if (baseResponse.getError() != null) {
                    LogUtil.e("weibo", "关注失败");
                } else {
                    LogUtil.d("weibo", "关注成功");
                }
            }

            @Override
            public void onNetworkError() {
                LogUtil.e("weibo", "关注失败");
            }
        });
        loginReq.executePost(this, "加载中...", "https://api.weibo.com/2/friendships/create.json?", WeiboResponse.class, params);
    }

    /**
     * 检查填写的资料是否完整合法,通过后处理头像并注册.
     */
    private void checkData() {
        // Checks the fields in order and stops at the first problem with a toast: avatar (remote
        // URL or local file), nickname rules, birth label, gender, sport type. When all pass, a
        // third-party user without a cropped avatar has the remote avatar downloaded first, and
        // every other case uploads filePath directly. A Weibo user who keeps the Weibo avatar has
        // checkIma false and fromtype "4", so downloadIma runs and SUCCESS_DOWNLOAD then calls
        // uploadIma.
        if ("".equals(photoUrl) && (filePath == null || filePath.length() == 0)) {
            Toast.makeText(ImproveUserInfoActivity.this, "请设置头像..", Toast.LENGTH_SHORT).show();
        } else {
            name = mEtNick.getText().toString();
            if (!InputValidator.isRegisterAccountNameValid(name)) {
                Toast.makeText(ImproveUserInfoActivity.this, "昵称请输入2-15个字,支持中英文,数字和\"_\"", Toast.LENGTH_SHORT).show();

            } else {
                if (TextUtils.isEmpty(mTvBirth.getText())) {
                    Toast.makeText(ImproveUserInfoActivity.this, "选择设置您的出生年月", Toast.LENGTH_SHORT).show();

                } else {
                    if ("".equals(gender)) {
                        Toast.makeText(ImproveUserInfoActivity.this, "请设置性别", Toast.LENGTH_SHORT).show();
                    } else {
                        // sporttype "" (cleared in onFilter) and "0" both count as no choice.
                        if ("".equals(sporttype) || "0".equals(sporttype)) {
                            Toast.makeText(ImproveUserInfoActivity.this, "请选择您爱好的体育类型", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!checkIma && !fromtype.equals("1")) {
                                downloadIma();
                            } else {
                                uploadIma();
                            }
                        }
                    }
                }
            }
        }
    }

    private void downloadIma() {
        // Shows a progress dialog, then saves photoUrl to a local file on a pooled thread. An
        // empty returned path means failure. The result goes through handler because the UI must
        // be updated on the main thread; filePath is written on the worker thread and read after
        // SUCCESS_DOWNLOAD.
        showProgress("加载中...");
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    DownloadUtil downloadUtil = new DownloadUtil();
                    filePath = downloadUtil.SaveDownloadFile(photoUrl);
                    if ("".equals(filePath)) {
                        handler.sendEmptyMessage(FAILD_DOWNLOAD);
                    } else {
                        handler.sendEmptyMessage(SUCCESS_DOWNLOAD);
                    }
                } catch (Exception e) {
                }

            }
        };
        ThreadManage.getInstance().execRunnable(runnable);
    }

    /**
     * 检测昵称是否可用
     */
    private void checkNick() {
        // Runs when the nickname field loses focus; whitespace-only input sends no request, and no
        // progress dialog is shown.
        mSearchedNick = mEtNick.getText().toString();
        if (!"".equals(mSearchedNick.trim())) {
            // Uri.encode keeps spaces and Chinese characters intact in the query string.
            String url = "http://www.sports-app.example/hasNoNickAPI?nick=" + Uri.encode(mSearchedNick);

            RequestClient<BaseResponse> request = new RequestClient<>();
            request.setUseProgress(false);
            request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
                @Override
                public void onLoadComplete(BaseResponse baseResponse) {
                    if (!baseResponse.isSuccess()) {
                        if (mEtNick.getText().equals(mSearchedNick)) {
                            mTvNickValid.setVisibility(View.INVISIBLE);
                        } else {
                            mTvNickValid.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A success response hides the label with INVISIBLE, which keeps its space
                        // in the layout.
                        mTvNickValid.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onNetworkError() {
                    setData();
                }
            });
            request.executeGet(this, "", url, BaseResponse.class);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps gender in step with the buttons as "f" or "m"; it also runs when code calls check,
        // so programmatic checks overwrite gender.
        focusView(group);
        gender = checkedId == R.id.rb_female ? "f" : "m";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touched view still handle the event after the keyboard is
        // hidden and focus moves.
        ViewUtils.hideKeyboard(this);
        focusView(v);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before the action is chosen.
        ViewUtils.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_head:
                focusView(v);
                startChosePhotoDialog();
                break;
            case R.id.tv_ok:

                MobclickAgent.onEvent(BaseApplication.getAppContext(),
                        "complete_info");
                checkData();
                break;
            case R.id.layout_birth:
                focusView(v);
                ViewUtils.hideKeyboard(this);
                mLayoutBirthSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_sport_type:
                focusView(v);
                // The sport picker opens only while the birth picker panel is hidden.
                if (mLayoutBirthSelect.getVisibility() != View.VISIBLE) {
                    ViewUtils.hideKeyboard(this);
                    SportTypeFilterView filterView = new SportTypeFilterView(this, findViewById(R.id.iv_back));
                    filterView.setDefaultValue(sporttype);
                    filterView.setFilterOKClickListener(this);
                    filterView.show();
                }
                break;
            case R.id.tv_np_cancel:
                mLayoutBirthSelect.setVisibility(View.GONE);
                break;
            case R.id.tv_np_ok:
                // Commits the picker values; 1995 and 6, for example, set year and month and the
                // label text through R.string.birth.
                year = mNpYear.getValue();
                month = mNpMonth.getValue();
                mTvBirth.setText(getString(R.string.birth, year, month));
                mLayoutBirthSelect.setVisibility(View.GONE);
                break;
            default:
                focusView(v);
                break;
        }
    }

    private void focusView(View view) {
        // Making the view focusable and requesting focus pulls focus away from the nickname field,
        // which fires its check.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public void onFilter(int sportType) {
        // -1 clears the choice to "", which checkData rejects. Any other id is stored as decimal
        // text, e.g. 3 becomes "3", and is looked up in the SportTypeUtils maps for the label and
        // the icon.
        if (sportType == -1) {
            sporttype = "";
            mTvSportType.setText(getString(R.string.all_sport_type));
        } else {
            sporttype = String.valueOf(sportType);
            mTvSportType.setText(SportTypeUtils.SPORT_TYPE_MAP.get(sportType));
            mIvSportType.setVisibility(View.VISIBLE);
            mIvSportType.setImageResource(SportTypeUtils.SPORT_TYPE_RES_MAP.get(sportType));
        }
    }

    /**
     * 用户选择照片回调.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 选择照片回调
        if (resultCode == RESULT_OK) {

            // Only RESULT_OK is handled. Album picks and camera photos both go to startPhotoZoom,
            // and only the crop result saves the final avatar and sets filePath, photoUrl and
            // checkIma.
            switch (requestCode) {
                case REQUEST_IMAGE:
                    // 得到图像
                    Uri originalUri = intent.getData();
                    startPhotoZoom(originalUri);

                    break;
                case REQUEST_PHOTO_ZOOM:
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The cropped bitmap is 180x180, as requested in startPhotoZoom.
                        Bitmap avatarBitmap = extras.getParcelable("data");

                        //单独为头像设置规则
                        String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
                        File f = new File(newPath);

                        try {
                            f.createNewFile();
                            FileOutputStream fOut = new FileOutputStream(f);

                            // Written as JPEG at quality 80.
                            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                            fOut.flush();
                            fOut.close();

                            mIvHead.setImageBitmap(avatarBitmap);
                            // filePath and photoUrl both point at the local file, so checkData's
                            // avatar check passes and checkIma sends it straight to upload.
                            filePath = newPath;
                            photoUrl = filePath;
                            checkIma = true;
                        } catch (IOException e) {
                            // On an IO failure the previous avatar state is kept.
                            e.printStackTrace();
                        }

                    }
                    break;
                case REQUEST_PHOTO:
                    try {
                        // Decodes the camera file scaled to the screen width and height before
                        // re-encoding.
                        avatarBitmap = BitmapUtil.getBitmapByPath(tempPhotoPath, BitmapUtil.getOptions(tempPhotoPath),
                                BaseApplication.sWidth,
                                BaseApplication.sHeigth);

                        String newPath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
                        File f = new File(newPath);
                        f.createNewFile();
                        FileOutputStream fOut = new FileOutputStream(f);
                        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                        fOut.flush();
                        fOut.close();
                        // Copies the camera photo's EXIF data onto the re-encoded copy before it
                        // goes to cropping.
                        BitmapUtil.setExif(tempPhotoPath, newPath);
                        Uri uri = Uri.parse("file://" + newPath);
                        startPhotoZoom(uri);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void getLocation() {

        // Starts a location request with GPS off and bd09ll coordinates. The callback saves valid
        // coordinates into the stored account and otherwise shows a toast; in both cases it posts
        // GPS_OK and stops the client.
        locationClient = new LocationClient(ImproveUserInfoActivity.this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);// 设置是否使用gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setProdName("SportsApp");
        locationClient.setLocOption(option);

        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation bdLocation) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    lnt = location.getLongitude(); // 经度
                    lat = location.getLatitude(); // 纬度
                    if (StringUtils.isValidPosition(lat, lnt)) {
                        Account account = LoginInfo.getInstance().getAccount(ImproveUserInfoActivity.this);
                        account.setLat(lat);
                        account.setLnt(lnt);
                        LoginInfo.getInstance().saveAccount(ImproveUserInfoActivity.this, account);
                    } else {
                        Toast.makeText(ImproveUserInfoActivity.this, R.string.locate_failed, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendEmptyMessage(GPS_OK);
                    locationClient.stop();
                }
            }
        });

        // A new client has not been started, so the else branch runs, starting it and requesting a
        // fix.
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            } else {
                locationClient.start();
                locationClient.requestLocation();
            }

        }
    }

    private void startChosePhotoDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"照相", "从相册选择"};

        // Item 0 opens the camera and item 1 the album, matching the order of items.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotoAlbum();
                        break;
                }
            }
        });

        builder.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The temp name is fixed, so each capture overwrites the previous file.
        tempPhotoPath = StorageUtil.getDirByType(5) + "/temp.jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    private void openPhotoAlbum() {
        Intent intent;
        // Below API 19 GET_CONTENT with an image type is used; from 19 on, ACTION_PICK on the
        // external images store. Either way the chosen image comes back in the result data.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a 1:1 crop scaled to 180x180; return-data makes it return the
        // bitmap in the result extras instead of a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }

}
