/*
 * Shows the members of one group in a list, loading them by group id from the server when the
 * screen opens and again on each pull of the refresh header. A successful load replaces list, and
 * setData builds a new adapter over it. The handler reacts to its message codes: SUCCESS refills
 * the list and dismisses the progress dialog, and the other listed codes only dismiss the dialog.
 */
package com.calrafen.disconver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.adapter.GroupMenberAdapter;
import com.calrafen.disconver.entity.GroupMenberResponse;
import com.calrafen.main.entity.User;
import com.calrafen.view.CommonProgressDialog;
import com.calrafen.view.PullToRefreshView;

import java.util.List;

/**
 * 群组中的成员
 *
 */
public class GroupMenbersActivity extends BaseActivity {
    ListView listView;
    GroupMenberAdapter adapter;
    long id;
    /**
     * Message codes matched in handler.handleMessage; SEND_OK has no case there and falls to
     * default.
     */
    private final int SUCCESS = 0x111;
    private final int FAILD = 0x222;
    private final int PAGENO_SUCCESS = 0x333;
    private final int SEND_OK = 0x444;
    private final int SEND_FAILD = 0x555;
    List<User> list;
    CommonProgressDialog progressDialog;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                setData();
                progressDialog.dismiss();
                break;
            case FAILD:
                progressDialog.dismiss();
                break;
            case PAGENO_SUCCESS:
                progressDialog.dismiss();
                break;
            case SEND_FAILD:
                progressDialog.dismiss();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.group_menber_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_main_title);
        init();
        getGroupData();
    }
    
    @Override
    public String getActivityName() {
    	return "群组-群成员";
    }

    private void init() {
        // Not cancelable; it closes only through the handler's dismiss calls.
        progressDialog = new CommonProgressDialog(this, "加载中...", false);
        // Group id passed in by the manage screen; 0 when the extra is absent.
        id = getIntent().getLongExtra("id", 0);
        listView = (ListView) findViewById(R.id.group_menber_listview);
        TextView back = (TextView) findViewById(R.id.back_btn);
        TextView title = (TextView) findViewById(R.id.title);
        back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_jiantou,
                0, 0, 0);
        findViewById(R.id.back_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        title.setText("群成员");
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.group_menber_refresh);
        pullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // A header pull reruns the same GET and replaces the whole list.
                        getGroupData();
                    }
                });
    }

    private void getGroupData() {
        long id = this.id;
        RequestClient<GroupMenberResponse> request = new RequestClient<GroupMenberResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<GroupMenberResponse>() {

			@Override
			public void onNetworkError() {
				
			}

			@Override
			public void onLoadComplete(GroupMenberResponse response) {
	            // Failed responses and network errors leave the current list and adapter as they
	            // were.
	            if (response.isSuccess()) {
	                list = response.getResult();
	                setData();
	            }
			}
		});
		request.executeGet(this, "正在加载...", "http://www.sportapp.example/teamplayer/" + id,
				GroupMenberResponse.class);
    }

    private void setData() {
        // A new adapter is created for every load instead of updating the old one.
        adapter = new GroupMenberAdapter(list, this);
        listView.setAdapter(adapter);
    }
}
