package com.calrafen.my.entity;

import java.io.Serializable;

/**
 * Serializable so it can be passed in an Intent or Bundle; field names match the server's keys.
 */
public class Coach implements Serializable {
    public long id = 0;

    public String mobile;

    public String createtime;

    public String nick;

    public int sex = 0; // 0男 1女

    public String logo; // 头像 原图地址

    public String logoex; // 头像biggex

    public int type = 0; // 三个等级：1：普通用户 2：认证技教 3：认证领队

    public int clevel = 0; // 客户端的等级

    public int ulevel = 0; // user表等级

    public String tag; // 用户标签（多个用分号（;）分隔）

    public String rscore; // 积分

    public int mylike = 0; // 我的喜欢

    public int percent = 0;

    public String signstr; // 自述

    public String position;

    public String dist;

    public String nearhome;

    public long uptime;

    public String uid; // 推送id

    public long userid;

    /**
     * Device platform of the push id above.
     */
    public int ptype; // 平台类：0：android 1：ios/ipad 2：other

    public String job;
    public int age;
    
    public String coachphoto;
}
