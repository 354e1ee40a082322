/*
 * Shows every interest tag fetched from the server, then either opens a tag's topic list or hands
 * the picked tag back to the caller. initHotSearchList loads a map of tag groups and flattens it
 * into unique names for AllTagAdapter. onItemClick uses the "need" extra read in initView to
 * decide which of the two paths a tap takes.
 */
package com.calrafen.disconver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.volleyext.RequestClient;
import com.calrafen.R;
import com.calrafen.disconver.adapter.AllTagAdapter;
import com.calrafen.disconver.entity.HotTag;
import com.calrafen.disconver.entity.HotTagMapResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllTagActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private AllTagAdapter mHotSearchAdapter;
    /**
     * Set from the "need" extra; when true, a tap returns the tag instead of opening its topics.
     */
    private boolean mNeedResult = false;

    @Override
    public String getActivityName() {
        return "发现-所有兴趣标签";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_all_tag);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_common_main_title);
        initView();
        initHotSearchList();
    }

    private void initView() {
        mNeedResult = getIntent().getBooleanExtra("need", false);
        ((TextView)findViewById(R.id.title)).setText("更多热门话题");
        ListView listView = (ListView) findViewById(R.id.all_tag_hot_list);
        listView.setOnItemClickListener(this);
        mHotSearchAdapter = new AllTagAdapter(this);
        listView.setAdapter(mHotSearchAdapter);
        findViewById(R.id.back_layout).setOnClickListener(this);
    }

    private void initHotSearchList() {
        RequestClient<HotTagMapResponse> request = new RequestClient<HotTagMapResponse>();
        request.setOnLoadCompleteListener(new RequestClient.OnLoadCompleteListener<HotTagMapResponse>() {
            @Override
            public void onLoadComplete(HotTagMapResponse hotSearchResponse) {
                if (hotSearchResponse.isSuccess()) {
                    // A successful response with a null result leaves the list as it was.
                    if (hotSearchResponse.result != null) {
                        List<String> list = new ArrayList<String>();
                        // Tags from every group are merged and names already seen are skipped, so
                        // a tag listed under several keys appears once, in the order the map is
                        // iterated.
                        for (Map.Entry<String, List<HotTag>> entry : hotSearchResponse.result.entrySet()) {
                            for(HotTag hotTag : entry.getValue()){
                                if(!list.contains(hotTag.name)){
                                    list.add(hotTag.name);
                                }
                            }
                        }
                        mHotSearchAdapter.setData(list);
                    }
                } else {
                    // A response that is not successful shows the same network error text as a
                    // failed request.
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onNetworkError() {
                showToast(R.string.network_error);
            }
        });
        request.setUseProgress(true);
        request.executeGet(this, getString(R.string.loading), "http://www.app.example/allTopicTagAPI?", HotTagMapResponse.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tag = mHotSearchAdapter.getItem(position);
        // In browse mode TagTopicListActivity opens for the tag; in picker mode the tag is
        // returned as "key" with "searchType" 3 and the screen closes.
        if(!mNeedResult){
            Intent intent = new Intent(this, TagTopicListActivity.class);
            intent.putExtra("tag", tag);
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.putExtra("searchType", 3);
            intent.putExtra("key", tag);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
