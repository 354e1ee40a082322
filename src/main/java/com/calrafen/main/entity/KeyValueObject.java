/*
 * Serializable key with up to three string values, all public fields with no accessors or checks.
 */
package com.calrafen.main.entity;

import java.io.Serializable;

/**
 * 用于下拉框选项
 */
public class KeyValueObject implements Serializable{
	 
	public String key;
	/**
	 * 有些地方，这个对应的是id
	 */
	public String value;
	/**
	 * 有些地方，这个对应的是 名称
	 */
	public String value2;
	/**
	 * 有些地方，这个对应的是运动id
	 */
	public String value3;
}
