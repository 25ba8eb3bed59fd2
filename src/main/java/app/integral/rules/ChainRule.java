/*
 * Picks trigonometric integrals by the shape of their integrand and runs the evaluator on them
 * again with a chosen set of rule switches. applyChainRule tests the integrand against a fixed
 * sequence of patterns. The first pattern that matches flips static flags on TrigSubstitution,
 * TrigSquareIdentity, SinCosProductRule or TrigProductRule, calls Evaluator.evaluate on the same
 * integral, and sets some of those flags back afterwards. If evaluate reaches this rule again for
 * the same integral, the static inProgress and lastIntegral fields make that nested call return
 * null. The is… and has… helpers are the pattern tests, and apply is the StepFactory entry that
 * passes integrals in.
 */
package app.integral.rules;

import algebra.solver.ExpressionUtil;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.DistributeFactor;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.factor.SinCosProductRule;
import mm.rules.algebra.TrigSquareIdentity;
import app.rules.algebra.TrigProductRule;
import mm.rules.trig.TrigSubstitution;
import app.solve.Evaluator;
import app.solve.StepContext;

public class ChainRule extends BaseStep implements StepFactory {
	// Guards against re-entering the rule for the same integral.
	public static boolean inProgress = false;
	/**
	 * A copy of the integral being worked on, compared by its toString text, so any integral that
	 * prints the same counts as the same one.
	 */
	public static Expression lastIntegral;

	@Override
	protected Expression computeResult() {
		// Yields no expression of its own; the steps handed out come from applyChainRule.
		return null;
	}

	/**
	 * Returns null when no pattern matches, when the guard trips, or when the evaluator answers
	 * with a CarryDownStep. The CarryDownStep-retry branch and the sin/cos double-angle branches
	 * return directly and skip that final filter.
	 */
	public static Step applyChainRule(Integral integral, Evaluator eval) {
		Step result = null;
		Expression expr = integral.getIntegrand().copy();
		// There are three exits before any flag changes: the integrand has no variable,
		// isPolynomial rejects it, or this is a nested call for an integral whose text equals
		// lastIntegral while inProgress is set.
		if (!expr.containsType(ExpressionType.VARIABLE) || !expr.isPolynomial() || inProgress && lastIntegral != null
				&& integral.toString().equals(lastIntegral.toString()))
			return result;
		// Recorded before any evaluate call, so that a nested call for this integral sees it.
		lastIntegral = integral.copy();
		inProgress = true;
		Step step = null;
		// Sine-cosine product where at least one argument is not a bare variable, such as
		// sin(2x)·cos(x). TrigProductRule is switched off only for this one evaluation.
		if (expr.getType() == ExpressionType.PRODUCT && TrigProductRule.isSinCosProduct((Product) expr)
				&& (expr.getOperand(0).getOperand(0).getType() != ExpressionType.VARIABLE
						|| expr.getOperand(1).getOperand(0).getType() != ExpressionType.VARIABLE)) {
			TrigProductRule.enabled = false;
			step = eval.evaluate((Expression) integral);
			TrigProductRule.enabled = true;
		} else if (expr.getType() == ExpressionType.PRODUCT && expr.operandCount() == 2
				&& (isEvenPowerOf(expr.getOperand(0).unwrap(), ExpressionType.SINUS)
						&& isEvenPowerOf(expr.getOperand(1).unwrap(), ExpressionType.COSINUS)
						|| (isEvenPowerOf(expr.getOperand(1).unwrap(), ExpressionType.SINUS)
								&& isEvenPowerOf(expr.getOperand(0).unwrap(), ExpressionType.COSINUS)))
				&& ((Power) expr.findChild(ExpressionType.RAISEDEXPRESSION)).getBase()
						.getOperand(0).getType() == ExpressionType.VARIABLE) {
			// Even powers of sine and cosine, such as sin²(x)·cos⁴(x). Both square identities and
			// sine substitution are off, so only cosine substitution is allowed. All four switches
			// are then set to true, not to their earlier values.
			TrigSquareIdentity.allowSineSquare = false;
			TrigSquareIdentity.allowCosineSquare = false;
			TrigSubstitution.sinusAllowed = false;
			TrigSubstitution.cosinusAllowed = true;
			step = eval.evaluate((Expression) integral);
			TrigSquareIdentity.allowSineSquare = true;
			TrigSquareIdentity.allowCosineSquare = true;
			TrigSubstitution.sinusAllowed = true;
			TrigSubstitution.cosinusAllowed = true;
		} else if (expr.getType() == ExpressionType.RAISEDEXPRESSION && (((Power) expr).getBase().getType() == ExpressionType.SECANT
				|| ((Power) expr).getBase().getType() == ExpressionType.COSECANT
				|| ((Power) expr).getBase().getType() == ExpressionType.TANGENT
				|| ((Power) expr).getBase().getType() == ExpressionType.COTANGENT)) {
			// A lone power of sec, csc, tan or cot blocks secant and cotangent substitution and
			// the tangent rule. Only secantBlocked is cleared again, so cotangentBlocked and
			// tangentRuleOff stay set for later calls.
			TrigSubstitution.secantBlocked = true;
			TrigSubstitution.cotangentBlocked = true;
			SinCosProductRule.tangentRuleOff = true;
			// floorMod makes csc⁴ take this path, while csc³ falls to the plain evaluation below.
			// skipNonVariable stays set after it.
			if (isEvenPowerOfCosecant(expr.unwrap())) {
				TrigSquareIdentity.allowCosecant = false;
				TrigSubstitution.skipNonVariable = true;
				step = eval.evaluate((Expression) integral);
				TrigSquareIdentity.allowCosecant = true;
				TrigSubstitution.secantBlocked = false;
			} else if (isEvenPowerOfSecant(expr.unwrap())) {
				TrigSquareIdentity.allowSecant = false;
				TrigSubstitution.skipNonVariable = true;
				step = eval.evaluate((Expression) integral);
				TrigSquareIdentity.allowSecant = true;
				TrigSubstitution.secantBlocked = false;
			} else {
				step = eval.evaluate((Expression) integral);
				TrigSubstitution.secantBlocked = false;
			}
		} else if (isTangentSecantProduct(expr.unwrap())) {
			// sec at index 0 but not at 1, tangent present, no sine or cosine. Only the secant
			// square identity is restored afterwards.
			TrigSquareIdentity.allowSecant = false;
			TrigSubstitution.secantBlocked = true;
			TrigSubstitution.cotangentBlocked = true;
			SinCosProductRule.tangentRuleOff = true;
			step = eval.evaluate((Expression) integral);
			TrigSquareIdentity.allowSecant = true;
		} else if (matchesTrigFactor(ExpressionType.TANGENT, ExpressionType.SECANT, expr.unwrap())) {
			// tan at index 0 and sec present: the tangent identity is off and the secant identity
			// on. secantRuleOff and both substitution blocks remain set after evaluation.
			TrigSquareIdentity.allowSecant = true;
			TrigSquareIdentity.allowTangent = false;
			TrigSubstitution.secantBlocked = true;
			TrigSubstitution.cotangentBlocked = true;
			SinCosProductRule.secantRuleOff = true;
			step = eval.evaluate((Expression) integral);
			TrigSquareIdentity.allowTangent = true;

		} else if (matchesTrigFactor(ExpressionType.COTANGENT, ExpressionType.COSECANT, expr.unwrap())) {
			// Mirror of the tangent case for cot with csc; only allowCotangent is restored.
			TrigSquareIdentity.allowCosecant = true;
			TrigSquareIdentity.allowCotangent = false;
			TrigSubstitution.cotangentBlocked = true;
			TrigSubstitution.secantBlocked = true;
			SinCosProductRule.secantRuleOff = true;
			step = eval.evaluate((Expression) integral);
			TrigSquareIdentity.allowCotangent = true;
		} else if (isCosineMultipleAngle(expr)) {
			// cos(x) together with cos(2x) or cos(4x), with no sine. skipNonVariable is saved and
			// put back exactly; cosinusAllowed is reset to true.
			boolean tmpSkipNonVar = TrigSubstitution.skipNonVariable;
			TrigSubstitution.skipNonVariable = false;
			TrigSubstitution.cosinusAllowed = false;
			step = eval.evaluate((Expression) integral);
			TrigSubstitution.cosinusAllowed = true;
			TrigSubstitution.skipNonVariable = tmpSkipNonVar;
		} else if (expr.getType() == ExpressionType.QUOTIENT
				&& (expr.getOperand(1).getType() == ExpressionType.COSINUS
						|| expr.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION
								&& ((Power) expr.getOperand(1)).getBase().getType() == ExpressionType.COSINUS)
				&& expr.getOperand(0).containsType(ExpressionType.RAISEDEXPRESSION)
				&& ((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getBase()
						.getType() == ExpressionType.SINUS
				&& ((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getExponent()
						.getType() == ExpressionType.INTEGER
				&& Math.floorMod(
						((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getExponent().intValue(),
						2) == 0) {
			// Even sine power over a cosine or cosine power, such as sin²(x)/cos(x). The identity
			// switches set here are not reset inside this method.
			TrigSquareIdentity.allowSine = true;
			TrigSquareIdentity.allowCosine = false;
			step = eval.evaluate((Expression) integral);
		} else if (expr.getType() == ExpressionType.QUOTIENT
				&& (expr.getOperand(1).getType() == ExpressionType.SINUS
						|| expr.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION
								&& ((Power) expr.getOperand(1)).getBase().getType() == ExpressionType.SINUS)
				&& expr.getOperand(0).containsType(ExpressionType.RAISEDEXPRESSION)
				&& ((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getBase()
						.getType() == ExpressionType.COSINUS
				&& ((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getExponent()
						.getType() == ExpressionType.INTEGER
				&& Math.floorMod(
						((Power) expr.getOperand(0).findChild(ExpressionType.RAISEDEXPRESSION)).getExponent().intValue(),
						2) == 0) {
			// Mirror case: even cosine power over a sine or sine power.
			TrigSquareIdentity.allowSine = false;
			TrigSquareIdentity.allowCosine = true;
			step = eval.evaluate((Expression) integral);
		} else
			if (!(!TrigSubstitution.skipNonVariable && !TrigSubstitution.secantBlocked
					|| expr.getType() != ExpressionType.QUOTIENT || expr.getOperand(0).isPolynomial()
					|| !(expr.getOperand(1).containsType(ExpressionType.SECANT)
							|| expr.getOperand(1).containsType(ExpressionType.COSECANT)))) {
			step = eval.evaluate((Expression) integral);
			if (step == null || step instanceof CarryDownStep) {
				TrigSubstitution.skipNonVariable = false;
				TrigSubstitution.secantBlocked = false;
				TrigSubstitution.cotangentBlocked = false;
				step = eval.evaluate((Expression) integral);
			}
		} else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.secantBlocked)
				&& (expr.containsType(ExpressionType.SINUS) && expr.containsType(ExpressionType.COSECANT)
						|| expr.containsType(ExpressionType.COSINUS) && expr.containsType(ExpressionType.SECANT))) {
			// sin with csc, or cos with sec, while a block is on: the two blocks are cleared and
			// no step is produced.
			TrigSubstitution.secantBlocked = false;
			TrigSubstitution.skipNonVariable = false;
			step = null;
		} else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.cotangentBlocked)
				&& (expr.containsType(ExpressionType.SINUS) || expr.containsType(ExpressionType.COSINUS))
				&& (expr.containsType(ExpressionType.TANGENT) || expr.containsType(ExpressionType.COTANGENT))) {
			// sin or cos mixed with tan or cot while a block is on: the blocks are cleared and no
			// step is produced.
			TrigSubstitution.cotangentBlocked = false;
			TrigSubstitution.skipNonVariable = false;
			step = null;
		} else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.cotangentBlocked
				|| TrigSubstitution.secantBlocked) && (expr.containsType(ExpressionType.TANGENT)
						|| expr.containsType(ExpressionType.COTANGENT) || expr.containsType(ExpressionType.SECANT)
						|| expr.containsType(ExpressionType.COSECANT))) {
			// A CarryDownStep answer clears all three blocks, evaluates again and returns that
			// second step unfiltered; any other first answer is discarded.
			step = eval.evaluate((Expression) integral);
			if (step instanceof CarryDownStep) {
				TrigSubstitution.skipNonVariable = false;
				TrigSubstitution.cotangentBlocked = false;
				TrigSubstitution.secantBlocked = false;
				step = eval.evaluate((Expression) integral);
				inProgress = false;
				return step;
			}
			step = null;
		} else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.sinusAllowed)
				&& expr.hasMatchingChild(ExpressionType.SINUS,
						new Sine(expr.findChild(ExpressionType.VARIABLE)))
				&& expr.hasMatchingChild(ExpressionType.SINUS, new Sine(
						new Product(new IntegerConstant(2), expr.findChild(ExpressionType.VARIABLE))))) {
			// sin(x) together with sin(2x), where x is the first variable found. skipNonVariable
			// and sinusAllowed are cleared and stay cleared, and the step is returned without the
			// CarryDownStep filter.
			TrigSubstitution.skipNonVariable = false;
			TrigSubstitution.sinusAllowed = false;
			step = eval.evaluate((Expression) integral);
			inProgress = false;
			return step;
		} else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.cosinusAllowed)
				&& expr.hasMatchingChild(ExpressionType.COSINUS,
						new Cosine(expr.findChild(ExpressionType.VARIABLE)))
				&& expr.hasMatchingChild(ExpressionType.COSINUS, new Cosine(
						new Product(new IntegerConstant(2), expr.findChild(ExpressionType.VARIABLE))))) {
			// The same for cos(x) with cos(2x); cosinusAllowed stays false afterwards.
			TrigSubstitution.skipNonVariable = false;
			TrigSubstitution.cosinusAllowed = false;
			step = eval.evaluate((Expression) integral);
			inProgress = false;
			return step;
		} else if (expr.getType() == ExpressionType.QUOTIENT && eval.isEnabled()
				&& hasUnitCoefficientSum((Quotient) expr, ExpressionType.COSINUS)) {
			// Denominator cos(x) ± 1 (see hasUnitCoefficientSum). denom is its conjugate, built as
			// first term minus second, so cos(x) + 1 gives cos(x) − 1. DistributeFactor multiplies
			// through by it and the result is simplified. ReturnIntegral then rewraps that result
			// with the original variable, bounds and sign, all as one "Rationalize denominator"
			// step.
			Sum denom = new Sum(expr.getOperand(1).getOperand(0).copy(),
					expr.getOperand(1).getOperand(1).copy().negate());
			try {
				DistributeFactor factor = new DistributeFactor((Quotient) expr, denom);
				SimplifyStep simplify = SimplifyStep.create(factor.advance(), eval);
				step = ExpressionUtil.createFunction(integral, new Step[] { factor, simplify,
						ReturnIntegral.fromIntegral(integral, simplify.advance()) }, "Rationalize denominator");
			} catch (StepException e) {
				// If building the steps fails, no step is produced.
				step = null;
				inProgress = false;
			}
		} else if (expr.getType() == ExpressionType.QUOTIENT) {
			// For other quotients, TrigSubstitution.matchesPattern decides which done-flag to
			// clear during evaluation. Both flags are set true afterwards, and a quotient that
			// matches neither pattern returns null.
			if (TrigSubstitution.matchesPattern(((Quotient) expr).getDenominator(),
					((Quotient) expr).getNumerator(), ExpressionType.COSINUS))
				TrigSubstitution.cosineDone = false;
			else if (TrigSubstitution.matchesPattern(((Quotient) expr).getDenominator(), ((Quotient) expr).getNumerator(),
					ExpressionType.SINUS))
				TrigSubstitution.sineDone = false;
			else {
				inProgress = false;
				return result;
			}
			step = eval.evaluate((Expression) integral);
			TrigSubstitution.cosineDone = true;
			TrigSubstitution.sineDone = true;
		} else {
			step = null;
		}
		// Every path that reaches here clears the guard, and a CarryDownStep answer counts as no
		// result.
		inProgress = false;
		if (!(step instanceof CarryDownStep))
			result = step;
		return result;
	}

	/**
	 * True only when the quotient's second operand is a sum whose operands 0 and 1 are a cosine
	 * and an integer of absolute value 1, in either order. For example, cos(x) + 1 and −1 + cos(x)
	 * pass, while cos(x) + 2 and x + 1 fail.
	 */
	public static boolean hasUnitCoefficientSum(Quotient fraction, ExpressionType type) {
		boolean result = true;
		if (type == ExpressionType.SINUS) {

		}
		String var = fraction.findChild(ExpressionType.VARIABLE).toString();
		if (fraction.getOperand(1).getType() != ExpressionType.SUM
				|| (fraction.getOperand(1).getOperand(0).getType() != ExpressionType.COSINUS
						|| fraction.getOperand(1).getOperand(1).getType() != ExpressionType.INTEGER
						|| Math.abs(fraction.getOperand(1).getOperand(1).intValue()) != 1)
						&& (fraction.getOperand(1).getOperand(1).getType() != ExpressionType.COSINUS
								|| fraction.getOperand(1).getOperand(0).getType() != ExpressionType.INTEGER
								|| Math.abs(fraction.getOperand(1).getOperand(0).intValue()) != 1))
			return false;
		return result;
	}

	/**
	 * True when there is no sine and, for the first variable found, cos(x) appears with cos(2x) or
	 * else with cos(4x). cos(x)+cos(2x) passes; cos(x)·cos(3x) and cos(x)·sin(2x) fail. The cast
	 * needs a variable to exist, which applyChainRule's guard checks.
	 */
	public static boolean isCosineMultipleAngle(Expression expr) {
		Variable var = (Variable) expr.findChild(ExpressionType.VARIABLE);
		Cosine cos = new Cosine(var);
		boolean result;
		if (!expr.containsType(ExpressionType.SINUS) && expr.hasMatchingChild(ExpressionType.COSINUS, cos)) {
			cos = new Cosine(new Product(new IntegerConstant(2), var));
			if (expr.hasMatchingChild(ExpressionType.COSINUS, cos))
				result = true;
			else {
				cos = new Cosine(new Product(new IntegerConstant(4), var));
				result = expr.hasMatchingChild(ExpressionType.COSINUS, cos);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The base is unwrapped before its type is checked. floorMod treats negative exponents
	 * consistently: −2 gives 0 and counts as even, −3 gives 1.
	 */
	public static boolean isEvenPowerOf(Expression expr, ExpressionType type) {
		return expr.getType() == ExpressionType.RAISEDEXPRESSION && ((Power) expr).getBase().unwrap().getType() == type
				&& ((Power) expr).getExponent().getType() == ExpressionType.INTEGER
				&& Math.floorMod(((Power) expr).getExponent().intValue(), 2) == 0;
	}

	/**
	 * The check needs type2 anywhere in exp, type1 at index 0, and not type1
	 * at index 1.
	 */
	public static boolean matchesTrigFactor(ExpressionType type1, ExpressionType type2, Expression exp) {
		return exp.containsType(type2) && exp.hasTypeAt(type1, 0) && !exp.hasTypeAt(type1, 1);
	}

	/**
	 * Requires sec at index 0 and not at index 1, a tangent somewhere, and no sine or cosine
	 * anywhere.
	 */
	public static boolean isTangentSecantProduct(Expression exp) {
		return !exp.containsType(ExpressionType.SINUS) && !exp.containsType(ExpressionType.COSINUS)
				&& !exp.hasTypeAt(ExpressionType.SECANT, 1) && exp.hasTypeAt(ExpressionType.SECANT, 0)
				&& exp.containsType(ExpressionType.TANGENT);
	}

	public static boolean isEvenPowerOfSecant(Expression expr) {
		// The same test as isEvenPowerOf with SECANT fixed: sec⁴ matches, while sec³ and a
		// non-integer exponent do not.
		return expr.getType() == ExpressionType.RAISEDEXPRESSION && ((Power) expr).getBase().unwrap().getType() == ExpressionType.SECANT
				&& ((Power) expr).getExponent().getType() == ExpressionType.INTEGER
				&& Math.floorMod(((Power) expr).getExponent().intValue(), 2) == 0;
	}

	public static boolean isEvenPowerOfCosecant(Expression expr) {
		// The same test with COSECANT fixed.
		return expr.getType() == ExpressionType.RAISEDEXPRESSION && ((Power) expr).getBase().unwrap().getType() == ExpressionType.COSECANT
				&& ((Power) expr).getExponent().getType() == ExpressionType.INTEGER
				&& Math.floorMod(((Power) expr).getExponent().intValue(), 2) == 0;
	}
	
	@Override
	public Step apply(StepContext context) {
		Step result = null;
		Expression expr0 = context.getExpression();

		// Only integral expressions are handled; anything else yields null.
		if (expr0.getType() == ExpressionType.INTEGRAL) {
			result = applyChainRule((Integral) expr0, context.getEvaluator());
		}
		return result;
	}

	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();

		statement.appendTranslated("ChainRule", false, true);
		return statement;
	}
}
