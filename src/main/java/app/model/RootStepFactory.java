/*
 * Turns a root into exponent form through ConvertToExponent. apply accepts only roots. create
 * builds the step when the index is not an integer constant, or when the fractional-exponent
 * rule's enabled flag is set; otherwise it returns null.
 */
package app.model;

import app.solve.StepContext;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Root;
import mm.rules.algebra.EliminateFractionalExponentRule;
import app.rules.algebra.ConvertToExponent;

/**
 * Step factory for nth root step
 *
 */
public class RootStepFactory implements StepFactory {
	
	public static Step create(Root exp) {
		return exp.getIndex().getType() != ExpressionType.INTEGER || EliminateFractionalExponentRule.enabled ?
				new ConvertToExponent(exp) : null;
	}

	@Override
	public Step apply(StepContext context) {
		Expression exp = context.getExpression();
		return exp.getType() == ExpressionType.ROOT ? create((Root) exp) : null;
	}
}
