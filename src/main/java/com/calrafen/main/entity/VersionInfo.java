/*
 * Serializable set of flags marking features as new; every flag starts true until code sets it
 * false.
 */
package com.calrafen.main.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable{

	/**
	 * Fixed so saved instances still deserialize after compatible changes, such as added flags, to
	 * this class.
	 */
	private static final long serialVersionUID = 7706323123450420699L;

	public boolean isPercentFunNew = true;
	public boolean isPrizeFunNew = true;
	/**
	 * 话题是否新功能
	 */
	public boolean isTopicFunNew = true;
	/**
	 *教练是否新功能
	 */
	public boolean isCoachFunNew = true;
	/**
	 *订单是否新功能
	 */
	public boolean isOrderFunNew = true;
}
