/*
 * Shows a remote image in a scalable image view through the shared Universal Image Loader
 * singleton. initImageLoader configures that singleton, and the loader needs this configuration
 * before any display call here runs. Each load method records the URL and skips null or empty
 * ones. It then hands the request to the loader with either the shared options or per-call options
 * that add a placeholder and a failure image. imageCallBack lets a SynGetImg fetch put a finished
 * drawable straight into the view.
 */
package com.calrafen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.tools.SynGetImg;

/**
 * 异步图片加载控件
 */
public class SyncScaleImageView extends ScaleImageView2 implements SynGetImg.CallBack{
    /**
     * Last URL passed to a load method, stored even when it is null or empty.
     */
    private String imageURL = null;
    private ImageLoader imgLoader = ImageLoader.getInstance();
    /**
     * Default options for loads without a placeholder: cached in memory and on disk, EXIF
     * orientation applied, and decoded as RGB_565 at 2 bytes per pixel, so a 1000x1000 image takes
     * about 2 MB instead of about 4 MB in ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    public SyncScaleImageView(Context context)
    {
        super(context);
    }

    public SyncScaleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SyncScaleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    /**
     * Sets up the loader with 3 worker threads at priority 3, one cached size per image in memory,
     * MD5-hashed disk cache file names and LIFO queueing, so the most recently requested image is
     * fetched first.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may
        // tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void loadImageFromURL(String url)
    {
        loadImageFromURL(url, null);
    }

    public void loadImageFromURL(String url, ImageLoadingListener listener, int defaultResourceId) {
        loadImageFromURLByLis(url, listener, defaultResourceId);
    }

    public void loadImageFromURL(String url, ImageLoadingListener listener)
    {
        imageURL = url;

        // A null or empty URL starts no request, so the view keeps whatever it showed before.
        if (imageURL != null && !imageURL.equals(""))
        {
            imgLoader.displayImage(imageURL, this, options, listener);
        }
    }

    public void loadImageFromURLByLis(String url, ImageLoadingListener listener, int defaultResourceId) {
        imageURL = url;
        if (imageURL != null && !imageURL.equals("")) {
            // Built per call because the placeholder and failure image depend on
            // defaultResourceId; IN_SAMPLE_INT decodes the bitmap subsampled by a whole-number
            // factor.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .considerExifParams(true).cacheInMemory(true)
                    .cacheOnDisc(true).showImageOnLoading(defaultResourceId)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(defaultResourceId)
                    .build();
            imgLoader.displayImage(imageURL, this, options, listener);
        }
    }

    @Override
    public void imageCallBack(String id, Drawable drawable) {
        // A null drawable is ignored, leaving the current image in place.
        if (drawable != null) {
            if (drawable != null) {
                this.setImageDrawable(drawable);
            }
        }
    }
}
