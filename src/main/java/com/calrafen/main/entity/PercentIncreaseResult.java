/*
 * Pairs a name with an integer score; SetPositionResponse carries one as its result.
 */
package com.calrafen.main.entity;

public class PercentIncreaseResult {
	
	public String name;
	public int score;
}
