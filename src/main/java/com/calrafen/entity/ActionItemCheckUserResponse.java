package com.calrafen.entity;

/**
 * 参加签到
 */
public class ActionItemCheckUserResponse {
}
