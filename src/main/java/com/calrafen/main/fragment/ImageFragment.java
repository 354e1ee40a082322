/*
 * Shows one image in a zoomable SyncPhotoView and closes the hosting activity on a tap. loadImage
 * must set the URL before onCreateView, which hands it straight to loadImageFromURL with this
 * fragment as the listener. The loading callbacks only toggle the progress bar, showing it on
 * start and hiding it on failure, completion or cancel.
 */
package com.calrafen.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.R;
import com.calrafen.view.SyncPhotoView;
import com.calrafen.view.photoview.PhotoViewAttacher;

public class ImageFragment extends Fragment implements ImageLoadingListener{
	
	private String imageUrl;
	private SyncPhotoView imageView;
	private ProgressBar progressBar;
	
	/**
	 * Only stores the URL; it is read once in onCreateView, so setting it after the view exists
	 * does not reload the image.
	 */
	public void loadImage(String url){
		imageUrl = url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image, null);
		imageView = (SyncPhotoView) view.findViewById(R.id.image_item_img);
		// The tap listener is set on the photo view's attacher, so a tap on the image finishes the
		// activity.
		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){

			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
			
		});
		progressBar = (ProgressBar) view.findViewById(R.id.image_item_progressbar);
		// Loading starts here, after the progress bar is found, because the callbacks below use
		// progressBar.
		imageView.loadImageFromURL(imageUrl, this);
		return view;
	}

	/**
	 * Every end state, whether failed, complete or cancelled, hides the bar, so it stays visible
	 * only while a load is running.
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

}
