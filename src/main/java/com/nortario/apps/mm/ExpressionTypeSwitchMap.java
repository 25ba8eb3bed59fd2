package com.nortario.apps.mm;

import math.expr.ExpressionType;

/**
 * Lookup table for switch statements over {@link ExpressionType}.
 */
class ExpressionTypeSwitchMap {

	static final int[] $SwitchMap$mm$expr$ExpressionType = new int[ExpressionType.values().length];

	static {
		// A missing enum constant raises NoSuchFieldError, which is ignored, leaving that slot at
		// zero.
		try {
			$SwitchMap$mm$expr$ExpressionType[ExpressionType.EQUATION.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
	}

}
