/*
 * Shows a full-screen popup panel where the user picks a sex, one sport type and either one
 * weekday or all days, then passes the choice back through a callback. The constructor inflates
 * the panel, makes this object the listener for every control, and sizes the popup to the screen
 * height minus the status bar. setDefaultValue preloads the controls from strings, show displays
 * the panel, and the OK click turns the selections back into strings for the listener. mWeekStr is
 * shared state written by setDefaultValue, the weekday clicks and the all-days radio button, and
 * read only when OK is pressed.
 */
package com.calrafen.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.adapter.SportTypeFilterAdapter;

public class WishFilterView implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Callback for the OK button: sex and sportTypeID arrive as empty strings when "all" is
     * selected, and week is "1" to "7", "1,2,3,4,5,6,7" for all days, or null if nothing ever set
     * it.
     */
    public interface OnWishFilterOKClickListener {

        public abstract void onFilter(String sex, String sportTypeID, String week);
    }

    private Activity mActivity;

    private PopupWindow mPopupWindow;

    private View mLocationView;

    private ScrollView mScrollView;

    private RadioGroup mRadioGroup;

    private CheckBox mTimeCheckBox;

    private View mLayoutWeek;

    private WeekDayView wdv1, wdv2, wdv3, wdv4, wdv5, wdv6, wdv7;

    private RadioButton mTimeAllRadioButton;

    /**
     * Top edge of the activity's visible frame, used both to shorten the popup and as its y offset
     * in show, so the panel sits just below the status bar.
     */
    private int mStatusHeight;

    /**
     * Weekday value sent on OK; it stays null until setDefaultValue runs or the user picks a day
     * or all days.
     */
    private String mWeekStr;

    private OnWishFilterOKClickListener mFilterOKClickListener;

    private SportTypeFilterAdapter mAdapter;

    public WishFilterView(Activity context, View locationView) {
        super();
        mActivity = context;
        mLocationView = locationView;
        // Inflated without a parent, so the root's XML layout size is ignored and the PopupWindow
        // below supplies the width and height.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_wish_filter, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(this);

        mScrollView = (ScrollView) view.findViewById(R.id.sv);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_sex);

        View layoutTime = view.findViewById(R.id.layout_time);
        layoutTime.setOnClickListener(this);
        mTimeCheckBox = (CheckBox) view.findViewById(R.id.cb_time);

        mLayoutWeek = view.findViewById(R.id.layout_week);

        mTimeAllRadioButton = (RadioButton) view.findViewById(R.id.rb_time_all);
        // Checking the all-days button clears every weekday and sets mWeekStr to the full list via
        // onCheckedChanged.
        mTimeAllRadioButton.setOnCheckedChangeListener(this);

        wdv7 = (WeekDayView) view.findViewById(R.id.wdv_7);
        wdv1 = (WeekDayView) view.findViewById(R.id.wdv_1);
        wdv2 = (WeekDayView) view.findViewById(R.id.wdv_2);
        wdv3 = (WeekDayView) view.findViewById(R.id.wdv_3);
        wdv4 = (WeekDayView) view.findViewById(R.id.wdv_4);
        wdv5 = (WeekDayView) view.findViewById(R.id.wdv_5);
        wdv6 = (WeekDayView) view.findViewById(R.id.wdv_6);
        wdv7.setOnClickListener(this);
        wdv1.setOnClickListener(this);
        wdv2.setOnClickListener(this);
        wdv3.setOnClickListener(this);
        wdv4.setOnClickListener(this);
        wdv5.setOnClickListener(this);
        wdv6.setOnClickListener(this);

        ListView lvSport = (ListView) view.findViewById(R.id.lv);
        lvSport.setOnItemClickListener(this);
        mAdapter = new SportTypeFilterAdapter(context, true);
        lvSport.setAdapter(mAdapter);
        // The sport list starts with its first row selected until setDefaultValue or a click
        // changes it.
        mAdapter.setSelectedPosition(0);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Rect frame = new Rect();
        // The visible frame's top equals the status bar height; for example a 1920 px screen with
        // a top of 72 gives a 1848 px popup.
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mStatusHeight = frame.top;

        screenHeight -= mStatusHeight;

        mPopupWindow = new PopupWindow(view, screenWidth, screenHeight);
    }

    /**
     * Each of the three values is parsed separately, so one bad string only resets its own control
     * to "all"; Integer.parseInt throws on null or non-numeric input, which sends that value to
     * its catch branch.
     */
    public void setDefaultValue(String sexStr, String sportTypeStr, String weekStr) {
        try {
            int sex = Integer.parseInt(sexStr);
            // Only 2 selects female; any other number, such as "0" or "1", selects male.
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
            // -1 is the adapter's "all sports" value, which onClick later turns into an empty
            // string.
            mAdapter.setSelectedSportType(-1);
        }

        try {
            int week = Integer.parseInt(weekStr);
            // The all-days button is unchecked after the weekdays are cleared; setting it to false
            // does not clear anything, because onCheckedChanged reacts only to a check.
            resetWeekDayViews();
            mTimeAllRadioButton.setChecked(false);
            mWeekStr = String.valueOf(week);
            switch (week) {
                case 1:
                    wdv1.setSelect(true);
                    break;
                case 2:
                    wdv2.setSelect(true);
                    break;
                case 3:
                    wdv3.setSelect(true);
                    break;
                case 4:
                    wdv4.setSelect(true);
                    break;
                case 5:
                    wdv5.setSelect(true);
                    break;
                case 6:
                    wdv6.setSelect(true);
                    break;
                case 7:
                    wdv7.setSelect(true);
                    break;
                // A number outside 1 to 7, such as "9", checks all days; that change fires
                // onCheckedChanged, which replaces the "9" just stored with "1,2,3,4,5,6,7".
                default:
                    resetWeekDayViews();
                    mTimeAllRadioButton.setChecked(true);
                    break;
            }
        } catch (Exception e) {
            // setChecked(true) fires onCheckedChanged only if the button was unchecked before, and
            // that callback is what writes the all-days list into mWeekStr.
            resetWeekDayViews();
            mTimeAllRadioButton.setChecked(true);
        }
    }

    public void setFilterOKClickListener(OnWishFilterOKClickListener onOkClickListener) {
        mFilterOKClickListener = onOkClickListener;
    }

    public void show() {
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // A non-null background lets the focusable popup react to outside touches and the back key
        // on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.RightInOut);
        // Gravity 0 anchors at the top-left, and y = mStatusHeight places the panel directly under
        // the status bar.
        mPopupWindow.showAtLocation(mLocationView, 0, 0, mStatusHeight);
        // The scroll reset waits 100 ms so it runs after the popup has laid out; runOnUiThread
        // keeps it on the UI thread, so a reopened panel starts at its top.
        new Handler().postDelayed(new Runnable() {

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

    /**
     * Maps the checked radio id to 1 for male and 2 for female; "all" and the no-selection case
     * both give -1.
     */
    private int getSelectedSex() {
        int sex = -1;
        switch (mRadioGroup.getCheckedRadioButtonId()) {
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

    private void resetWeekDayViews() {
        wdv7.setSelect(false);
        wdv1.setSelect(false);
        wdv2.setSelect(false);
        wdv3.setSelect(false);
        wdv4.setSelect(false);
        wdv5.setSelect(false);
        wdv6.setSelect(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.setSelectedPosition(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the transition to checked resets the days; when a weekday click unchecks this
        // button, that click sets mWeekStr itself.
        if (isChecked) {
            resetWeekDayViews();
            mWeekStr = "1,2,3,4,5,6,7";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (mFilterOKClickListener != null) {
                    // -1 becomes an empty string, so the listener receives "" rather than "-1" for
                    // "all".
                    String sexStr = (getSelectedSex() == -1 ? "" : String.valueOf(getSelectedSex()));
                    int sportType = mAdapter.getSelectedSportType();
                    String sportTypeStr = (sportType == -1 ? "" : String.valueOf(sportType));
                    mFilterOKClickListener.onFilter(sexStr, sportTypeStr, mWeekStr);
                }
                // The popup closes even when no listener is registered, so the selections are then
                // simply discarded.
                mPopupWindow.dismiss();
                break;
            case R.id.tv_cancel:
                mPopupWindow.dismiss();
                break;
            case R.id.layout_time:
                mTimeCheckBox.setChecked(!mTimeCheckBox.isChecked());
                // The checkbox and the week section are flipped independently, so they stay in
                // step only if the layout starts them in matching states.
                mLayoutWeek.setVisibility(mLayoutWeek.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.wdv_7:
                // Every weekday click keeps a single-day selection: it clears all days, unchecks
                // all-days, marks the tapped day and stores its number.
                resetWeekDayViews();
                mTimeAllRadioButton.setChecked(false);
                wdv7.setSelect(true);
                mWeekStr = "7";
                break;
            case R.id.wdv_1:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv1.setSelect(true);
                mWeekStr = "1";
                break;
            case R.id.wdv_2:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv2.setSelect(true);
                mWeekStr = "2";
                break;
            case R.id.wdv_3:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv3.setSelect(true);
                mWeekStr = "3";
                break;
            case R.id.wdv_4:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv4.setSelect(true);
                mWeekStr = "4";
                break;
            case R.id.wdv_5:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv5.setSelect(true);
                mWeekStr = "5";
                break;
            case R.id.wdv_6:
                mTimeAllRadioButton.setChecked(false);
                resetWeekDayViews();
                wdv6.setSelect(true);
                mWeekStr = "6";
                break;
            default:
                break;
        }
    }

}
