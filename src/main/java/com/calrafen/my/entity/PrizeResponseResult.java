/*
 * Holds a PrizeDetail list, the type PrizeAdapter binds, plus fcount.
 */
package com.calrafen.my.entity;

import java.util.List;

public class PrizeResponseResult {
    public int fcount; //返回数量
    public List<PrizeDetail> list;
}
