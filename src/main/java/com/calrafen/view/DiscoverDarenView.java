/*
 * Displays one user card with a head image, a rank flag, a score text and a coach badge, all from
 * a layout inflated into this view. setUser fills the card from a User and the card's list
 * position, which picks the flag. updateImageLayout resizes the head image to a square.
 */
package com.calrafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.main.entity.User;
import com.calrafen.tools.CommonUtil;
import com.calrafen.tools.SysApplication;

public class DiscoverDarenView extends LinearLayout {
    
    private ImageView mIvHead;
    private ImageView mIvPercent;
    private TextView mTvPercent;
    private ImageView mIvJiaolian;
    private int mPosition;
    private User mUser;

    public DiscoverDarenView(Context context) {
        super(context);
        initView(context);
    }

    public DiscoverDarenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DiscoverDarenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public void updateImageLayout(int headImageWidth) {
        // The cast requires the head image's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) mIvHead.getLayoutParams();
        headParams.width = headImageWidth;
        headParams.height = headImageWidth;
        mIvHead.setLayoutParams(headParams);
    }
    
    public void setUser(User user, int position) {
        mUser = user;
        // Stored before getFlagImageResId runs, because that method reads it.
        mPosition = position;
        mTvPercent.setText(getResources().getString(R.string.score, user.getPercent()));
        mIvPercent.setImageResource(getFlagImageResId());
        SysApplication.getInstance().loadImage(CommonUtil.url(user.getLogo()), mIvHead, 0);
        // The badge shows only when the job equals this exact string, and a null job hides it. A
        // clevel above 0 picks the first icon, and 0 or below picks the other.
        if ("体育教练".equals(user.getJob())) {
        	int ressid =user.clevel>0 ? R.drawable.jiaolianicon38_03:R.drawable.jiaolianicon_s;
        	mIvJiaolian.setImageResource(ressid); 
        	mIvJiaolian.setVisibility(View.VISIBLE);
        } else {
        	mIvJiaolian.setVisibility(View.GONE);
        }
    }
    
    public User getUser() {
        return mUser;
    }
    
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.daren_view, this, true);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mIvPercent = (ImageView) findViewById(R.id.iv_percent);
        mTvPercent = (TextView) findViewById(R.id.tv_percent);
        mIvJiaolian = (ImageView) findViewById(R.id.iv_jiaolian);
    }

    private int getFlagImageResId() {
        int resId = R.drawable.faxian2_33;
        // Positions 0, 1 and 2 each get their own flag; any other position, negative ones
        // included, keeps the default set above.
        switch(mPosition) {
        case 0:
            resId = R.drawable.faxian8_03;
            break;
        case 1:
            resId = R.drawable.faxian8_05;
            break;
        case 2:
            resId = R.drawable.faxian8_07;
            break;
        default:
            break;
        }
        return resId;
    }
}
