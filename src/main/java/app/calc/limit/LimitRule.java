/*
 * Rewrites the body of a limit using the standard trigonometric limits sin(Θ)/Θ → 1 and (cos Θ −
 * 1)/Θ → 0, producing products of simpler limits. create copies the limit's point and body and
 * passes them to the recursive applyQuotientRule. It accepts the rewrite only if it differs from
 * the body and the evaluator reduces it to a variable-free, non-NaN number. applyQuotientRule
 * finds the side of a quotient that holds a sine or cosine sum, takes its argument as the
 * vanishing term, and removes a matching factor from the other side through stripMatchingTerm. The
 * static trigSum flag, written by isTrigSum, tells these methods which standard limit applies, so
 * the order of their calls matters.
 */
package app.calc.limit;

import java.util.ArrayList;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import algebra.steps.Substitute;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;

/**
 * Step whose single operand is the original limit; the rewrite is computed up front, so
 * computeResult only copies and wraps it.
 */
public class LimitRule extends BaseStep implements StepFactory, LimitOperation {	
	/**
	 * Rewrite from applyQuotientRule with its sign already set by create; it may still hold free
	 * variables, which computeResult encloses in a limit.
	 */
	private final Expression rewritten;
	/**
	 * Copy of the static trigSum taken in the constructor, right after create ran the rewrite, so
	 * later changes to the static flag do not change the formula describe shows.
	 */
	private final boolean trigSumAtInit;
	/**
	 * Shared across all instances. It is set by isTrigSum (including its calls from
	 * containsSinus) and cleared in applyQuotientRule's SINUS case; read by stripMatchingTerm and
	 * applyQuotientRule. describe uses the snapshot trigSumAtInit.
	 */
	private static boolean trigSum = false;
		
	private LimitRule(LimitExpression expr, Expression rewritten) {
		super(new Expression[1]);
		this.operands[0] = expr;
		this.rewritten = rewritten;
		this.trigSumAtInit = trigSum;
	}

	/**
	 * prepare adds the translated heading line; trigSum picks the formula shown for the sample
	 * variable: the cosine sum tending to 0 when true, sine over its argument tending to 1
	 * otherwise.
	 */
	public static StatementText buildDescription(boolean prepare, boolean trigSum) {
		StatementText description = new StatementText();
		
		if (prepare) {
			description.appendTranslated("Prepare the limit to use the rule:", false, true);
		}
		
		if (trigSum) {
			description.appendExpression(
					new Equation(
							new LimitExpression(new Variable("\u0398"), new IntegerConstant(0),
									new Quotient(
											new Sum(
													new Cosine(new Variable("\u0398")),
													new IntegerConstant(-1)),
										new Variable("\u0398"))),
							new IntegerConstant(0),
							Relation.EQ)
					);
		}else {
			description.appendExpression(
					new Equation(
							new LimitExpression(new Variable("\u0398"), new IntegerConstant(0),
									new Quotient(
											new Sine(new Variable("\u0398")),
											new Variable("\u0398"))),
							new IntegerConstant(1),
							Relation.EQ)
					);
		}
		return description;
	}
	
	/**
	 * Turns a power with a numeric non-negative exponent into a product with that many copies of
	 * its base, e.g. x^3 gives x·x·x. The int cast drops any fraction, so 2.5 gives two factors
	 * and 0 gives an empty product. Any other exponent yields null, and applyQuotientRule then
	 * gives up on that quotient.
	 */
	private static Expression expandPower(Power power) {
		Expression result = null;
		if (power.getExponent().isNumeric() && power.getExponent().getFloatValue() >= 0) {
			int number = (int)power.getExponent().getFloatValue();
			Expression[] operands = new Expression[number];
			for (int i = 0; i < number; i++) {
				operands[i] = power.getBase();
			}
			result = new Product(operands);
		}
		return result;
	}
	
	/**
	 * limit is the limit point, not a body. The method returns a rewrite, or expr with its
	 * operands rewritten when no rule fits at the top, or null when a required step fails. For
	 * sin(x)/x at 0, the sine is in the numerator, vanishing becomes x, stripMatchingTerm(x, x)
	 * gives 1, and the result stays 1.
	 */
	private static Expression applyQuotientRule(Expression expr, Expression limit, Evaluator cas) {
		boolean negated = expr.isNegative();
		Expression result = new IntegerConstant(1);
		Expression vanishing = null;
		int pow = 0;
		boolean powerVar = false;
		
		// The label lets the product case jump past the shared tail below once it has built its
		// own result.
		quotientRule:
		if (expr.getType() == ExpressionType.QUOTIENT) {
			// elimination of superfluous parentheses
			if (expr.getOperand(0).getType() == ExpressionType.PARENTHESES) {
				expr.setOperand(0, expr.getOperand(0).getOperand(0));
			}
			if (expr.getOperand(1).getType() == ExpressionType.PARENTHESES) {
				expr.setOperand(1, expr.getOperand(1).getOperand(0));
			}
				
			// Swap operands in case that [1,0] is the trigonometric sum and [0,1] the vanishing term.
			Expression sum = null;
			Expression other = null;
			boolean moved = false;
			if (expr.getType() == ExpressionType.RAISEDEXPRESSION && expr.getOperand(1).isNumeric()) {
				pow = expr.getOperand(1).getIntValue();
				powerVar = true;
				expr = expr.getOperand(0);
			}else if (expr.getOperand(0).getType() == ExpressionType.RAISEDEXPRESSION && expr.getOperand(1).getType() == ExpressionType.RAISEDEXPRESSION
						&& expr.getOperand(0).getOperand(1).isNumeric()
						&& ExpressionCompare.isEquivalent(expr.getOperand(0).getOperand(1),  expr.getOperand(1).getOperand(1))) {
				// Both exponents are numeric and equivalent, so the first one's integer value is
				// kept in pow and reapplied to the final result as a power.
				pow = expr.getOperand(0).getOperand(1).getIntValue();
				powerVar = true;
				// a^n / b^n is handled as (a / b)^n
				expr = new Quotient(expr.getOperand(0).getOperand(0), expr.getOperand(1).getOperand(0));
			}
			
						
			// The side holding a sine or trig sum becomes sum and the other side becomes other.
			// moved records that the sine sits in the denominator, which flips every quotient
			// built below. These calls also set the static trigSum through isTrigSum.
			if (containsSinus(expr.getOperand(0))) {
				sum = expr.getOperand(0);
				other = expr.getOperand(1);
			}else if (containsSinus(expr.getOperand(1))){
				sum = expr.getOperand(1);
				other = expr.getOperand(0);
				moved = true;
			}else {
				return null;
			}
			if (sum == null || other == null) {
				return null;
			}
			
			switch (sum.getType()) {
				case SUM:
					if (!isTrigSum(sum)) {
						return null;
					}
					
					// In a trig sum the cosine's argument is the vanishing term, e.g. x for cos(x)
					// − 1. When the first term is the constant, the second term is taken as the
					// cosine.
					if (sum.getOperand(0).getType() == ExpressionType.COSINUS) {
						vanishing = sum.getOperand(0).getOperand(0);
					}else {
						vanishing = sum.getOperand(1).getOperand(0);
					}
					break;
					// use the equation for limiting Sinus function instead
				case SINUS:
					// A bare sine leaves vanishing null so the tail uses its argument. Clearing
					// trigSum makes a full cancellation yield 1 rather than 0.
					vanishing = null;
					trigSum = false;
					break;
				// There is no break, so control falls through to PRODUCT: sin(x)^2 becomes
				// sin(x)·sin(x) and is handled as a product.
				case RAISEDEXPRESSION:
					sum = expandPower((Power)sum);
					if (sum == null) {
						return null;
					}
				case PRODUCT: {
					ArrayList<Expression> others = new ArrayList<Expression>();
					Expression sinus = null;
					boolean sinThetaY = false;
					// Only the first sine or trig-sum factor whose argument both vanishes and
					// substitutes to exactly 0 at the point becomes sinus. Once sinThetaY is set,
					// every later factor goes to others, so sin(x)·sin(x) keeps one sine and moves
					// the other to others.
					for (int j = 0; j < sum.getOperandCount(); j++) {
						if (sum.getOperand(j).getType() != ExpressionType.SINUS
								&& !isTrigSum(sum.getOperand(j)) || sinThetaY) {
							others.add(sum.getOperand(j));
							continue;
						}else {
							sinus = sum.getOperand(j);
							if (sinus.getType() == ExpressionType.SINUS) {
								vanishing = sinus.getOperand(0);
							}else if (sinus.getOperand(0).getType() == ExpressionType.COSINUS){
									vanishing = sinus.getOperand(0).getOperand(0);
							}else {
								vanishing = sinus.getOperand(1).getOperand(0);
							}
							if (!isVanishing(vanishing, cas, limit)) {
								others.add(sum.getOperand(j));
								continue;
							}else {
								if (vanishing.getType() == ExpressionType.PARENTHESES) {
									vanishing = vanishing.getOperand(0);
								}
								// Substituting the point into a copy of the argument checks for an
								// exact zero. A nonzero value keeps the factor among others, and
								// any exception abandons the whole rewrite.
								try {
									float value = new Substitute(vanishing.copy(), 
											vanishing.findFirst(ExpressionType.VARIABLE), limit.copy())
										.getResult()
										.getFloatValue();
									if (value != 0.0F) {
									// the argument does not vanish at the limit point
									others.add(sum.getOperand(j));	
									}else {
										sinThetaY = true;
									}
								}catch(Exception ex){
									return null;
								}
							}
						}
					}
					// Without a matching sine the product case yields null, which sends control to
					// the operand-wise recursion at the end.
					if (sinThetaY) {
						Expression stripped = stripMatchingTerm(other, vanishing, limit);
						// If the whole argument cannot be removed from other, its second factor is
						// tried instead and its first factor becomes a coefficient, e.g. for 3·x
						// only x is removed and 3 joins the remaining factors.
						if (stripped == null && vanishing.getType() == ExpressionType.PRODUCT) {
							stripped = stripMatchingTerm(other, vanishing.getOperand(1), limit);
							others.add(vanishing.getOperand(0));
						}
						if (stripped == null) {
							return null;
						}
						
						// combine the remaining factors
						Expression others2 = new Product(others.toArray(new Expression[0]));
						if (others.size() == 1) {
							others2 = others2.getOperand(0);
						}
						
						// The remaining factors and what is left of other form one quotient, taken
						// as a limit if it still holds a variable. It is multiplied by the
						// standard limit sin/argument, or argument/sin when the sine was in the
						// denominator.
						Expression quotient;
						if (moved) {
							quotient = new Quotient(stripped, others2);
							if (quotient.contains(ExpressionType.VARIABLE)) {
								quotient = new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, quotient);
							}
							result = new Product(quotient,
									new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
											new Quotient(vanishing, sinus)));
						}else {
							quotient = new Quotient(others2, stripped);
							if (quotient.contains(ExpressionType.VARIABLE)) {
								quotient = new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, quotient);
							}
							result = new Product(quotient,
									new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
											new Quotient(sinus, vanishing)));
						}
					}else {
						result = null;
					}
					// the rule has been handled for the product, skip the rest
					break quotientRule;
				}
				default:
					return null;
			}
			// apply quotient rule on the rest
			if (vanishing == null) {
				// When nothing set it, the vanishing term is the sine's own argument, e.g. x for
				// sin(x).
				vanishing = sum.getOperand(0);
			}
			// An argument that tends neither to zero nor to infinity at the point fits no standard
			// limit, so the rewrite is dropped.
			if (isVanishing(vanishing, cas, limit)) {
				if (vanishing.getType() == ExpressionType.PARENTHESES) {
					vanishing = vanishing.getOperand(0);
				}
			}else {
				return null;
			}
			// This is the same fallback as in the product case. For sin(3x)/x, if 3x is the
			// product of 3 and x, x is removed from the denominator and 3 becomes the coefficient,
			// giving 3 · lim sin(3x)/(3x).
			Expression stripped = stripMatchingTerm(other, vanishing, limit);
			if (stripped == null && vanishing.getType() == ExpressionType.PRODUCT) {
				stripped = stripMatchingTerm(other, vanishing.getOperand(1), limit);
				result = vanishing.getOperand(0);
				if (result.contains(ExpressionType.VARIABLE)) {
					result = new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, result);
				}
			}
			if (stripped == null) {
				return null;
			}
			
			// the vanishing term cancels completely
			if (stripped.getType() == ExpressionType.INTEGER && 
				(stripped.getIntValue() == 1 || stripped.getIntValue() == 0)) {
				// With the coefficient still 1 and the vanishing term fully cancelled, the value
				// is the standard limit itself.
				if (result.isNumeric() && result.getIntValue() == 1) {
					// the result stays 1 unless it is a trigonometric sum or the limit is infinite
					if (trigSum || isInfiniteLimit(vanishing, cas, limit)) {
						result = new IntegerConstant(0);
					}
				}else {
					// A coefficient from the fallback is kept and multiplied by the standard
					// limit; it is inverted as 1/coefficient when the sine was in the denominator.
					if (moved) {
						result = new Product(new Quotient(new IntegerConstant(1), result),
								new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
									new Quotient(vanishing, sum)));
					}else {
						result = new Product(result,
							new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
								new Quotient(sum, vanishing)));
					}
				}
			}else {
				// A leftover part of other stays in the quotient with the coefficient. For
				// sin(x)/x^2, x^2 loses one power of x, giving lim 1/x^(2−1) · lim sin(x)/x.
				Expression quotient;
				if (moved) {
					quotient = new Quotient(stripped, result);
					if (quotient.contains(ExpressionType.VARIABLE)) {
						quotient = new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, quotient);
					}
					result = new Product(quotient,
						new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
							new Quotient(vanishing, sum)));				
				}else {
					quotient = new Quotient(result, stripped);
					if (quotient.contains(ExpressionType.VARIABLE)) {
						quotient = new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, quotient);
					}
					result = new Product(quotient,
						new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
							new Quotient(sum, vanishing)));
				}
			}
			
		}else if (expr.getType() == ExpressionType.PRODUCT) {
			// check factor and others for trigonometric limit, call method recursive
			ArrayList<Expression> others;
			// A product is split at its first factor that the rule changes. Here vanishing only
			// supplies the variable that labels the new limits, and a product with no variable is
			// refused.
			vanishing = expr.findFirst(ExpressionType.VARIABLE);
					if (vanishing == null) {
						return null;
					}
			result = null;
			for (int j = 0; j < expr.getOperandCount(); j++) {
				// Each factor is tried recursively; a null or unchanged result moves on to the
				// next factor.
				result = applyQuotientRule(expr.getOperand(j), limit, cas);
				// skip factors that cannot be reduced
				if (result == null || ExpressionCompare.isEquivalent(result, expr.getOperand(j))) {
					result = null;
					continue;
				}else {
					others = new ArrayList<Expression>();
					for (int k = 0; k < expr.getOperandCount(); k++) {
						if (k != j) {
							others.add(expr.getOperand(k));
						}
					}
					// The product becomes lim(other factors) · lim(original factor), both at the
					// same point, e.g. x·(sin(x)/x) gives lim x · lim sin(x)/x.
					result = new Product(new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit,
							ExpressionUtil.toProduct(others)),
							new LimitExpression((Variable)vanishing.findFirst(ExpressionType.VARIABLE), limit, expr.getOperand(j)));
					break;
				}
			}
		}else {
			// If no factor is eligible for the quotient rule, search within all operands
			result = null;
		}
		
		
		if (result == null) {
			// Nothing applied at this level, so each operand is tried on a copy and replaced when
			// it yields a rewrite. If no operand changes, create sees expr as equivalent to the
			// body and rejects it.
			for (int j = 0; j < expr.getOperandCount(); j++) {
				Expression exArr = applyQuotientRule(expr.getOperand(j).copy(), limit, cas);
				if (exArr != null) {
					expr.setOperand(j, exArr);
				}
			}
			return expr;
		}else if (vanishing.isNegative()) {
			return null;
		}else if (powerVar) {
			// The a^n/b^n form was solved as a/b, so the result is raised back to n.
			result = new Power(result, pow);
		}
		// The rewrite takes the place of expr, so it carries expr's minus (-sin(x)/x gives -1).
		return result.withNegative(result.isNegative() != negated);
	}
	
	/**
	 * Removes term from expr and returns what remains, or null when term is not found. In a
	 * product, every factor equal to term is dropped and a power of term loses one from its
	 * exponent. A quotient factor that equals term except for a negated numerator also matches and
	 * marks the remainder negative. Removing every factor leaves nothing and gives null.
	 */
	private static Expression stripMatchingTerm(Expression expr, Expression term, Expression limit) {
		Expression result = null;
		switch (expr.getType()) {
			case PRODUCT: {
				ArrayList<Expression> others = new ArrayList<Expression>();
				boolean inv = false;
				boolean moved = false;
				for (int j = 0; j < expr.getOperandCount(); j++) {
					if (ExpressionCompare.isStructurallyEqual(expr.getOperand(j), term)
						|| (term.getType() == ExpressionType.QUOTIENT && expr.getOperand(j).getType() == ExpressionType.QUOTIENT
						&& ExpressionCompare.isStructurallyEqual(term.getOperand(0),
								expr.getOperand(j).getOperand(0).normalize().copy().negate())
						&& ExpressionCompare.isStructurallyEqual(term.getOperand(1),
								expr.getOperand(j).getOperand(1).normalize()))
						) {
						// inv is true only for the negated-numerator match; with several matches,
						// the last one decides.
						inv =  !ExpressionCompare.isStructurallyEqual(expr.getOperand(j), term);
						moved = true;
					}else if (expr.getOperand(j).getType() == ExpressionType.RAISEDEXPRESSION) {
						if (ExpressionCompare.isStructurallyEqual(((Power)expr.getOperand(j)).getBase(), term)) {
							others.add(new Power(((Power)expr.getOperand(j)).getBase(),
									new Sum(((Power)expr.getOperand(j)).getExponent(), new IntegerConstant(-1))));
							moved = true;
						}else {
							others.add(expr.getOperand(j));
						}
					}else {
						// if no matching term has been found, just copy the other factors
						others.add(expr.getOperand(j));
					}
				}
				// no matching term has been found
				if (!moved) {
					break;
				}
				if (others.size() == 0) {
					return result;
				}
				result = new Product(others.toArray(new Expression[0]));
				if (others.size() == 1) {
					result = result.getOperand(0);
				}
				// A remainder that already contains a limit is wrapped in a limit of term's
				// variable at the point.
				if (result.contains(ExpressionType.LIMITEXPRESSION)) {
					result = new LimitExpression((Variable)term.findFirst(ExpressionType.VARIABLE), limit, result);
				}
				
				result = result.setNegative(inv);
				break;
			}
			case RAISEDEXPRESSION:
				// x^3 with term x gives x^(3+(−1)). A power equal to term as a whole leaves 1, or
				// 0 under trigSum.
				if (ExpressionCompare.isStructurallyEqual(((Power)expr).getBase(), term)) {
					return new Power(((Power)expr).getBase(),
							new Sum(((Power)expr).getExponent(), new IntegerConstant(-1)));
				}else if (ExpressionCompare.isStructurallyEqual(expr, term)) {
					if (trigSum) {
						return new IntegerConstant(0);
					}else {
						return new IntegerConstant(1);
					}
				}else {
					return null;
				}
			default:
				break;
		}
		// Reached for expressions that are neither products nor powers, and for products where no
		// factor matched; these need the whole expression to equal term.
		if (ExpressionCompare.isStructurallyEqual(expr, term)
					|| (term.getType() == ExpressionType.QUOTIENT && expr.getType() == ExpressionType.QUOTIENT
							&& ExpressionCompare.isStructurallyEqual(term.getOperand(0),
									expr.getOperand(0).copy().negate())
							&& ExpressionCompare.isStructurallyEqual(term.getOperand(1),
									expr.getOperand(1)))) {
			if (trigSum) {
				result = new IntegerConstant(0);
			}else {
				result = new IntegerConstant(1);
			}
			if (!ExpressionCompare.isStructurallyEqual(expr, term)) {
				result.negate();
			}
		}
		return result;
	}

	/**
	 * Returns the step only when the rewrite differs from the body and the evaluator reduces a
	 * copy of it to a number; otherwise returns null.
	 */
	public static LimitRule create(LimitExpression eqn, Evaluator cas) {
		// work on copies so the original limit stays unchanged
		Expression value = eqn.getPoint().copy();
		Expression limit = eqn.getExpression().copy();
		Expression rewritten = applyQuotientRule(limit.copy(), value, cas);
		if (rewritten != null && !ExpressionCompare.isEquivalent(rewritten, limit)) {
			Expression res = cas.simplify(rewritten.copy(), 0);
			// Final check
			if (res != null && !res.contains(ExpressionType.VARIABLE) && !Float.isNaN(res.getFloatValue())) {
				// The stored rewrite is negative exactly when one, but not both, of the limit and
				// its body carries a minus, so −lim sin(x)/x stores −1.
				return new LimitRule(eqn,
						rewritten.setNegative(limit.isNegative() != eqn.isNegative()));
			}
		}
		return null;
	}
	
	
	/**
	 * Matches a two-term sum whose terms are each a cosine or the constant 1 of either sign, such
	 * as cos(x) − 1. Every call overwrites the static trigSum with its answer.
	 */
	public static boolean isTrigSum(Expression expr) {
		if (expr.getType() == ExpressionType.SUM && expr.getOperandCount() == 2
			&& (ExpressionCompare.isStructurallyEqual(expr.getOperand(0).copy().setNegative(false), new IntegerConstant(1)) ||
				expr.getOperand(0).getType() == ExpressionType.COSINUS )
			&& (ExpressionCompare.isStructurallyEqual(expr.getOperand(1).copy().setNegative(false), new IntegerConstant(1)) ||
				expr.getOperand(1).getType() == ExpressionType.COSINUS )){
				trigSum = true;
			return true;
		}
		trigSum = false;
		return false;
	}
	
	/**
	 * Wraps expr in a limit at value, using the first variable found, and lets
	 * LimitStep.simplifyUntilMatch evaluate it. A null outcome counts as finite.
	 */
	public static boolean isInfiniteLimit(Expression expr, Evaluator cas,
			Expression value) {
		expr = LimitStep.simplifyUntilMatch(null,
				new LimitExpression((Variable)expr.findFirst(ExpressionType.VARIABLE),
					value,
					expr),
				cas, LimitRule.class.toString(), false);
		return (expr != null && Float.isInfinite(expr.getFloatValue()));

	}
	
	/**
	 * Both zero and infinity count as vanishing, since either fits the rewrite.
	 */
	public static boolean isVanishing(Expression expr, Evaluator cas,
			Expression value) {
		// Without an evaluator nothing can be checked, so every term is accepted.
		if (cas == null) {
			return true;
		}else if (expr.normalize().getType() == ExpressionType.PRODUCT  && expr.contains(ExpressionType.CONSTANT) && 
				(value.getType() == ExpressionType.INFINITY || value.getFloatValue() == 0)) {
			// A product holding a constant is accepted without evaluation when the point is 0 or
			// infinity.
			return true;
		}else {
			Variable var = (Variable)expr.findFirst(ExpressionType.VARIABLE);
			if (var == null) {
				// A term with no variable is still evaluated as a limit in a fresh variable named
				// x.
				var = new Variable("x");
			}
			expr = LimitStep.simplifyUntilMatch(null,
				new LimitExpression(var,
					value,
					expr),
				cas, LimitRule.class.toString(), false);
			return ((expr != null && Float.isInfinite(expr.getFloatValue())) || (expr != null && expr.getFloatValue() == 0));
		}
	}
	
	/**
	 * Drops one layer of parentheses, then checks expr and its direct operands only; deeper
	 * nesting is not searched. A sine found first skips the isTrigSum call, so trigSum keeps its
	 * old value.
	 */
	private static boolean containsSinus(Expression expr) {
		if (expr.getType() == ExpressionType.PARENTHESES) {
			expr = expr.getOperand(0);
		}
		if (expr.getType() == ExpressionType.SINUS || isTrigSum(expr)) {
			return true;
		}else {
			for (int j = 0; j < expr.getOperandCount(); j++) {
				if (expr.getOperand(j).getType() == ExpressionType.SINUS || isTrigSum(expr.getOperand(j))) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public Expression computeResult() {
		// Works on copies, so the stored rewrite and operand stay as built.
		LimitExpression expr = (LimitExpression)operands[0].copy();
		Expression value = expr.getPoint();
		expr.getExpression();
		
		// Brackets left around the whole rewrite, as in (1), are dropped.
		Expression result = rewritten.copy().unwrap();
		// A rewrite with a free variable and no limit of its own is wrapped in a limit of the
		// original variable at the original point.
		if (result.contains(ExpressionType.VARIABLE) && !result.contains(ExpressionType.LIMITEXPRESSION)) {
			result = new LimitExpression(expr.getVariable(), value, result);
		}
		return result;
	}

	/**
	 * Only a limit expression can produce a step; anything else, or a limit the rule cannot
	 * rewrite, yields null.
	 */
	public LimitRule fromContext(StepContext ctx) {
		Expression expr = ctx.getExpression();
		if (expr instanceof LimitExpression) {
			return create((LimitExpression)expr, ctx.getEvaluator());
		}else {
			return null;
		}
	}

	@Override
	public Step apply(StepContext ctx) {
		return fromContext(ctx);
	}

	/**
	 * The preparation heading is shown when the computed result is itself a limit, and the formula
	 * follows trigSumAtInit.
	 */
	@Override
	public StatementText describe() {
		return buildDescription(
				result.getType() == ExpressionType.LIMITEXPRESSION,
				trigSumAtInit
				);
	}
}
