/*
 * Response whose result wraps the prize list and its count.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

/**
 * 兑奖：
 * 获取兑奖列表
 */
public class PrizeResponse extends BaseResponse {
    public PrizeResponseResult result;
}
