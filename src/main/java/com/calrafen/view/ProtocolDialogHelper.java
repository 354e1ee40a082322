/*
 * Shows one shared dialog, pinned to the bottom and kept in a static field, that holds either a
 * WebView loading a given URL or a view supplied by the caller. The dialog is built lazily on the
 * first show, full width and as tall as the display minus Util.dpToPx(context, 120). Later calls
 * reuse it until dismissHelpInfoDialog clears the field. After that, the next show builds a new
 * one with that call's context.
 */
package com.calrafen.view;

import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrafen.R;
import com.calrafen.tools.Util;

public class ProtocolDialogHelper {

    /**
     * Shared by every caller, and it keeps the Context it was built with, so a call with a
     * different context still reuses the first dialog until it is dismissed.
     */
    private static Dialog mHelpInfoDialog;

    private static void init(Context context) {
        if (mHelpInfoDialog == null) {
            mHelpInfoDialog = new Dialog(context, R.style.MyDialogStyleBottom);
            Window window = mHelpInfoDialog.getWindow();
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager magager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            magager.getDefaultDisplay().getMetrics(metric);
            final int height = metric.heightPixels;

            // Height is the display height minus what Util.dpToPx returns for 120; with a 1920 px
            // display and a 360 px result, the dialog is 1560 px tall.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height - Util.dpToPx(context, 120));
            window.setGravity(Gravity.BOTTOM);
            mHelpInfoDialog.setCanceledOnTouchOutside(true);
        }
    }

    public static void showHelpInfoDialog(Context context, String url) {
        if (mHelpInfoDialog == null) {
            init(context);
        }

        // A new WebView is made on each call and replaces the previous content view, so no page
        // state carries over between shows.
        WebView webView = new WebView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of going on, so pages with certificate
                // errors are not shown.
                handler.cancel();
            }
        });
        webView.loadUrl(url);
        mHelpInfoDialog.setContentView(webView);
        mHelpInfoDialog.show();
    }

    public static void showHelpInfoDialog(Context context, View view) {
        if (mHelpInfoDialog == null) {
            init(context);
        }
        mHelpInfoDialog.setContentView(view);
        mHelpInfoDialog.setCanceledOnTouchOutside(true);
        mHelpInfoDialog.show();
    }

    public static void dismissHelpInfoDialog() {
        if (mHelpInfoDialog != null) {
            mHelpInfoDialog.dismiss();
            // Clearing the field makes the next show build a new dialog through init, using that
            // call's context.
            mHelpInfoDialog = null;
        }
    }
}
