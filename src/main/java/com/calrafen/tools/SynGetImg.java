/*
 * Loads one image through Universal Image Loader without a view and reports it to a CallBack under
 * the caller's id, with a null Drawable when loading fails or yields no bitmap. getImg sets up the
 * shared loader with default settings on first use, then the listener wraps the bitmap using the
 * context's resources.
 */
package com.calrafen.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Fetches an image in the background and hands it to a CallBack as a Drawable (null on failure).
 */
public class SynGetImg {

    /**
     * The id is handed back unchanged, so one callback can tell several pending loads apart.
     */
    public interface CallBack {
        void imageCallBack(String id, android.graphics.drawable.Drawable d);
    }

    public static void getImg(final Context context, final String id, String url, final CallBack callBack) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                callBack.imageCallBack(id, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    com.nostra13.universalimageloader.core.assist.FailReason reason) {
                callBack.imageCallBack(id, null);
            }
        });
    }
}
