/*
 * A LinearLayout that adds a pull-to-refresh header as its first child, hidden above the top by a
 * negative top margin, and expects the scrollable content (a ListView or ScrollView) as its second
 * child. onInterceptTouchEvent takes over a downward drag only when the content is at its top.
 * onTouchEvent then moves the header's margin by 30% of each finger step, and on release it either
 * refreshes (margin above 0) or scrolls back. A Scroller animates the margin through
 * computeScroll, and touch pulling works only after finishRefresh has run once.
 */
package com.calrafen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.calrafen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullRereshScrollView extends LinearLayout {

    private static final String TAG = "PullRereshScrollView";
    private Context mContext; // 上下文
    private Scroller mScroller; // 滑动控制器
    private RefreshListener mRefreshListener; // 刷新监听器
    private int mLastY; // 最后Y坐标

    private View mRefreshView; // 刷新头
    /**
     * The header is 80 px tall and rests at margin -80, just off the top; computeScroll never lets
     * the margin go below this value.
     */
    private int refreshTargetTop = -80; // 刷新头的坐标

    private boolean mIsDragging = false; // 是否在拖动上下拉
    private boolean mIsRefreshEnabled = true;

    /**
     * Set in refresh and cleared in finishRefresh, so onRefresh is not fired again while a refresh
     * is running.
     */
    private boolean mIsRefreshing = false; // 是否更新数据
    private ImageView mRefreshIndicatorView;
    private TextView mDownTextView;

    private String mReleaseTextString, mDownTextString;
    private Long mRefreshTime = null;
    private TextView mTimeTextView;
    private ImageView mAnimImageView; // 进度图片

    /**
     * While true, onTouchEvent ignores drags; only finishRefresh clears it, so the first load has
     * to be started by calling refresh or finishRefresh directly.
     */
    private boolean mIsFirstRefresh = true;

    public PullRereshScrollView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    public PullRereshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mScroller = new Scroller(mContext);
        // 给View加上头部刷新View
        mRefreshView = LayoutInflater.from(mContext).inflate(R.layout.pull_refresh_scrollview_header, null);
        mRefreshIndicatorView = (ImageView) mRefreshView.findViewById(R.id.indicator);
        mAnimImageView = (ImageView) mRefreshView.findViewById(R.id.progress);
        mDownTextView = (TextView) mRefreshView.findViewById(R.id.refresh_hint);
        mTimeTextView = (TextView) mRefreshView.findViewById(R.id.refresh_time);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;

        // Added at index 0, so the content view added afterwards is child 1, the child canScroll
        // inspects.
        addView(mRefreshView, lp);

        mDownTextString = mContext.getResources().getString(R.string.xlistview_header_hint_refresh_nomal);
        mReleaseTextString = mContext.getResources().getString(R.string.xlistview_header_hint_refresh_ready);
    }

    public boolean isFirstRefresh(){
        return mIsFirstRefresh;
    }

    public void onRefreshFailed(){
        finishRefresh();
        // The header is hidden after a failure; the next touch in onTouchEvent makes it visible
        // again.
        mRefreshView.setVisibility(View.GONE);
    }

    // 滑动上下拉
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The method returns true in all cases, so this view consumes every touch sequence that
        // reaches it, even while pulling is disabled.
        if(!mIsFirstRefresh && mIsRefreshEnabled) {
            mRefreshView.setVisibility(View.VISIBLE);
            // Raw screen Y is used so the deltas are not shifted as the header moves this view's
            // content.
            final int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "ACTION_UP");
                    fling();
                    break;

                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "ACTION_MOVE");
                    int deltaY = y - mLastY;
                    // A move is applied when the finger went down 0 to 5 px since the last event,
                    // or when not marked as dragging; upward steps reach doMovement but leave the
                    // margin unchanged.
                    if ((deltaY < 6 && deltaY > -1) || !mIsDragging) {
                        doMovement(deltaY);
                    }
                    mLastY = y;
                    break;

                default:
                    break;
            }
        }
        return true;
    }

    // 刷新处理
    private void fling() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        Log.i(TAG, "fling()" + lp.topMargin);
        // A margin of 0 shows the whole header, so a refresh needs the header pulled past fully
        // visible.
        if (lp.topMargin > 0) {// 拉到了可以刷新的状态
            refresh();
        } else {
            returnInitState();
        }
    }

    private void returnInitState() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int topMargin = lp.topMargin;

        // The last argument of startScroll is a distance, so the animation heads to topMargin -
        // 80; from -30 it heads for -110, but computeScroll holds the header at -80.
        mScroller.startScroll(0, topMargin, 0, refreshTargetTop);
        invalidate();
    }

    // 处理刷新
    public void refresh() {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int topMargin = lp.topMargin;
        mRefreshIndicatorView.setVisibility(View.GONE);
        // 开始播放动画
        mAnimImageView.setVisibility(View.VISIBLE);

        AnimationDrawable spinner = (AnimationDrawable) mAnimImageView.getBackground();
        spinner.start();
        mTimeTextView.setText(getTime());
        mDownTextView.setText(getResources().getString(R.string.xlistview_header_hint_refresh_loading));
        // Scrolls from the current margin to 0, so the header stays fully shown while loading.
        mScroller.startScroll(0, topMargin, 0, 0 - topMargin);
        invalidate();
        // onRefresh fires once until finishRefresh resets the flag; repeat calls still restart the
        // spinner and the scroll.
        if (mRefreshListener != null && !mIsRefreshing) {
            mRefreshListener.onRefresh(this);
            mIsRefreshing = true;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int currY = mScroller.getCurrY();

            LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
            // The clamp keeps the header from rising above its hidden position when a scroll aims
            // past it.
            lp.topMargin = Math.max(currY, refreshTargetTop);
            mRefreshView.setLayoutParams(lp);
            mRefreshView.invalidate();
            // Invalidating causes another computeScroll pass, and this repeats until the Scroller
            // finishes.
            invalidate();
        }
    }

    private void doMovement(int moveY) {
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        if (moveY > 0) {
            // Only downward steps move the header, damped to 30% and cut to int by the compound
            // assignment; from 10, a 5 px step gives (int)(10 + 1.5) = 11.
            lp.topMargin += (moveY * 0.3f);
            mRefreshView.setLayoutParams(lp);
            mRefreshView.invalidate();
            invalidate();
        }

        mTimeTextView.setVisibility(View.VISIBLE);
        if (null != mRefreshTime) {
            setRefreshTime(mRefreshTime);
        }
        mDownTextView.setVisibility(View.VISIBLE);
        mRefreshIndicatorView.setVisibility(View.VISIBLE);
        AnimationDrawable spinner = (AnimationDrawable) mAnimImageView.getBackground();
        spinner.stop();

        // Uses the same threshold as fling, so the hint text matches what releasing will do.
        if (lp.topMargin > 0) {// 拉到了可以刷新的状态
            mDownTextView.setText(R.string.xlistview_header_hint_refresh_ready);
            mRefreshIndicatorView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        } else {
            mDownTextView.setText(R.string.xlistview_header_hint_refresh_nomal);
            mRefreshIndicatorView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        }
    }

    // 设置是否可以刷新
    public void setRefreshEnabled(boolean enabled) {
        mIsRefreshEnabled = enabled;
    }

    // 设置刷新监听
    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    private void setRefreshTime(Long lastRefreshtime) {
    }

    private void setRefreshText(String string) {

    }

    public void finishRefresh(){
        mIsFirstRefresh = false;
        LayoutParams lp = (LayoutParams) mRefreshView.getLayoutParams();
        int top = lp.topMargin;
        mAnimImageView.setVisibility(GONE);
        mTimeTextView.setVisibility(VISIBLE);
        // Moves the header up 80 px from its current margin; from 0, where refresh leaves it, it
        // ends at -80, hidden.
        mScroller.startScroll(0, top, 0, refreshTargetTop);
        mRefreshListener.onRefreshFinish();
        invalidate();
        // Cleared last, so a refresh started from the listener's onRefreshFinish call is still
        // blocked from firing onRefresh.
        mIsRefreshing = false;
    }

    // 刷新监听
    public interface RefreshListener {
        // 刷新时
        public void onRefresh(PullRereshScrollView view);

        // 刷新完成
        public void onRefreshFinish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        int y = (int) ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastY;
                mLastY = y;
                // Only a downward step larger than 6 px, with the content at its top, is taken
                // from the child; smaller or upward moves go to the child.
                if (deltaY > 6 && mIsRefreshEnabled) {
                    boolean bCan = canScroll();
                    if (bCan) {
                        return true;
                    }
                }
                break;

            default:
                break;
        }

        return false;
    }

    private boolean canScroll() {// 内容达到最顶端时
        boolean bCanRefresh = false;

        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                // Reads the first visible row; an empty ListView counts as at the top.
                int top = ((ListView) childView).getChildCount() == 0 ? ((ListView) childView).getListPaddingTop() : ((ListView) childView).getChildAt(0).getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                // Counts as at the top when the first row is within 3 px of the list's top padding
                // and position 0 is the first visible row.
                if ((Math.abs(top - pad) < 3)
                        && ((ListView) childView).getFirstVisiblePosition() == 0) {
                    bCanRefresh = true;
                }
            } else if (childView instanceof ScrollView) {
                // Any other kind of child never allows a pull to start.
                if (((ScrollView) childView).getScrollY() == 0) {
                    bCanRefresh = true;
                }
            }
        }
        return bCanRefresh;
    }
    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // Month-day and 24-hour time, set in the header's time text on each refresh.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
