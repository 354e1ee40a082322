/*
 * Response whose result is one MessageList, which in turn holds the SMessage list; the getter and
 * setter pass the reference through unchanged.
 */
package com.calrafen.message.entity;

import com.calrafen.main.entity.BaseResponse;

public class MessageListResponse extends BaseResponse {
    private MessageList result;

    public MessageList getResult() {
        return result;
    }

    public void setResult(MessageList result) {
        this.result = result;
    }
}
