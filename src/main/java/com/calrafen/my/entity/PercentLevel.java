/*
 * One level with its id, name, min and max bounds, uptime and level number.
 */
package com.calrafen.my.entity;

public class PercentLevel {
    public int id;
    public String name;
    public int min;
    public int max;
    public String uptime;
    public int level;
}
