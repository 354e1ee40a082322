/*
 * Lets the user pick one sport from a fixed string-array resource and returns it under the extra
 * "sport". The list starts with the caller's "sport" highlighted. Tapping a row only moves the
 * highlight and the pending choice. The right title button returns the choice with RESULT_OK, and
 * the left one closes without a result.
 */
package com.calrafen.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.calrafen.R;
import com.calrafen.home.adapter.SortListViewAdapter;

public class SortTopicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
    private String mSport = "";
    private int mPosition;
    private SortListViewAdapter mAdapter;
    
    @Override
    public String getActivityName() {
        return "筛选-话题";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature is requested before setContentView, and the title layout is set
        // just after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sort_topic);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sort);
        intView();
    }
    
    private void intView(){
        mSport = getIntent().getStringExtra("sport");
        // A missing extra becomes empty text, so the equals checks below never see null.
        mSport = mSport == null ? "":mSport;
        findViewById(R.id.sort_left).setOnClickListener(this);
        findViewById(R.id.sort_right).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.sort_topic_listview);
        listView.setOnItemClickListener(this);
        String [] sports = getResources().getStringArray(R.array.sports_nonull);
        mAdapter = new SortListViewAdapter(this, sports);
        // Finds the passed sport in the array. If it isn't there, mPosition stays 0 and the first
        // row is highlighted, while mSport keeps the passed value until a row is tapped.
        for(int i = 0; i < sports.length; i++){
            if(mSport.equals(sports[i])){
                mPosition = i;
                break;
            }
        }
        mAdapter.setClickId(mPosition);
        listView.setAdapter(mAdapter);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.sort_left:
            finish();
            break;
            
        case R.id.sort_right:
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // Returns mSport as it stands, which may still be the passed value or empty text if no
            // row was tapped.
            bundle.putString("sport", mSport);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
            break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.setClickId(position);
        // The chosen value comes from the adapter's item at that row.
        mSport = (String) mAdapter.getItem(position);
        mAdapter.notifyDataSetChanged();
    }
}
