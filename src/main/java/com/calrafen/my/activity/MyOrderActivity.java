/*
 * Shows an order list fetched from a fixed endpoint, beneath a header view and two contact lines.
 * onCreate builds the views and then calls getData; pull-to-refresh calls getData again. On
 * success getData replaces the adapter's rows, or switches to the empty-state view when there are
 * no orders. Both the success and network-error paths go through onLoadEnd, which hides the
 * progress indicator and stops the list's refresh animation. Tapping a row with fromtype 3 opens
 * ActionInfoActivity for its keyref, the QQ line copies a number to the clipboard, and the phone
 * line asks for confirmation before dialing.
 */
package com.calrafen.my.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.disconver.activity.ActionInfoActivity;
import com.calrafen.my.adapter.MyOrderAdapter;
import com.calrafen.my.entity.MyOrderDetail;
import com.calrafen.my.entity.MyOrderResponse;
import com.calrafen.view.CommonMessageDialog;
import com.calrafen.view.xlistview.XListView;

import java.util.List;

/**
 * 我的-我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Kept INVISIBLE until the first response arrives, so no empty list shows while loading.
     */
    private XListView mListView;
    /**
     * Shown in place of the list only when a successful load returns zero orders.
     */
    private View mNoDataV;
    private MyOrderAdapter mAdapter;

    @Override
    public String getActivityName() {
        return "我-我的订单";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        getData();
    }

    private void initView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.lv_my_order);
        mListView.setRefreshTimeKey("29");
        mListView.setPullLoadEnable(false);// 设置暂时不需要分页
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mNoDataV = findViewById(R.id.v_nodata);
        TextView noDataTv = (TextView) findViewById(R.id.no_data_text);
        ImageView noDataIv = (ImageView) findViewById(R.id.no_data_ima);

        noDataTv.setText("您还没有订单");
        noDataIv.setBackgroundResource(R.drawable.ball6);

        // This header is added before setAdapter and takes a list position ahead of the orders,
        // which onItemClick allows for by subtracting 2.
        View view = getLayoutInflater().inflate(R.layout.ui_my_order_top, null);
        mListView.addHeaderView(view);

        // INVISIBLE rather than GONE keeps the list's layout space while the first request runs.
        mListView.setVisibility(View.INVISIBLE);
        mAdapter = new MyOrderAdapter(this);
        mListView.setAdapter(mAdapter);

        TextView tvQq = (TextView) findViewById(R.id.tv_qq);
        // The same QQ number is copied to the clipboard in onClick, so the two literals must stay
        // in sync; the phone number below is likewise repeated in call().
        tvQq.setText(getString(R.string.my_order_qq, "10000001"));
        tvQq.setOnClickListener(this);
        TextView tvPhone = (TextView) findViewById(R.id.tv_mobile);
        tvPhone.setText(getString(R.string.my_order_phone, "12300000000"));
        tvPhone.setOnClickListener(this);
    }

    private void getData() {
        StringBuilder builder = new StringBuilder("http://www.app.example/myordersAPI?");
        RequestClient<MyOrderResponse> loadReq = new RequestClient<>();
        loadReq.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<MyOrderResponse>() {

            @Override
            public void onLoadComplete(MyOrderResponse result) {
                // The list is made visible on every outcome, and the empty-result branch may hide
                // it again.
                mListView.setVisibility(View.VISIBLE);
                onLoadEnd();
                if (result.isSuccess()) {
                    List<MyOrderDetail> l = result.result;
                    // Clearing before appending makes a refresh replace the rows instead of
                    // duplicating them.
                    mAdapter.getDataList().clear();
                    mAdapter.appendData(l);
                    // For example, a successful response with zero orders shows the empty-state
                    // view and sets the list to GONE.
                    if (l.size() <= 0) {
                        mNoDataV.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                } else {
                    // On a server-side failure only the message is shown, and the previously
                    // loaded rows stay as they are.
                    showToast(result.getInfo());
                }
            }

            @Override
            public void onNetworkError() {
                mListView.setVisibility(View.VISIBLE);
                onLoadEnd();
            }
        });
        loadReq.executeGet(this, getString(R.string.loading), builder.toString(), MyOrderResponse.class);
    }

    /**
     * Dismisses the progress indicator only if it is showing, then stops both list animations
     * whichever gesture started the load.
     */
    private void onLoadEnd() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            disProgress();
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /** 弹出对话框 */
    private void call() {
        // Only OK logs the analytics event and starts ACTION_CALL, which dials directly and needs
        // the CALL_PHONE permission; Cancel does nothing.
        CommonMessageDialog commMessageDialog = new CommonMessageDialog(MyOrderActivity.this);
        commMessageDialog.setCanceledOnTouchOutside(true);
        commMessageDialog.setListener(new CommonMessageDialog.ClickListener() {

            @Override
            public void clickOk() {
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "call_action_creater");
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "12300000000"));
                startActivity(callIntent);
            }

            @Override
            public void clickCancel() {

            }
        });
        commMessageDialog.setMessage("是否拨打电话:" + "12300000000");
        commMessageDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_qq:
                // Copies the QQ number with a null clip label, then shows an OK-only notice whose
                // callbacks add no behavior.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, "10000001"));
                CommonMessageDialog dialog2 = new CommonMessageDialog(this);
                dialog2.setMessage("已经将此QQ号复制到了粘贴板.");
                dialog2.setCanceledOnTouchOutside(true);
                dialog2.setCancelButtonVisibility(View.GONE);
                dialog2.setListener(new CommonMessageDialog.ClickListener() {

                    @Override
                    public void clickOk() {

                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                dialog2.show();
                break;
            case R.id.tv_mobile:
                call();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not orders; for example, position 2 maps to adapter index 0.
        if (position >= 2) {
            MyOrderDetail orderDetail = mAdapter.getItem(position - 2);
            Intent intent = new Intent();
            // Only fromtype 3 navigates, passing keyref as the "aId" extra; every other type
            // ignores the tap.
            switch (orderDetail.fromtype) {
                case 3:
                    MobclickAgent.onEvent(BaseApplication.getAppContext(), "click_my_order_item_action");
                    intent.setClass(this, ActionInfoActivity.class);
                    intent.putExtra("aId", orderDetail.keyref);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {
    }
}
