/*
 * Holds an insertion-ordered map from string keys to PercentIncrease items.
 */
package com.calrafen.my.entity;

import java.util.LinkedHashMap;

public class UlvObject {
    public LinkedHashMap<String, PercentIncrease> userinfo;
}
