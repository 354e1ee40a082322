/*
 * Serializable order data: mobile, title, quantity bought, price and product id, as public fields.
 */
package com.calrafen.main.entity;

import java.io.Serializable;

public class Order implements Serializable{
	public String mobile;
	public String title;
	public int buyNum;
	public float price;
	public long productId;
}
