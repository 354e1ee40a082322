/*
 * Defaults are empty strings and zeros, so a new instance has no null fields.
 */
package com.calrafen.my.entity;

/**
 * 我的订单中的一项
 */
public class MyOrderDetail {
    public String name = "";
    public String orderid = "";
    public String creattime = "";
    public int num = 0;
    public int fromtype = 0;
    public long keyref = 0;
    public float rmb = 0;
    public int paystatus = 0;
}
