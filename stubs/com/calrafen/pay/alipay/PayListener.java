// Stand-in for the app's Alipay billing glue: the outcome of one payment for an order.
package com.calrafen.pay.alipay;

public abstract class PayListener {
    protected final String mOrderId;

    public PayListener(String orderId) {
        mOrderId = orderId;
    }

    public abstract void success();

    public abstract void processing();

    public abstract void failed();
}
