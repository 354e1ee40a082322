/*
 * Displays a list footer that shows either a hint text or a frame-animated progress image, and can
 * collapse to zero height. setState switches between the normal, ready and loading states and
 * ignores repeated calls for the current state. normal() and loading() change visibility directly
 * without touching mState. hide and show change the inner layout's height and record the result in
 * isHide.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.R;

public class WishFooterView extends LinearLayout {
    /**
     * Duration, in milliseconds, of the two rotate animations built in initView.
     */
    private final int ROTATE_ANIM_DURATION = 180;

    public final static int STATE_NORMAL = 0;

    public final static int STATE_READY = 1;

    public final static int STATE_LOADING = 2;

    private Context mContext;

    private View mLayout;

    private ImageView mProgressBar;

    private TextView mHintView;

    private Animation mRotateUpAnim;

    private Animation mRotateDownAnim;

    /**
     * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) returns early and leaves the hint
     * text as the layout defines it.
     */
    private int mState = STATE_NORMAL;

    private boolean isHide;

    public WishFooterView(Context context) {
        super(context);
        initView(context);
    }

    public WishFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Any state other than loading shows the hint and stops the progress animation; an unknown
     * value also keeps the current hint text but is still stored.
     */
    public void setState(int state) {
        if (state == mState) {
            return;
        }

        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.INVISIBLE);
            // The progress image's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable proAnim = (AnimationDrawable) mProgressBar.getBackground();
            proAnim.start();
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            AnimationDrawable proAnim = (AnimationDrawable) mProgressBar.getBackground();
            proAnim.stop();
        }

        switch (state) {
            case STATE_NORMAL:
                mHintView.setText(R.string.xlistview_footer_hint_normal);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    mHintView.setText(R.string.xlistview_footer_hint_ready);
                }
                break;
            case STATE_LOADING:
                break;
        }

        mState = state;
    }

    public boolean isLoading() {
        return mState == STATE_LOADING;
    }

    /**
     * Negative heights are ignored, while 0 is accepted and removes the bottom margin.
     */
    public void setBottomMargin(int height) {
        if (height < 0)
            return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        lp.bottomMargin = height;
        mLayout.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * normal status
     */
    public void normal() {
        // Unlike setState, this uses GONE so the progress image takes no space; it neither updates
        // mState nor stops the animation.
        mHintView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * loading status
     */
    public void loading() {
        mHintView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        AnimationDrawable proAnim = (AnimationDrawable) mProgressBar.getBackground();
        proAnim.start();
    }

    /**
     * hide footer
     */
    public void hide() {
        // A zero height keeps the footer in its parent but takes no space on screen; show restores
        // wrap_content.
        isHide = true;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        lp.height = 0;
        mLayout.setLayoutParams(lp);
    }

    /**
     * show footer
     */
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mLayout.setLayoutParams(lp);
        isHide = false;
    }

    public boolean isHide() {
        return isHide;
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated without a parent, so after addView it gets explicit layout params; these are
        // LinearLayout.LayoutParams, which the margin and height methods rely on when they cast.
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.ui_wish_footer, null);
        addView(mLayout);
        mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = (ImageView) mLayout.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) mLayout.findViewById(R.id.xlistview_footer_hint_textview);

        // Both rotations turn around the view's centre by 180 degrees, and setFillAfter keeps the
        // final angle once they end.
        mRotateUpAnim = new RotateAnimation(0.0f, 180.0f , Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(180.0f , 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

}
