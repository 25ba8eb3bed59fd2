/*
 * Rewrites an equation whose two sides are a power and a quotient of the same sign so that both
 * sides read as powers, and whose bases or exponents then match. toPowerForm copies a power as it
 * is and merges a quotient of two powers into one power of a quotient. tryCreate only checks
 * whether the rewrite applies. computeResult does the conversion again on the stored equation and
 * strips parentheses from both bases.
 */
package algebra.steps;

import math.base.StatementText;
import algebra.solver.ExpressionCompare;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Relation;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import logarithm.rules.LogPowerBaseRule;

public class PowerCollectStep extends BaseStep implements StepFactory {

    public PowerCollectStep() {
	    }

	private PowerCollectStep(Expression equation) {
	    super(equation);
		}

	/**
	 * A quotient is converted only when both its numerator and its denominator give a base power
	 * through findBasePower; otherwise the result is null.
	 */
	private static Power toPowerForm(Expression e) {
	    Power pow = null;
	    if (e.type() == ExpressionType.RAISEDEXPRESSION) {
		pow = (Power) e.copy();
    } else if (e.type() == ExpressionType.QUOTIENT) {
	pow = null;
	Power p1 = LogPowerBaseRule.findBasePower(e.getChild(0));
	Power p2 = LogPowerBaseRule.findBasePower(e.getChild(1));
	if (p1 != null && p2 != null) {
	    if (ExpressionCompare.isEquivalent(p1.exponent(), p2.exponent())) {
		pow = new Power(new Quotient(p1.base(), p2.base()), p1
			.exponent());
	    } else if (p1.exponent().type() == ExpressionType.INTEGER
		    && p2.exponent().type() == ExpressionType.INTEGER) {
		final int e1 = p1.exponent().intValue();
		final int e2 = p2.exponent().intValue();
		// When one integer exponent divides the other, the larger power is rewritten with the
		// smaller exponent: a^2/b^4 gives (a/b^2)^2, and when the inner power is an integer, as
		// with 3^4 giving 3^2 = 9, it is replaced by that integer.
		if (e1 < e2 && e2 % e1 == 0) {
		    Expression p3 = new Power(p2.base(), e2 / e1);
		    if (p3.isInteger()) {
			p3 = new IntegerConstant(p3.intValue());

		    }
		    pow = new Power(new Quotient(p1.base(), p3),
			    new IntegerConstant(e1));

		} else if (e2 < e1 && e1 % e2 == 0) {

		    Expression p3 = new Power(p1.base(), e1 / e2);
		    if (p3.isInteger()) {
			p3 = new IntegerConstant(p3.intValue());

		    }
		    pow = new Power(new Quotient(p3, p2.base()),
			    new IntegerConstant(e2));
		}
	    }

	}

    }
    return pow;
	    }

	public static PowerCollectStep tryCreate(Equation e) {
	    if (e.relation() != Relation.EQ) {
		return null;
	    }

	    Expression e1 = e.left().copy();
	    Expression e2 = e.right().copy();

	    // The sides must differ in type, so one is a power and the other a quotient, and both must
	    // have the same sign.
	    if (e2.type() != e1.type() && e2.isPositive() == e1.isPositive()
		    && (e1.type() == ExpressionType.RAISEDEXPRESSION || e1.type() == ExpressionType.QUOTIENT)
		    && (e2.type() == ExpressionType.RAISEDEXPRESSION || e2.type() == ExpressionType.QUOTIENT)) {
		final Power pow1 = toPowerForm(e1);
		final Power pow2 = toPowerForm(e2);

		if (pow1 == null || pow2 == null) {
		    return null;
		}

		// Equivalent bases or equivalent exponents, after stripping parentheses, are enough to
		// accept the step.
		if (ExpressionCompare.isEquivalent(pow1.base().stripParentheses(), pow2.base()
			.stripParentheses())
			|| ExpressionCompare.isEquivalent(pow1.exponent(), pow2
				.exponent())) {
		    return new PowerCollectStep(e);
		}

		if (pow1.base().stripParentheses().type() != ExpressionType.QUOTIENT) {
		    return null;
		}

		if (pow2.base().stripParentheses().type() != ExpressionType.QUOTIENT) {
		    return null;
		}

		// The left base's numerator and denominator are placed in a new Quotient, and the step is
		// created only when that quotient is equivalent to the right base b.
		final Quotient a1 = (Quotient) pow1.base().stripParentheses().copy();
		final Quotient a2 = new Quotient(a1.getNumerator(), a1.getDenominator());
		final Expression b = pow2.base().stripParentheses();

		return ExpressionCompare.isEquivalent(a2, b) ? new PowerCollectStep(
			e)
			: null;
	    }

	    return null;


	}

	public PowerCollectStep tryApply(StepContext c) {
	    final Expression eqexp = c.getExpression();
	    if (eqexp.type() != ExpressionType.EQUATION) {
		return null;
	    }

	    return tryCreate((Equation) eqexp);
	}

	@Override
	public Step apply(StepContext c) {
	    return tryApply(c);
	}

	/**
	 * Relies on both sides of the stored equation converting to non-null powers, as tryCreate
	 * checked; setChild(0, …) replaces each base with its unparenthesised form.
	 */
	@Override
	public Expression computeResult() {
	    final Equation eq = (Equation) operands[0].copy();

	    final Power pow1 = toPowerForm(eq.left());
	    final Power pow2 = toPowerForm(eq.right());

	    pow1.setChild(0, pow1.base().stripParentheses());
	    pow2.setChild(0, pow2.base().stripParentheses());

	    return new Equation(pow1, pow2, eq.relation());
	}

	@Override
	public StatementText describe() {
	    final StatementText text = new StatementText();
	    text.appendTranslated("Collect", false, true);
	    text.appendText(" (a^n)/(b^n) = (a/b)^n ");
	    return text;
	}
}
