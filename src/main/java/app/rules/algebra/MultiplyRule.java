/*
 * Multiplies a list of operands into one expression. matchesPair decides whether two factors may
 * be combined: parentheses around non-sums are looked through, numbers pair with numbers, pi with
 * pi, roots with roots of equivalent index, and most other kinds only with an equal expression.
 * computeResult first unwraps parentheses in place, then sends any raised operand, and any first
 * operand that is neither numeric nor a root, to MultiplyPowers.multiplyRaised. Otherwise it
 * multiplies numbers as floats or merges roots under a shared index, and the inherited hidden flag
 * flips the sign of the result.
 */
package app.rules.algebra;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import app.model.StepException;
import math.base.Messages;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Root;

/**
 * Represents a term in a product.
 * Input is any number of terms. Output is one term which represents a product of these terms.
 * Products containing raised expressions are handed to {@link MultiplyPowers}.
 */
public class MultiplyRule extends BaseStep {

	public MultiplyRule(Expression factor1, Expression factor2) {
		super(new Expression[2]);
		operands[0] = factor1;
		operands[1] = factor2;
	}

	public MultiplyRule(Expression[] inputs) {
		super(inputs);
	}

	/**
	 * Parentheses are only looked through when they do not hold a sum, so (a+b) is compared as a
	 * whole.
	 */
	public static boolean matchesPair(Expression factor1, Expression factor2) {
		Expression e1 = factor1;
		Expression e2 = factor2;
		if (factor1.getType() == ExpressionType.PARENTHESES && factor1.getChild(0).getType() != ExpressionType.SUM)
			e1 = factor1.getChild(0);
		if (factor2.getType() == ExpressionType.PARENTHESES && factor2.getChild(0).getType() != ExpressionType.SUM)
			e2 = factor2.getChild(0);

		switch (e1.getType()) {
		case CONSTANT:
		case VARIABLE:
		case LOGARITHM:
		case SINUS:
		case COSINUS:
		case TANGENT:
		case COTANGENT:
		case SECANT:
		case COSECANT:
		case RAISEDEXPRESSION:
		case PARENTHESES:
		case ABSOLUTEVALUE:
			return ExpressionCompare.isEqualIgnoringParens(e1, e2);
		// Any integer or decimal pairs with any other, e.g. 2 and 3.5, since both are folded into
		// one numeric value.
		case INTEGER:
		case DECIMAL:
			return e2.getType() == ExpressionType.INTEGER ||
					e2.getType() == ExpressionType.DECIMAL;
		case PI:
		    return e2.getType() == ExpressionType.PI;
		// For roots only the indices are compared, so sqrt(2) and sqrt(3) pair and are merged
		// under one root.
		case ROOT:
			// Only roots with an equivalent index
			if (e2.getType() != ExpressionType.ROOT)
				return false;
			return ExpressionCompare.isEquivalent(((Root)e1).getIndex(), ((Root)e2).getIndex());			
		default:
			return ExpressionCompare.isEqualIgnoringParens(e1, e2);
		}
	}

	@Override
	public Expression computeResult() throws StepException {
	    boolean powers = false;
		// This loop modifies operands in place; parentheses are replaced by their inner expression
		// unless they hold a negative sum, and a negative parenthesis passes its sign to the inner
		// expression.
		for (int i=0; i<operands.length; i++) {
			powers |= operands[i].getType() == ExpressionType.RAISEDEXPRESSION;
			if (operands[i].getType() == ExpressionType.PARENTHESES && !(operands[i].getChild(0).getType() == ExpressionType.SUM && operands[i].getChild(0).isNegative())) {
				Parentheses par = (Parentheses) (operands[i]);
				operands[i] = par.getInner();
				if (par.isNegative())
					operands[i].flipSign();
			}
		}
		if (powers)
			return MultiplyPowers.multiplyRaised(operands, hidden);
		
		// Only the first operand's type picks numeric multiplication; e.g. 3 and -4 give -12.0,
		// and with hidden set 12.0.
		if (operands[0].getType() == ExpressionType.INTEGER || operands[0].getType() == ExpressionType.DECIMAL) {
			float pr = 1;
			for (Expression op : operands) {
				pr *= op.floatValue();
			}
			if (hidden)
			    pr *= -1;
			// Values beyond Integer.MAX_VALUE are refused with a StepException instead of being
			// turned into a constant.
			if (Math.abs(pr) > Integer.MAX_VALUE * 1.0f)
				throw new StepException(Messages.get("Result is too large to calculate", false, false));
			Constant result = Constant.of(pr);
			return result;
		}

		if (operands[0].getType() == ExpressionType.ROOT) {
			// With one operand or three or more, the radicands are copied into one Product under
			// the first root's index.
			if (operands.length != 2) {
				// More operands: multiply the radicands under one root
				Expression[] args = new Expression[operands.length];
				boolean negative = false;;
				// The result is negative when an odd number of roots are negative.
				for (int i=0; i<operands.length; i++) {
					args[i] = operands[i].getChild(0).copy();
					if (operands[i].isNegative())
						if (negative)
							negative = false;
						else
							negative = true;
				}
				Product prod = new Product(args);
				Root r = new Root(prod, ((Root)(operands[0])).getIndex());
				r.setNegative(negative ^ isHidden());
				return r;			
			} else {
				Expression x = operands[0].getChild(0);
				Expression y = operands[1].getChild(0);
				// Exclusive-or of the two outer signs: the product is negative when exactly one
				// root is negative.
				boolean negative = ((operands[0].isNegative() && !operands[1].isNegative()) || (!operands[0].isNegative() && operands[1].isNegative()));
				boolean innerNegative = x.isNegative() ^ y.isNegative();
				negative = negative ^ isHidden();
				// Equal radicands under an integer index 2 collapse to the radicand, e.g.
				// sqrt(5)*sqrt(5) gives 5, carrying the combined inner and outer signs.
				if (ExpressionCompare.isEquivalent(x, y)
						&& ((Root)operands[0]).getIndex().getType() == ExpressionType.INTEGER && ((Root)operands[0]).getIndex().intValue() == 2) {
					Expression p = x.copy();
					p.setNegative(innerNegative ^ negative);
					return p;
				} else {
					Expression prod = new Product(x.copy(), y.copy());
					Root r = new Root(prod, ((Root)(operands[0])).getIndex());
					r.setNegative(negative);
					return r;
				}
			}
		} else
			return MultiplyPowers.multiplyRaised(operands, hidden);
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Multiply", false, true);
		int size = operands.length;
		for (int i=0; i<size; i++) {
			text.appendExpression(operands[i]);
			// Produces text such as "Multiply a, b and c": commas between the leading operands and
			// the translated "and" before the last.
			if (i < size - 2)
				text.appendText(", ");
			else
				if (i == size - 2)
					text.appendTranslated("and", true, true);
		}
		return text;
	}


}
