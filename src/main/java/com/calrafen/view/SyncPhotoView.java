/*
 * A PhotoView that fills itself from a URL through the shared Universal Image Loader instance, or
 * from a Drawable passed to the SynGetImg callback. A null or empty URL is ignored and leaves the
 * current image in place. Without a placeholder resource, the shared options cache in memory and
 * on disc and decode as RGB_565. With one, options built per call show that resource while loading
 * and on failure.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.tools.SynGetImg;
import com.calrafen.view.photoview.PhotoView;

public class SyncPhotoView extends PhotoView implements SynGetImg.CallBack{

	private String imageURL = null;
	private ImageLoader imgLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

	public SyncPhotoView(Context context) {
		super(context);
	}

	public SyncPhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public SyncPhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

    public void loadImageFromURL(String url){
		loadImageFromURL(url, (ImageLoadingListener)null);
	}

	public void loadImageFromURL(String url, int defaultResourceId){
		loadImageFromURL(url, null, defaultResourceId);
	}


	public void loadImageFromURL(String url, ImageLoadingListener listener){
		imageURL = url;
		// The URL is stored before this check, so even an ignored empty or null URL replaces the
		// previous one.
		if (imageURL == null || imageURL.equals("")){
			return;
		}
		imgLoader.displayImage(imageURL, this, options, listener);
	}

	public void loadImageFromURL(String url, ImageLoadingListener listener, int defaultResourceId){
		imageURL = url;
		if (imageURL == null || imageURL.equals("")){
			return;
		}
        // Built on each call without the RGB_565 setting, so these loads use the library's default
        // bitmap config.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .showImageOnLoading(defaultResourceId)
                .showImageOnFail(defaultResourceId)
                .build();
		imgLoader.displayImage(imageURL, this, options, listener);
	}

	@Override
	public void imageCallBack(String id, Drawable d) {
		// A null drawable leaves the current image unchanged.
		if(d == null || d == null){
			return;
		}
		setImageDrawable(d);
	}
}
