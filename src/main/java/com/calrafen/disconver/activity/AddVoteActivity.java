/*
 * Lets the user compose a vote with a title, two to four options, an optional correct answer and
 * up to four photos, then posts it to the server. Pressing OK runs isValidInput, then
 * uploadImages, which uploads each chosen photo and calls addVote once the last upload of the
 * current batch reports back; with no photos, addVote runs at once. The photo adapter's list holds
 * local paths plus a trailing empty string that stands for the "add" cell, and getBitmap,
 * uploadImages and back all rely on that layout. requestLocation runs at start so that addVote can
 * send the account's coordinates.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.home.adapter.VoteAddImageAdapter;
import com.calrafen.main.entity.Account;
import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.other.LocationManager;
import com.calrafen.main.other.LoginInfo;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.QiNiuUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.GridViewInScollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddVoteActivity extends BaseActivity implements View.OnClickListener {
    private View mLayoutOptionC;
    private View mLayoutOptionD;
    private View mLayoutRightResult;
    private View mLayoutAddRightResult;

    private EditText mEtTitle;
    private EditText mEtOptionA;
    private EditText mEtOptionB;
    private EditText mEtOptionC;
    private EditText mEtOptionD;
    private RadioButton mRbOptionC;
    private RadioButton mRbOptionD;
    private RadioGroup mRgRightResult;
    private ScrollView mScrollView;

    /**
     * Created only when the account has no usable location, so it may stay null; onDestroy checks
     * for that before stopping it.
     */
    private LocationManager mLocationManager;
    private VoteAddImageAdapter mAddImageAdapter;
    /**
     * Upload results by adapter position; it is pre-filled with empty strings so each callback can
     * set its own slot in whatever order the uploads finish.
     */
    private List<String> mPhotoList;
    /**
     * Number of finished uploads in the current batch; reset at the start of each uploadImages
     * call.
     */
    private int mUploadPhotosNum = 0;
    /**
     * Incremented on each uploadImages call; callbacks keep the value they started with and ignore
     * themselves once it has moved on, so results from an earlier OK press never count toward a
     * later one.
     */
    private int mUploadBatch = 0;
    /**
     * Read from the "from_discover" extra, defaulting to true; the analytics events after a
     * successful post are sent only when it is true.
     */
    private boolean mFromDiscover;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_add_vote);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_vote_title);
        mFromDiscover = getIntent().getBooleanExtra("from_discover", true);
        initView();
        requestLocation();
    }

    @Override
    public String getActivityName() {
        return "发投票";
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.stopLocate();
        }
    }
    
    private void initView() {
        initImageGridView();
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.layout_add_more).setOnClickListener(this);
        findViewById(R.id.layout_add_right_result).setOnClickListener(this);
        findViewById(R.id.tv_right_result).setOnClickListener(this);

        mLayoutOptionC = findViewById(R.id.layout_option_c);
        mLayoutOptionD = findViewById(R.id.layout_option_d);
        mRbOptionC = (RadioButton) findViewById(R.id.rb_option_c);
        mRbOptionD = (RadioButton) findViewById(R.id.rb_option_d);
        mLayoutRightResult =  findViewById(R.id.layout_right_result);
        mLayoutAddRightResult = findViewById(R.id.layout_add_right_result);

        mEtTitle = (EditText) findViewById(R.id.et_title);
        // The four appended characters only reserve room: the ImageSpan set below covers them, so
        // the hint shows its own text followed by the drawable instead of the word.
        SpannableString ss = new SpannableString(mEtTitle.getHint() + "hint");
        Drawable d = getResources().getDrawable(R.drawable.toupiaohuatiicon4_07);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // The span starts at the original hint length and ends at the string end, which is exactly
        // the appended characters.
        ss.setSpan(span, mEtTitle.getHint().length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mEtTitle.setHint(ss);

        mEtOptionA = (EditText) findViewById(R.id.et_option_a);
        mEtOptionB = (EditText) findViewById(R.id.et_option_b);
        mEtOptionC = (EditText) findViewById(R.id.et_option_c);
        mEtOptionD = (EditText) findViewById(R.id.et_option_d);
        // One shared listener switches each option field between left alignment while editing and
        // centred when empty.
        OnOptionEtFocusListener listener = new OnOptionEtFocusListener();
        mEtOptionA.setOnFocusChangeListener(listener);
        mEtOptionB.setOnFocusChangeListener(listener);
        mEtOptionC.setOnFocusChangeListener(listener);
        mEtOptionD.setOnFocusChangeListener(listener);

        mRgRightResult = (RadioGroup) findViewById(R.id.rg_right_result);
        mScrollView = (ScrollView) findViewById(R.id.sv_container);
    }
    
    private void initImageGridView(){ 
        List<String> list = new ArrayList<String>();
        // The empty string is the "add photo" cell; getBitmap inserts real paths before it.
        list.add("");
        mAddImageAdapter = new VoteAddImageAdapter(list, this);
        mAddImageAdapter.setShowDelete(true);

        GridViewInScollView gridView = (GridViewInScollView) findViewById(R.id.grid_view);
        gridView.setSelector(R.color.transparent);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty item opens a picker; any other item is a local file path, which is
                // shown in an image viewer.
                if("".equals(mAddImageAdapter.getItem(position))){
                    Intent intent ;
                    // Below API 19 a content chooser filtered to images is used; from 19 on, the
                    // gallery is picked from directly. Request code 1 matches the case handled in
                    // onActivityResult.
                    if (Build.VERSION.SDK_INT < 19){
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    }else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 1);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, null);
                    intent.setDataAndType(Uri.fromFile(new File(mAddImageAdapter.getItem(position))), "image/*");
                    startActivity(intent);
                }
            }
        });
        gridView.setHaveScrollbar(false);
        gridView.setAdapter(mAddImageAdapter);
        // The adapter is given the screen width minus 60 as the grid's width so it can size its
        // cells.
        mAddImageAdapter.setParentWidth(BaseApplication.sWidth - 60);
    }

    /**
     * 请求位置信息
     */
    private void requestLocation() {
        Account account = LoginInfo.getInstance().getAccount(this);
        // Locating starts when either coordinate is not above zero, so a stored 0 counts as
        // unknown.
        if (!(account.getLat() > 0) || !(account.getLnt() > 0)) {
            showProgress("正在获取位置信息...");
            mLocationManager = new LocationManager(this);
            mLocationManager.setLocationListener(new LocationManager.LocationListener() {
                @Override
                public void onLocatedSuccess() {
                    disProgress();
                }

                @Override
                public void onLocatedFailed() {
                    disProgress();
                    showToast(R.string.failed_load_location);
                    // A failed lookup closes the screen rather than letting the user post.
                    finish();
                }
            });
            mLocationManager.startLocate();
        }
    }

   

    /**
     * 点击输入框外部，输入法消失
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // The keyboard is hidden only when the touch falls outside the currently focused EditText.
        if (isShouldHideInput(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle from getLocationInWindow; a touch exactly on an edge counts as outside. No focus
     * or a non-EditText focus gives false. Example: a field at left 20, top 300, size 400x80 ends
     * at y 380, so a touch at (50, 420) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText) ) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left&& event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /** 上传图片 */
    private void uploadImages(){
        mUploadPhotosNum = 0;
        mUploadBatch++;
        // When only the placeholder is present there are no photos, so the vote is posted without
        // uploading.
        if(mAddImageAdapter.getCount() == 1 && "".equals(mAddImageAdapter.getItem(0))){
            addVote();
        }else {
            mPhotoList  = new ArrayList<String>(mAddImageAdapter.getCount());
            for (int i = 0; i < mAddImageAdapter.getCount(); i++) {
                mPhotoList.add("");
            }
            final int batch = mUploadBatch;
            for (int i = 0; i < mAddImageAdapter.getCount(); i++) {
                // Empty entries, such as the add cell, are skipped, so only real paths start
                // uploads, each tagged with its adapter index i.
                if(!TextUtils.isEmpty(mAddImageAdapter.getItem(i))){
                    QiNiuUtil qiNiuUtil = new QiNiuUtil(this, new QiNiuUtil.QiniuListener2() {

                        @Override
                        public void onSuccess(String url, int index) {
                            if (batch != mUploadBatch) {
                                return;
                            }
                            mPhotoList.set(index, url);
                            mUploadPhotosNum ++;
                            // The number of uploads awaited depends on whether the list still ends
                            // with the placeholder. Under four items it is taken to end with it,
                            // so count - 1 uploads are awaited: [p1, p2, ""] waits for 2.
                            if (mAddImageAdapter.getCount() < 4) {
                                if(mUploadPhotosNum == mAddImageAdapter.getCount() -1){
                                    addVote();
                                }
                            } else {
                                // With four items, index 3 is either the placeholder
                                // ([p1,p2,p3,""] waits for 3) or a fourth photo once the list is
                                // full ([p1,p2,p3,p4] waits for 4).
                                if (TextUtils.isEmpty(mAddImageAdapter.getItem(3))) {
                                    if(mUploadPhotosNum == mAddImageAdapter.getCount() - 1){
                                        addVote();
                                    }
                                } else {
                                    if(mUploadPhotosNum == mAddImageAdapter.getCount()){
                                        addVote();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess(String url) {
                        }

                        @Override
                        public void onError() {
                            // Only shows a toast; the counter is left unchanged, and a new OK
                            // press starts a fresh batch.
                            showToast(R.string.image_upload_failed);
                        }
                    }, i);
                    File file = new File(mAddImageAdapter.getItem(i));
                    qiNiuUtil.doUpload(file);
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; request code 1 comes from the picker started in the
        // photo grid.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                getBitmap(data);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 校验输入
     *
     * @return true-合法, false-不合法
     */
    private boolean isValidInput() {
        // Checks run in this order and stop at the first failure, which shows its toast and
        // returns false.
        if (TextUtils.isEmpty(mEtTitle.getText().toString().trim())) {
            Toast.makeText(this, R.string.empty_vote_title, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEtOptionA.getText().toString().trim())) {
            Toast.makeText(this, R.string.empty_option_a, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mEtOptionB.getText().toString().trim())) {
            Toast.makeText(this, R.string.empty_option_b, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(mEtOptionD.getText().toString()) &&
                TextUtils.isEmpty(mEtOptionC.getText().toString().trim())) {
            Toast.makeText(this, R.string.empty_option_c, Toast.LENGTH_SHORT).show();
        } else if (mRgRightResult.getCheckedRadioButtonId() == R.id.rb_option_d &&
                TextUtils.isEmpty(mEtOptionD.getText().toString().trim())) {
            Toast.makeText(this, R.string.unable_select_option_d, Toast.LENGTH_SHORT).show();
        } else if (mRgRightResult.getCheckedRadioButtonId() == R.id.rb_option_c &&
                TextUtils.isEmpty(mEtOptionC.getText().toString().trim())) {
            Toast.makeText(this, R.string.unable_select_option_c, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private String getAnswer() {
        // Builds "index:text" pairs joined by "|", adding C and D only when they hold non-blank
        // text; e.g. A "Yes", B "No" and C blank give "1:Yes|2:No". The text itself is appended
        // untrimmed.
        StringBuffer sb = new StringBuffer();

        sb.append("1:").append(mEtOptionA.getText().toString());
        sb.append("|2:").append(mEtOptionB.getText().toString());
        if (!TextUtils.isEmpty(mEtOptionC.getText().toString().trim())) {
            sb.append("|3:").append(mEtOptionC.getText().toString());
        }
        if (!TextUtils.isEmpty(mEtOptionD.getText().toString().trim())) {
            sb.append("|4:").append(mEtOptionD.getText().toString());
        }
        return sb.toString();
    }

    private int getRightAnswer() {
        // Maps the checked radio button to 1–4; with nothing checked it stays -1, which addVote
        // sends as "-1".
        int result = -1;
        switch (mRgRightResult.getCheckedRadioButtonId()) {
            case R.id.rb_option_a:
                result = 1;
                break;
            case R.id.rb_option_b:
                result = 2;
                break;
            case R.id.rb_option_c:
                result = 3;
                break;
            case R.id.rb_option_d:
                result = 4;
                break;
        }
        return result;
    }

    /**
     * 发表投票
     */
    private void addVote() {
        final String answers = getAnswer();
        final int rightAnswer = getRightAnswer();

        Account account = LoginInfo.getInstance().getAccount(this);
        // Joins the non-empty uploaded URLs with "|" in adapter order; mPhotoList is null when no
        // upload ran in this screen, which yields an empty string.
        StringBuilder photoSB = new StringBuilder("");
        if (mPhotoList != null && mPhotoList.size() > 0) {
            for (String photo : mPhotoList) {
                if (!TextUtils.isEmpty(photo)) {
                    photoSB.append(photo).append("|");
                }
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends getLnt() and then getLat(), separated by a space.
        params.put("addtext", account.getLnt() + " " + account.getLat());
        params.put("name", mEtTitle.getText().toString());
        // Drops the trailing separator, so "u1|u2|" becomes "u1|u2".
        params.put("photos", photoSB.length() > 0 ? photoSB.substring(0, photoSB.length() - 1) : "");
        params.put("sporttype", account.getLike());
        params.put("answer", String.valueOf(rightAnswer));
        params.put("voteinfo", answers);

        RequestClient<BaseResponse> requestClient = new RequestClient<BaseResponse>();
        requestClient.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<BaseResponse>() {
            @Override
            public void onLoadComplete(BaseResponse baseResponse) {
                if (baseResponse.isSuccess()) {
                    if(mFromDiscover){
                        MobclickAgent.onEvent(BaseApplication.getAppContext(), "add_vote_success");
                        // The second event is recorded only when a correct answer was chosen.
                        if(rightAnswer > 0){
                            MobclickAgent.onEvent(BaseApplication.getAppContext(), "add_vote_with_right_answer_success");
                        }
                    }
                    // RESULT_OK tells the calling screen that a vote was posted.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.failed_add_vote);
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
            }
        });
        requestClient.executePost(this, "发送中...", "http://www.app.example/addTopicVoteAPI", BaseResponse.class, params);
    }

    private void showQuitDialog() {
        CommonMessageDialog commonMessageDialog = new CommonMessageDialog(this);
        commonMessageDialog.setMessage("确认放弃发起投票吗？");
        commonMessageDialog.setCanceledOnTouchOutside(true);
        commonMessageDialog.setListener(new CommonMessageDialog.ClickListener() {
            @Override
            public void clickOk() {
                finish();
            }

            @Override
            public void clickCancel() {

            }
        });
        commonMessageDialog.show();
    }

    private void back() {
        // Leaves at once when nothing has been entered and the grid holds at most the placeholder;
        // otherwise it asks for confirmation first.
        if (TextUtils.isEmpty(mEtTitle.getText().toString())
                && mAddImageAdapter.getCount() <= 1
                && TextUtils.isEmpty(mEtOptionA.getText().toString())
                && TextUtils.isEmpty(mEtOptionB.getText().toString())
                && TextUtils.isEmpty(mEtOptionC.getText().toString())
                && TextUtils.isEmpty(mEtOptionD.getText().toString())) {
            finish();
        } else {
            showQuitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.layout_add_more:
                // The first press reveals option C and its radio button; the second reveals D and
                // hides the add button itself, so there are at most four options.
                if (mLayoutOptionC.getVisibility() == View.GONE) {
                    mLayoutOptionC.setVisibility(View.VISIBLE);
                    mRbOptionC.setVisibility(View.VISIBLE);
                } else {
                    mLayoutOptionD.setVisibility(View.VISIBLE);
                    mRbOptionD.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_add_right_result:
                // The correct-answer chooser and the button that opens it replace each other on
                // screen.
                v.setVisibility(View.GONE);
                mLayoutRightResult.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_right_result:
                mLayoutRightResult.setVisibility(View.GONE);
                mLayoutAddRightResult.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_ok:
                if(isValidInput()){
                    uploadImages();
                }
                break;
        }
    }
   
    /**
     * Resolves the picked image's file path. GIF files are used as they are; other images are
     * decoded by BitmapUtil.getBitmapByPath with the screen width and height, written as a JPEG at
     * quality 80 to a new file named by the current time in StorageUtil.getDirByType(1), and given
     * the source's EXIF data through setExif.
     */
    private void getBitmap(Intent data) {
        Uri originalUri = data.getData();
        String path = BitmapUtil.getRealPathFromURI(AddVoteActivity.this, originalUri);
        boolean isGif = path.endsWith(".gif");
        try {
            String filePath;
            if (isGif) {
                filePath = path;
            } else {
                Bitmap newBitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), BaseApplication.sWidth,
                        BaseApplication.sHeigth);
                filePath = StorageUtil.getDirByType(1) + "/" + System.currentTimeMillis() + ".jpg";
                File f = new File(filePath);
                f.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.flush();
                fOut.close();
                BitmapUtil.setExif(path, filePath);
            }

            // Caps the grid at four photos. Below four items, the path goes just before the
            // trailing placeholder; at four or more, slot 3 is replaced, so [p1,p2,p3,""] becomes
            // [p1,p2,p3,p4] and later picks overwrite p4.
            if (mAddImageAdapter.getCount() >= 4) {
                mAddImageAdapter.getDataList().remove(3);
                mAddImageAdapter.getDataList().add(3, filePath);
            } else {
                mAddImageAdapter.getDataList().add(mAddImageAdapter.getCount() - 1, filePath);
            }
            mAddImageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while resolving, decoding or writing leaves the list unchanged and shows
            // a retry toast.
            e.printStackTrace();
            showToast("添加图片失败,请重试");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware back key goes through back(), so entered input triggers the same
        // confirmation as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Left-aligns an option field while it has focus and re-centres it on blur only when it is
     * empty, so typed text stays left-aligned.
     */
    class OnOptionEtFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = ((EditText) v);
            if (hasFocus) {
                et.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            } else {
                if (TextUtils.isEmpty(et.getText().toString())) {
                    et.setGravity(Gravity.CENTER);
                }
            }
        }
    }

}
