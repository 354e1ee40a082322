/*
 * Shows one full-screen image and closes its activity when the view is tapped. loadImage must be
 * called before onCreateView, because onCreateView reads imageUrl to pick a path. For a GIF URL it
 * looks for a cached file under a storage directory; a hit is decoded into a GifDrawable at once,
 * a miss starts a DownFileTask whose onTaskFinished callback decodes the saved file. Other URLs go
 * to the shared image loader, whose ImageLoadingListener callbacks here only hide or show the
 * progress bar. The decoded drawable is kept in a field so onDestroy can recycle it.
 */
package com.calrafen.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.common.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.BaseApplication;
import com.calrafen.R;
import com.calrafen.tools.BitmapUtil;
import com.calrafen.tools.StorageUtil;
import com.calrafen.tools.SysApplication;
import com.calrafen.tools.Util;
import com.calrafen.tools.task.DownFileTask;
import com.calrafen.tools.task.ITaskFinishListener;
import com.calrafen.tools.task.TaskResult;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifFragment extends Fragment implements ImageLoadingListener,ITaskFinishListener {
	
	private String imageUrl;
	private GifImageView imageView;
	private ProgressBar progressBar;
	private String gifFileName;
	private GifDrawable mGifDrawable;
	
	/**
	 * Only stores the URL; nothing loads until onCreateView runs, so calling this later has no
	 * effect on a view already built.
	 */
	public void loadImage(String url){
		imageUrl = url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_gif, null);
		imageView = (GifImageView) view.findViewById(R.id.image_item_img);
		// A tap anywhere on the root view closes the hosting activity.
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
			
		});
		progressBar = (ProgressBar) view.findViewById(R.id.image_item_progressbar);
		if(Util.isGifImage(imageUrl)){
			// 如果是gif图片
			String filePath = StorageUtil.getDirByType(6);
			// The cache name comes from the URL, so the same GIF URL maps to the same file and is
			// downloaded only once while that file exists.
			gifFileName = filePath + "/" + BitmapUtil.getTempGifName(imageUrl);
			File gifFile = new File(gifFileName);
			if(gifFile.exists()){
				// 如果本地有该图片，直接显示
				try {
					mGifDrawable = new GifDrawable(gifFileName);
					imageView.setImageDrawable(mGifDrawable);
					
					// Scales the view to screen width while keeping the GIF's aspect ratio: with
					// sWidth 1080 and a 270x150 GIF, ratio is 4.0, so the view becomes 1080x600.
					float ratio = ((float)BaseApplication.sWidth) / mGifDrawable.getIntrinsicWidth();
					final ViewGroup.LayoutParams p = imageView.getLayoutParams();
					p.width = BaseApplication.sWidth;
					p.height = (int)(mGifDrawable.getIntrinsicHeight() * ratio);
					imageView.setLayoutParams(p);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Hidden after the try, so the bar goes away even when decoding the cached file
				// throws.
				progressBar.setVisibility(View.GONE);
			}else{
				// The download writes to gifFileName, the same path onTaskFinished later decodes
				// from.
				DownFileTask task = new DownFileTask(imageUrl, gifFileName);
				task.setTaskFinishListener(this);
				task.execute();
			}
		}else{
			// Passing this makes the onLoading callbacks below drive the progress bar for non-GIF
			// images.
			SysApplication.getInstance().loadImageMore(imageUrl, imageView, 0, this);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles only a drawable that exists and is still live, so a fragment that never decoded
		// a GIF skips this.
		if(mGifDrawable != null && !mGifDrawable.isRecycled()){
			mGifDrawable.recycle();
		}
	}

	/**
	 * These four callbacks come only from the image loader path; the GIF path manages the bar in
	 * onCreateView and onTaskFinished.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onTaskFinished(TaskResult taskReuslt) {
		progressBar.setVisibility(View.GONE);
		// stateCode 0 is the success case; a null result or any other code shows the network error
		// toast.
		if(taskReuslt != null && taskReuslt.stateCode == 0){
			// 联网取回图片
			try {
				mGifDrawable = new GifDrawable(gifFileName);
				imageView.setImageDrawable(mGifDrawable);
				
				// Same width-fit scaling as the cached path, applied after the downloaded file is
				// decoded.
				float ratio = ((float)BaseApplication.sWidth) / mGifDrawable.getIntrinsicWidth();
				final ViewGroup.LayoutParams p = imageView.getLayoutParams();
				p.width = BaseApplication.sWidth;
				p.height = (int)(mGifDrawable.getIntrinsicHeight() * ratio);
				imageView.setLayoutParams(p);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.showShortMessage(getActivity(), R.string.network_error);
		}
	}
	
}
