/*
 * Shows a full-screen, transparent overlay window for a new level. It fills in the level text and
 * bounces the cup image. After a short delay it flies three star images toward the cup, slides a
 * tip panel up, and then removes the window. show() must run first, because it creates
 * mWindowManager and mView, which the delayed runnable, the animation listeners and removeSelf all
 * share. The mIsAdded flag records whether the window is attached, so whichever of the automatic
 * removal or removeSelf runs second does nothing.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;

public class LevelIncreaseView {

    private Context mContext;

    private WindowManager mWindowManager;

    /**
     * True from addView until one of the two removal paths detaches the view. removeView throws
     * for a view that is not attached, so both paths test this flag first.
     */
    private boolean mIsAdded;

    private int mLevel;

    private View mView;

    /**
     * Static, so every instance posts to one handler. new Handler() binds to the looper of the
     * thread that initialises the class, and the posted runnables run on that thread.
     */
    private static Handler mHandler = new Handler();

    public LevelIncreaseView(Context context, int level) {
        this.mContext = context;
        this.mLevel = level;
    }

    public void show() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN; // 此flags使 窗口 在布局时忽略 屏幕边沿
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        mView = LayoutInflater.from(mContext).inflate(R.layout.level_increase_view, null);
        // Fully transparent ARGB colour, so only the cup, stars and tip are drawn over whatever
        // lies beneath.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mView.setBackgroundDrawable(dw);
        // The view is attached before its children are looked up, so the delayed runnable below
        // sees the layout pass this triggers.
        mWindowManager.addView(mView, lp);
        mIsAdded = true;
        TextView tvLevel = (TextView) mView.findViewById(R.id.tv_level);
        tvLevel.setText(mContext.getString(R.string.level_lv, mLevel));
        final ImageView ivCup = (ImageView) mView.findViewById(R.id.iv_cup);
        // The cup animation starts at once; the stars and the tip begin only 100 ms later.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.level_scale_bounce);
        ivCup.startAnimation(animation);
        final ImageView ivStarLeft = (ImageView) mView.findViewById(R.id.iv_starLeft);
        final ImageView ivStarCenter = (ImageView) mView.findViewById(R.id.iv_starCenter);
        final ImageView ivStarRight = (ImageView) mView.findViewById(R.id.iv_starRight);
        final View layoutTip = (View) mView.findViewById(R.id.layout_tip);
        final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Delayed 100 ms so the window has been laid out. Before the first layout pass, getWidth,
        // getLeft and getBottom all return 0, and every point below would collapse toward the
        // origin.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int ivStartHalfWidth = ivStarCenter.getWidth() / 2;
                int left = ivCup.getLeft();
                int right = ivCup.getRight();
                int bottom = ivCup.getBottom();
                int screenWidth = mDisplayMetrics.widthPixels;
                int centerX = screenWidth / 2;
                // The points are TranslateAnimation deltas from each star's own layout position.
                // Example: a cup at left 200, right 520, bottom 600, a 60 px star (half 30) and a
                // 720 px screen give left (0,800)->(170,590), right (720,800)->(490,590) and
                // centre (360,screen height)->(330,625).
                Point leftStart = new Point(0, bottom + left);
                Point leftEnd = new Point(left - ivStartHalfWidth, bottom - 10);
                Point centerStart = new Point(centerX, mDisplayMetrics.heightPixels);
                Point centerEnd = new Point(centerX - ivStartHalfWidth, bottom + 25);
                Point rightStart = new Point(screenWidth, bottom + screenWidth - right);
                Point rightEnd = new Point(right - ivStartHalfWidth, bottom - 10);
                //中间上升的星星
                TranslateAnimation translateAnimation = new TranslateAnimation(centerStart.x, centerEnd.x, centerStart.y, centerEnd.y);
                // Fill-after keeps the star at its end offset instead of snapping back when the
                // 650 ms run finishes.
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(650);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ivStarCenter.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only the centre star's end drives the rest of the sequence; the side
                        // stars run for 600 ms, so they have ended by then.
                        showLayoutTip(mWindowManager, mView, layoutTip, ivCup);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                ivStarCenter.startAnimation(translateAnimation);

                //左侧星星动画
                addImageViewStar(ivStarLeft, leftStart, leftEnd);

                //右侧星星动画
                addImageViewStar(ivStarRight, rightStart, rightEnd);
            }
        }, 100);
    }

    /**
     * Plays one side star's 600 ms flight between the two offsets. The star becomes visible when
     * the animation starts and is held at the end point afterwards.
     */
    private void addImageViewStar(final ImageView ivStar, Point pointStart, Point pointEnd) {
        TranslateAnimation translateAnimation = new TranslateAnimation(pointStart.x, pointEnd.x, pointStart.y, pointEnd.y);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(600);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivStar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivStar.startAnimation(translateAnimation);
    }

    private void showLayoutTip(final WindowManager wm, final View v, final View layoutTip, final ImageView ivCup) {
        // Slides the tip vertically, with x fixed at 0, from the window's bottom plus its own
        // bottom up to 50 px below the cup's bottom.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, v.getBottom() + layoutTip.getBottom(), ivCup.getBottom() + 50);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window stays 800 ms after the tip arrives, unless removeSelf already removed
                // it. Counted from show(), that is about 100 + 650 + 1000 + 800 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAdded) {
                            wm.removeView(v);
                            mIsAdded = false;
                        }
                    }
                }, 800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutTip.startAnimation(translateAnimation);
    }

    /**
     * Lets the caller dismiss the overlay early. The null checks cover a call made before show().
     */
    public void removeSelf() {
        if (mIsAdded && mWindowManager != null && mView != null) {
            mWindowManager.removeView(mView);
            mIsAdded = false;
        }
    }
}
