// Stand-in for the app's Alipay billing glue (no payment service here): a payment is always
// answered as not paid (failed) on the main thread; only a test may switch it to paid.
package com.calrafen.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Alipay {
    private static boolean paidForTest;
    private PayListener listener;

    public Alipay(Activity activity) {
    }

    /** For tests only: make later payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }

    public void pay(String payInfo) {
        final PayListener l = listener;
        final boolean paid = paidForTest;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) l.success(); else l.failed();
            }
        });
    }
}
