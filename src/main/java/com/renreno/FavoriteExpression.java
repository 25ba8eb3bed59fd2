/*
 * Mutable holder for one favorite's expression text, as stored in and restored from the archive
 * string.
 */
package com.renreno;

public class FavoriteExpression {
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	private String expression;

}
