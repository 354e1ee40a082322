/*
 * Data holder for two avatar URL strings from a QQ user info answer; the field and accessor names
 * keep the underscores of the answer's keys.
 */
package com.calrafen.main.entity;

/**
 * QQ user info answer.
 */
public class TeCentResponse {

	private String figureurl_qq_1;
	private String figureurl_qq_2;

	public String getFigureurl_qq_1() {
		return figureurl_qq_1;
	}

	public void setFigureurl_qq_1(String figureurl_qq_1) {
		this.figureurl_qq_1 = figureurl_qq_1;
	}

	public String getFigureurl_qq_2() {
		return figureurl_qq_2;
	}

	public void setFigureurl_qq_2(String figureurl_qq_2) {
		this.figureurl_qq_2 = figureurl_qq_2;
	}
}
