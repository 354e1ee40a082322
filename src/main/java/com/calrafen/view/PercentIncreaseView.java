/*
 * Shows a full-screen, transparent overlay window announcing a percent gain for a name. The texts
 * are set before the window is added. After a short delay an image fades in while the container
 * slides up under it, then the main layout fades out and the window is removed. show() creates
 * mWindowManager and mView, which the delayed runnable, hidePercentIncreaseView and removeSelf
 * share, and mIsAdded records whether the window is still attached.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;

public class PercentIncreaseView {
    private Context mContext;

    private WindowManager mWindowManager;

    private boolean mIsAdded;

    private String mName;

    private int mPercent;

    private View mView;

    /**
     * Shared by all instances. It runs posted work on the looper of the thread that first
     * initialises the class.
     */
    private static Handler mHandler = new Handler();

    public PercentIncreaseView(Context context, String name, int percent) {
        this.mContext = context;
        this.mName = name;
        this.mPercent = percent;
    }

    public void show() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN; // 此flags使 窗口 在布局时忽略 屏幕边沿
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        mView = LayoutInflater.from(mContext).inflate(R.layout.percent_increase_view, null);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mView.setBackgroundDrawable(dw);

        final TextView tvName = (TextView) mView.findViewById(R.id.tv_name);
        tvName.setText(mName);

        TextView tvPercent = (TextView) mView.findViewById(R.id.tv_percent);
        // The increase_percent string resource is formatted with mPercent as its argument.
        tvPercent.setText(mContext.getString(R.string.increase_percent, mPercent));

        mWindowManager.addView(mView, lp);
        mIsAdded = true;

        // Waits 100 ms so the window has been laid out and the container and image report real
        // sizes and positions instead of 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View layoutContainer = (View) mView.findViewById(R.id.layout_container);

                final ImageView iv = (ImageView) mView.findViewById(R.id.iv);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(700);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        iv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                iv.startAnimation(alphaAnimation);

                int percentHeight = layoutContainer.getHeight();
                int x = 0;
                // Example: container top 800, height 200 and image bottom 500 give y = (800 - 500)
                // * -1 = -300. The container moves from 200 px below its layout position to 300 px
                // above it, ending with its top level with the image's bottom.
                int y = (layoutContainer.getTop() - iv.getBottom()) * -1;
                TranslateAnimation translateAnimation = new TranslateAnimation(x, x, percentHeight, y);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(800);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        layoutContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fade-out starts only when the 800 ms slide ends; the 700 ms image
                        // fade has finished by then.
                        hidePercentIncreaseView(mWindowManager, mView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                layoutContainer.startAnimation(translateAnimation);
            }
        }, 100);
    }

    /**
     * Fades layout_main from opaque to invisible over 1000 ms, then removes the whole window,
     * about 1.9 s after show().
     */
    private void hidePercentIncreaseView(final WindowManager wm, final View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                wm.removeView(v);
                // Clearing the flag here makes a later removeSelf call do nothing.
                mIsAdded = false;
            }
        });
        View layoutMain = (View) v.findViewById(R.id.layout_main);
        layoutMain.startAnimation(alphaAnimation);
    }

    /**
     * Removes the window if it is still attached. The null checks cover a call made before show().
     */
    public void removeSelf() {
        if (mIsAdded && mWindowManager != null && mView != null) {
            mWindowManager.removeView(mView);
            mIsAdded = false;
        }
    }
}
