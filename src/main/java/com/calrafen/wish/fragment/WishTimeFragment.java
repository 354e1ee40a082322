/*
 * Hosts the day-and-sport step of adding a wish inside AddWishActivity, which getActivity() is
 * cast to, so it must only be attached there. Eight day buttons toggle entries in selectedWeeks,
 * where index 0 means every day and 1 to 7 mean single days. Each toggle redraws the icons and
 * pushes a day string to the activity. The sport label opens SelectSportDialog, whose onSelected
 * callback sends the chosen name and id to the activity and updates the label; the place label
 * switches the activity to tab 1.
 */
package com.calrafen.wish.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.wish.activity.AddWishActivity;
import com.calrafen.tools.HttpUtil;
import com.calrafen.view.SelectSportDialog;

public class WishTimeFragment extends Fragment implements View.OnClickListener, SelectSportDialog.OnSelectListener {

    private View rootView;
    private TextView sportTxt;
    private ImageView weekImg0, weekImg1, weekImg2, weekImg3, weekImg4, weekImg5, weekImg6, weekImg7;

    /**
     * Index 0 and indices 1 to 7 are mutually exclusive: updateWeekViews clears one side whenever
     * the other is switched on.
     */
    private boolean[] selectedWeeks = new boolean[8];//每天:0;单日:1-7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from fragment_wish_time are
        // not applied from a container.
        rootView = inflater.inflate(R.layout.fragment_wish_time, null);

        // Starts with every day marked; only the array is set here, and no icon is changed.
        selectedWeeks[0] = true;
        weekImg1 = (ImageView) rootView.findViewById(R.id.wish_week_1_btn);
        weekImg1.setOnClickListener(this);
        weekImg2 = (ImageView) rootView.findViewById(R.id.wish_week_2_btn);
        weekImg2.setOnClickListener(this);
        weekImg3 = (ImageView) rootView.findViewById(R.id.wish_week_3_btn);
        weekImg3.setOnClickListener(this);
        weekImg4 = (ImageView) rootView.findViewById(R.id.wish_week_4_btn);
        weekImg4.setOnClickListener(this);
        weekImg5 = (ImageView) rootView.findViewById(R.id.wish_week_5_btn);
        weekImg5.setOnClickListener(this);
        weekImg6 = (ImageView) rootView.findViewById(R.id.wish_week_6_btn);
        weekImg6.setOnClickListener(this);
        weekImg7 = (ImageView) rootView.findViewById(R.id.wish_week_7_btn);
        weekImg7.setOnClickListener(this);
        weekImg0 = (ImageView) rootView.findViewById(R.id.wish_week_0_btn);
        weekImg0.setOnClickListener(this);

        sportTxt = (TextView) rootView.findViewById(R.id.wish_sport_type_txt);
        // The account's liked-sport value decides the label: "101" shows a prompt to choose, and
        // any other value is turned into a display name by HttpUtil.getProperties.
        // BaseApplication.sAccount must be set before this view is built.
        String mylike = BaseApplication.sAccount.getLike();
        if ("101".equals(mylike)) {
            sportTxt.setText("选运动");
        } else {
            sportTxt.setText(HttpUtil.getInstance().getProperties(getActivity(), mylike));
        }
        sportTxt.setOnClickListener(this);
        rootView.findViewById(R.id.wish_place_txt).setOnClickListener(this);

        ImageView arrow = (ImageView) rootView.findViewById(R.id.wish_arrow_img);
        // The arrow's drawable must be an AnimationDrawable for this cast; the animation is
        // started once per view creation.
        AnimationDrawable anim = (AnimationDrawable) arrow.getDrawable();
        anim.start();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wish_week_6_btn:
                updateWeekViews(6);
                break;
            case R.id.wish_week_7_btn:
                updateWeekViews(7);
                break;
            case R.id.wish_week_1_btn:
                updateWeekViews(1);
                break;
            case R.id.wish_week_2_btn:
                updateWeekViews(2);
                break;
            case R.id.wish_week_3_btn:
                updateWeekViews(3);
                break;
            case R.id.wish_week_4_btn:
                updateWeekViews(4);
                break;
            case R.id.wish_week_5_btn:
                updateWeekViews(5);
                break;
            case R.id.wish_week_0_btn:
                updateWeekViews(0);
                break;
            case R.id.wish_sport_type_txt:
                // Logs a UMeng analytics event before the dialog opens. initType receives the
                // label text as shown, which may be the prompt text rather than a sport name.
                MobclickAgent.onEvent(BaseApplication.getAppContext(), "wish_first_click_sport");
                SelectSportDialog selectSportDialog = new SelectSportDialog(getActivity(), this);
                selectSportDialog.initType(sportTxt.getText().toString());
                selectSportDialog.show();
                break;
            case R.id.wish_place_txt:
                ((AddWishActivity) getActivity()).setCurrentTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the label text; the sport id is kept by the activity.
     */
    private void updateSportName(String name) {
        sportTxt.setText(name);
    }

    /**
     * Flips the tapped day, redraws icons, then rebuilds the whole day string from the array.
     * Turning index 0 on clears and un-highlights 1 to 7, and turning any of 1 to 7 on clears 0.
     * Turning a day off changes only that day, so the array can end up all false.
     */
    private void updateWeekViews(int index) {
        boolean selected = selectedWeeks[index];
        selectedWeeks[index] = !selected;
        // Reads the value after the flip, so this branch handles a day being switched on.
        if (selectedWeeks[index]) {
            switch (index) {
                case 0:
                    weekImg0.setImageResource(R.drawable.week_0_pressed);
                    weekImg1.setImageResource(R.drawable.week_1);
                    selectedWeeks[1] = false;
                    weekImg2.setImageResource(R.drawable.week_2);
                    selectedWeeks[2] = false;
                    weekImg3.setImageResource(R.drawable.week_3);
                    selectedWeeks[3] = false;
                    weekImg4.setImageResource(R.drawable.week_4);
                    selectedWeeks[4] = false;
                    weekImg5.setImageResource(R.drawable.week_5);
                    selectedWeeks[5] = false;
                    weekImg6.setImageResource(R.drawable.week_6);
                    selectedWeeks[6] = false;
                    weekImg7.setImageResource(R.drawable.week_7);
                    selectedWeeks[7] = false;
                    break;
                case 1:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg1.setImageResource(R.drawable.week_1_pressed);
                    break;
                case 2:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg2.setImageResource(R.drawable.week_2_pressed);
                    break;
                case 3:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg3.setImageResource(R.drawable.week_3_pressed);
                    break;
                case 4:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg4.setImageResource(R.drawable.week_4_pressed);
                    break;
                case 5:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg5.setImageResource(R.drawable.week_5_pressed);
                    break;
                case 6:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg6.setImageResource(R.drawable.week_6_pressed);
                    break;
                case 7:
                    weekImg0.setImageResource(R.drawable.week_0);
                    selectedWeeks[0] = false;
                    weekImg7.setImageResource(R.drawable.week_7_pressed);
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    weekImg0.setImageResource(R.drawable.week_0);
                    break;
                case 1:
                    weekImg1.setImageResource(R.drawable.week_1);
                    break;
                case 2:
                    weekImg2.setImageResource(R.drawable.week_2);
                    break;
                case 3:
                    weekImg3.setImageResource(R.drawable.week_3);
                    break;
                case 4:
                    weekImg4.setImageResource(R.drawable.week_4);
                    break;
                case 5:
                    weekImg5.setImageResource(R.drawable.week_5);
                    break;
                case 6:
                    weekImg6.setImageResource(R.drawable.week_6);
                    break;
                case 7:
                    weekImg7.setImageResource(R.drawable.week_7);
                    break;
                default:
                    break;
            }
        }

        // The string is built from the array, not from the tap. It is "-1" when index 0 is set,
        // because index 0 is checked first and the loop stops there; otherwise it is the ascending
        // days joined by commas. For example, from the initial state, tapping 3 then 5 yields "3"
        // and then "3,5", tapping 0 afterwards yields "-1", and with nothing selected the result
        // is empty.
        StringBuilder weekBuilder = new StringBuilder();

        for (int i = 0; i < selectedWeeks.length; i++) {
            boolean isSelected = selectedWeeks[i];
            if (isSelected) {
                if (i == 0) {
                    weekBuilder.append("-1");
                    break;
                } else {
                    if (weekBuilder.length() == 0) {
                        weekBuilder.append(i);
                    } else {
                        weekBuilder.append(",").append(i);
                    }
                }
            }
        }
        ((AddWishActivity) getActivity()).setSelectedWeeks(weekBuilder.toString());
    }

    /**
     * Called by SelectSportDialog with the chosen sport. The activity is told before the label is
     * updated, and the label shows the name while the id goes only to the activity.
     */
    @Override
    public void onSelected(String name, String id) {
        ((AddWishActivity) getActivity()).updateSelectedSport(name, id);
        updateSportName(name);
    }
}
