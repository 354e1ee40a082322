/*
 * Response whose result wraps the coach list in a nested CoachList holder.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class GetCoachListResponse extends BaseResponse {

    public CoachList result;

    public class CoachList {
        public List<Coach> list;
    }
}
