/*
 * Response whose result is the list of MyOrderDetail orders.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

/**
 * 获取我的订单
 */
public class MyOrderResponse extends BaseResponse {
    public List<MyOrderDetail> result;
}
