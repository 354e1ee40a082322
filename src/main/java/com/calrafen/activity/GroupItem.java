/*
 * Shows a team's introduction text, taken from the launching intent's "info" extra, under a custom
 * title bar. Its back control finishes the activity.
 */
package com.calrafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

// 群介绍

public class GroupItem extends BaseActivity {

    String id = "", name = "", sporttype = "", place = "", info = "";
    TextView infoTextView;

    TextView backButton, title;
    double lat, lnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feature request must come before setContentView, and the title layout must be set
        // after it.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.group_item);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_main_title);
        init();
        setData();
    }

    @Override
    public String getActivityName() {
        return "群组-群详情";
    }

    private void init() {

        Intent intent = null;
        Bundle bundle = null;
        intent = getIntent();
        // The launching intent must carry extras; with none, getExtras returns null and the next
        // line throws.
        bundle = intent.getExtras();
        info = bundle.getString("info");
        infoTextView = (TextView) findViewById(R.id.group_item_info);
        title = (TextView) findViewById(R.id.title);
        backButton = (TextView) findViewById(R.id.back_btn);
        title.setText("群介绍");
        backButton.setBackgroundResource(R.drawable.back_jiantou);
        findViewById(R.id.back_layout).setOnClickListener(onClickListener);
    }

    private void setData() {
        // Shown as plain text, so any markup appears as it is written.
        infoTextView.setText(info);
    }

    /**
     * This is a field initializer, so it already exists when init registers it during onCreate.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;

            default:
                break;
            }
        }
    };
}
