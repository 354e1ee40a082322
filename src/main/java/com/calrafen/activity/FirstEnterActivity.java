/*
 * Shows a one-time entry screen that can only be left by tapping the enter image, which finishes
 * the activity; the back key is ignored.
 */
package com.calrafen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.ui.BaseActivity;
import com.calrafen.R;

public class FirstEnterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_enter);

        initView();
    }

    private void initView() {
        enter = (ImageView) findViewById(R.id.first_enter_enter);
        enter.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key, so the enter image is the only
        // way out.
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_enter_enter:
                finish();
                break;
        }
    }
}
