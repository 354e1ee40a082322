/*
 * Bundles an insertion-ordered map of PercentLevel entries, a UlvObject and a User.
 */
package com.calrafen.my.entity;

import com.calrafen.main.entity.User;

import java.util.LinkedHashMap;

/**
 * “我的”中”升级”显示内容
 */
public class PercentIncreaseListDetail {
    public LinkedHashMap<String, PercentLevel> map;
    public UlvObject ulv;
    public User frontuser;
}
