/*
 * Wraps an inflated vote row, made of a title, an optional answer image and an animated progress
 * bar, inside a FrameLayout, and forwards each setter to the matching child.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.R;

/**
 * a normal view to show text,imageView(answer) and progressBar
 */
public class VoteProgressView extends FrameLayout {
	private TextView mTvTitle;
	private ImageView mIvAnswer;
	private AnimProgressView mAnimProgress;

	public VoteProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoteProgressView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflating with a null root drops the layout's root parameters; addView then gives the
		// child the FrameLayout defaults of match_parent in both directions.
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.view_vote_progress, null);
		mTvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		mIvAnswer = (ImageView) rootView.findViewById(R.id.iv_answer);
		mAnimProgress = (AnimProgressView) rootView
				.findViewById(R.id.progressView);
		this.addView(rootView);
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setAnswerImage(int resId) {
		// The answer image becomes visible only here, and nothing in this class hides it again.
		mIvAnswer.setImageResource(resId);
		mIvAnswer.setVisibility(View.VISIBLE);
	}

	public void setProgressDrawable(Drawable drawable) {
		mAnimProgress.setProgressDrawable(drawable);
	}

	public void setProgressBarSize(int width, int height) {
		mAnimProgress.setProgressBarSize(width, height);
	}

	public void setTextSizeAndColor(int textSize, int textColor) {
		mAnimProgress.setTextSizeAndColor(textSize, textColor);
	}

	public void setMaxProgress(float progress) {
		mAnimProgress.setMaxProgress(progress);
	}
}
