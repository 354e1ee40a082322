/*
 * Response whose result is a single PercentIncreaseListDetail.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

/**
 * “我的”中”升级”显示内容
 */
public class PercentIncreaseListResponse extends BaseResponse {
    public PercentIncreaseListDetail result;
}
