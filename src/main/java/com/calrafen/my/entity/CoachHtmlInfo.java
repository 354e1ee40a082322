/*
 * Carries a coach's HTML profile text with its zan count and zaninfo.
 */
package com.calrafen.my.entity;

public class CoachHtmlInfo {
    public long id;
    public long userid;
    public long zan;
    public String nick;
    public String htmlinfo;
    public String zaninfo;
}
