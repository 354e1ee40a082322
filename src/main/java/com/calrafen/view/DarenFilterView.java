/*
 * Runs a filter popup in which the user picks a sex and a sport type and confirms with OK. The
 * constructor inflates the layout, wires the buttons and the sport list, and sizes the popup to
 * the screen minus the status bar; show then displays it just below that bar. setDefaultValue
 * preselects choices from strings. On OK the checked radio button and the adapter's sport type go
 * to the listener before the popup closes, while cancel closes it with no callback.
 */
package com.calrafen.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.adapter.SportTypeFilterAdapter;

public class DarenFilterView implements OnClickListener, OnItemClickListener {

    private Activity mActivity;
    private ScrollView mScrollView;
    private RadioGroup mRadioGroup;
    private SportTypeFilterAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private OnDarenFilterOKClickListener mFilterOKClickListener;
    /**
     * Top of the window's visible frame, read once in the constructor and used both to shorten the
     * popup and as its vertical offset.
     */
    private int mStatusHeight;
    private View mLocationView;

    public DarenFilterView(Activity context, View locationView) {
        mActivity = context;
        mLocationView = locationView;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_daren_filter, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(this);

        mScrollView = (ScrollView) view.findViewById(R.id.sv);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_sex);
        ListView lvSport = (ListView) view.findViewById(R.id.lv);
        lvSport.setOnItemClickListener(this);
        mAdapter = new SportTypeFilterAdapter(context, false);
        lvSport.setAdapter(mAdapter);
        // The first list row starts out selected.
        mAdapter.setSelectedPosition(0);

        // popup covers the screen below the status bar
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusHeight = frame.top;
        // A 1920-pixel screen with a 75-pixel status bar gives a 1845-pixel popup.
        h -= mStatusHeight;
        
        mPopupWindow = new PopupWindow(view, w, h);
    }

    public void setFilterOKClickListener(OnDarenFilterOKClickListener listener) {
        mFilterOKClickListener = listener;
    }

    public void show() {
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.RightInOut);
        mPopupWindow.showAtLocation(mLocationView, Gravity.NO_GRAVITY, 0, mStatusHeight);
        // scroll back to the top shortly after the popup is shown
        Handler handler = new Handler();
        // After 100 ms the scroll view returns to the top, and runOnUiThread keeps the scroll on
        // the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, 0);
                    }
                });
            }
        }, 100);
    }

    public void setDefaultValue(String sexStr, String sportTypeStr) {
        // Parse failures, including a null string, are caught. Sex "2" checks female, any other
        // integer such as "0" or "1" checks male, and text like "abc" checks all.
        try {
            int sex = Integer.parseInt(sexStr);
            if (sex == 2) {
                mRadioGroup.check(R.id.rb_female);
            } else {
                mRadioGroup.check(R.id.rb_male);
            }
        } catch (Exception e) {
            mRadioGroup.check(R.id.rb_sex_all);
        }

        try {
            int sportType = Integer.parseInt(sportTypeStr);
            mAdapter.setSelectedSportType(sportType);
        } catch (Exception e) {
            // An unparseable sport type passes -1 to the adapter.
            mAdapter.setSelectedSportType(-1);
        }
    }

    private int getSelectedSex() {
        // Male maps to 1 and female to 2, while the all button or no checked button gives -1.
        int sex = -1;
        switch(mRadioGroup.getCheckedRadioButtonId()) {
        case R.id.rb_male:
            sex = 1;
            break;
        case R.id.rb_female:
            sex = 2;
            break;
        case R.id.rb_sex_all:
            sex = -1;
            break;
        default:
            break;
        }
        return sex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the selection; the value is read when OK is pressed.
        mAdapter.setSelectedPosition(position);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.tv_cancel:
            mPopupWindow.dismiss();
            break;
        case R.id.tv_ok:
            // Without a listener, OK still closes the popup and the choices are dropped.
            if (mFilterOKClickListener != null) {
                int sex = getSelectedSex();
                int sportType = mAdapter.getSelectedSportType();
                mFilterOKClickListener.onSelected(sex, sportType);
            }
            mPopupWindow.dismiss();
            break;
        default:
            break;
        }
    }

    public interface OnDarenFilterOKClickListener {
        void onSelected(int sex, int sportType);
    }

}
