/*
 * Bundles a CoachHtmlInfo, a User and a comment list; GetCoachStarResponse returns a list of
 * these.
 */
package com.calrafen.my.entity;

import com.calrafen.home.entity.ActionItemComments;
import com.calrafen.main.entity.User;

import java.util.List;

/**
 * "星级教练"中的一项
 * List<ActionItemComments> 为对应的评论
 */
public class CoachInfo {
    public CoachHtmlInfo fd;
    public List<ActionItemComments> listc;
    public User f;
}
