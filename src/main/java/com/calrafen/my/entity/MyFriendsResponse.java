/*
 * Response carrying a FriendsDetail list; unlike the sibling responses, result is private and
 * reached only through its getter and setter.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class MyFriendsResponse extends BaseResponse {
    private List<FriendsDetail> result;

    public List<FriendsDetail> getResult() {
        return result;
    }

    public void setResult(List<FriendsDetail> result) {
        this.result = result;
    }
}
