package com.calrafen.entity;

/**
 * 添加话题
 */
public class AddTopicResponse extends BaseStringResponse {

}
