/*
 * Wraps the Universal Image Loader singleton to display images asynchronously in ImageViews.
 * initImageLoader must run once with a Context before any load call, since it configures the
 * shared ImageLoader that imgLoader refers to. Each load method skips a null or empty URL, builds
 * display options that show a placeholder while loading and on failure, and passes the URL, view,
 * options and listener to displayImage. The round variants add a rounded-corner displayer and
 * cache only in memory. The shorter overloads fall back to a default placeholder drawable.
 */
package com.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calrafen.R;

public class ImageLoders {

	/**
	 * ImageLoader.getInstance returns the library singleton, so this is the same object
	 * initImageLoader configures.
	 */
	private static ImageLoader imgLoader = ImageLoader.getInstance();
	
	private static int defaultDrawableId = R.drawable.touxiangjiazaizhong;
	
	private static DisplayImageOptions noDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	
	/**
	 * 初始化图片加载器
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Reduced thread priority and a pool of three threads keep loading from competing with the
		// UI thread; LIFO order serves the most recently requested images first, and disk cache
		// files are named by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(3)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 远程加载Bitmap，异步加载，带默认图片
	 * @param url
	 * @param imageView
	 * @param listener
	 */
	public static void loadImageFromURL(String url, ImageView imageView, ImageLoadingListener listener) {
		// Checked here and again in the delegate; an empty URL returns before displayImage, so the
		// view keeps its current content and gets no placeholder.
		if(url == null || url.equals("")) return;
		loadImageFromURL(url, imageView, listener, defaultDrawableId);
	}
	
	/**
	 * 远程加载Bitmap，异步加载，带默认图片
	 * @param url
	 * @param imageView
	 * @param listener
	 * @param defaultResourceId
	 */
	public static void loadImageFromURL(String url, ImageView imageView, ImageLoadingListener listener, int defaultResourceId) {
		if(url == null || url.equals("")) return;
		// RGB_565 stores two bytes per pixel instead of four, halving memory for decoded bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(defaultResourceId)
				.showImageOnFail(defaultResourceId)
				.build();
		imgLoader.displayImage(url, imageView, options, listener);
	}
	
	/**
	 * 远程加载Bitmap，异步加载
	 * @param url
	 * @param imageView
	 * @param round 圆角弧度
	 * @param listener
	 * @param defaultResourceId
	 */
	public static void loadRoundImageFromURL(String url, ImageView imageView, int round, ImageLoadingListener listener, int defaultResourceId) {
		if(url == null || url.equals("")) return;
		DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(defaultResourceId)
				.showImageForEmptyUri(defaultResourceId)
				.showImageOnFail(defaultResourceId)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(round))
				.build();
		imgLoader.displayImage(url, imageView, options, listener);
	}
	
	/**
	 * 远程加载Bitmap，异步加载
	 * @param url
	 * @param imageView
	 * @param round 圆角弧度
	 * @param listener
	 */
	public static void loadRoundImageFromURL(String url, ImageView imageView, int round, ImageLoadingListener listener) {
		loadRoundImageFromURL(url, imageView, round, listener, defaultDrawableId);
	}
	
}
