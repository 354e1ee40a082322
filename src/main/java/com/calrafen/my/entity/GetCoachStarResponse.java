/*
 * Response whose result is a list of CoachInfo entries.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class GetCoachStarResponse extends BaseResponse {

    public List<CoachInfo> result;
}
