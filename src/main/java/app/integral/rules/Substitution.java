/*
 * Finds and carries out a trigonometric substitution for integrals that contain a root or power of
 * a two-term quadratic such as x² + a. integrate first tries CompleteSquareSolver. Failing that,
 * it walks the integrand with findSubstitutionIn, whose findSubstitution builds the substitution
 * via buildSubstitution, substitutes it, simplifies the result and records the change. integrate
 * then integrates the new integral and substitutes back using the inverse function kept in
 * lastPower. The static searching flag blocks re-entry while a search runs, and the static mode
 * set by buildSubstitution is copied into each new Substitution to choose its description.
 */
package app.integral.rules;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import math.base.Logger;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.Variable;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.inversetrig.ArcSec;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import algebra.steps.Substitute;
import algebra.factor.SinCosProductRule;
import mm.rules.algebra.TrigSquareIdentity;
import mm.rules.trig.TrigSubstitution;
import app.solve.Evaluator;
import app.solve.StepContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class Substitution extends CompositeStep2 implements StepFactory {
	/**
	 * Copy of mode taken at construction (0 sine, 1 tangent, 2 secant, −1 none); describe reads
	 * it.
	 */
	private int variant;
	public static boolean searching = false;
	// Chosen trig substitution: 0 sine, 1 tangent, 2 secant, -1 none.
	private static int mode = -1;
	/**
	 * Inverse trig expression from the last substitution built, such as arctan(x·b/a); integrate
	 * substitutes it for the new variable at the end.
	 */
	private static Expression lastPower;

	public Substitution(Integral integral, ArrayList steps) {
		// Steps are copied into an array in list order. mode must already hold this substitution's
		// choice, so construction comes after findSubstitution.
		super(integral, (Step[]) ((Step[]) steps.toArray(new Step[0])).clone());
		variant = mode;
	}

	/**
	 * Returns the step list for expr, or null when expr is neither a root nor a power or when no
	 * substitution fits. With allowQuadratic, only completing the square is tried and every other
	 * outcome is null; without it, only buildSubstitution is used.
	 */
	private static ArrayList findSubstitution(Integral integral, Variable x1, Expression expr,
			Evaluator eval, boolean negative, boolean allowQuadratic) {
		Expression expr1 = integral.getIntegrand().copy();
		ArrayList steps = new ArrayList();
		if (expr.getType() == ExpressionType.ROOT || expr.getType() == ExpressionType.RAISEDEXPRESSION) {
			// The new variable is w, unless the integration variable is already named w, in which
			// case it is z.
			Variable v = new Variable("w");
			if (x1.getName().equals("w")) {
				v = new Variable("z");
			}
			Expression arg = null;
			if (expr.getType() == ExpressionType.ROOT) {
				arg = ((Root) expr).getRadicand();
			} else if (expr.getType() == ExpressionType.RAISEDEXPRESSION) {
				arg = ((Power) expr).getBase();
			}
			Step step;
			// Completing the square needs a degree-2 sum that has three terms, or whose first two
			// terms both contain the variable, and no completion may already be running.
			if (allowQuadratic && !CompleteSquareSolver.busy && arg.getType() == ExpressionType.SUM
					&& ExpressionUtil.getDegree(arg) == 2 && (arg.operandCount() == 3 || (arg.getOperand(0)
							.containsType(ExpressionType.VARIABLE) && arg.getOperand(1).containsType(ExpressionType.VARIABLE)))) {
				try {
					Expression arg0 = arg.copy();
					CompleteTheSquareOp solver = new CompleteTheSquareOp(arg, eval);
					arg = solver.advance();
					if (arg == null) {
						return null;
					}
					steps.add(solver);
					step = new Substitute(integral, arg0, arg);
					integral = (Integral) step.advance();
					steps.add(step);
					if (!allowQuadratic) {
						searching = false;
					}
					CompleteSquareSolver.lastResult = expr;
					// busy is set before the substituted integral is solved, so nested calls skip
					// completion; here it is cleared only when that solve fails.
					CompleteSquareSolver.busy = true;
					Step ibs = IntegralBySubstitution.solve(integral, eval,
							false, ((Power) arg.findChild(ExpressionType.RAISEDEXPRESSION))
									.getBase().unwrap(), null, null);
					if (ibs == null) {
						CompleteSquareSolver.busy = false;
						return null;
					}
					steps.add(ibs);
					return steps;
				} catch (StepException e) {
				}
			}
			if (allowQuadratic) {
				steps = null;
			} else {
				Expression[] pair = buildSubstitution(arg, v);

				if (pair != null) {
					Expression x = pair[0];
					Expression dx = pair[1];
					try {
						// The integration variable is replaced by the substitution, for example x
						// by a·tan(w)/b. The evaluator then simplifies in mode 2 and, if that
						// produced steps, again in mode 1, before SubstitutionRule records the
						// change.
						step = new Substitute(integral.getIntegrand(), x1, x);
						steps.add(step);
						Expression expr2 = step.advance();
						int prevMode = eval.getMode();
						eval.setMode(2);
						try {
						Object[] temp = eval.collectSteps(expr2, 0);
						Expression result = expr2;
						if (temp != null) {
							steps.addAll((Collection) temp[1]);
							result = (Expression) temp[0];

							eval.setMode(1);
							temp = eval.collectSteps((Expression) temp[0], 0);
							if (temp != null) {
								steps.addAll((Collection) temp[1]);
								result = (Expression) temp[0];
							}
							eval.setMode(prevMode);
							step = new SubstitutionRule(integral, x, dx, result, false);
							steps.add(step);
						}
						} finally {
							// Restores the evaluator's mode even when collecting steps throws.
							eval.setMode(prevMode);
						}
					} catch (StepException e) {
						return null;
					}
					// lastPower takes the inverse function, not the substitution, for the
					// back-substitution in integrate.
					lastPower = dx;
				} else
					steps = null;

			}
		} else {
			steps = null;
		}

		return steps;
	}

	/**
	 * Searches depth-first, left to right: expr itself, then each operand and its subtree in turn.
	 * The first non-null list wins, and null means nothing in the tree fits.
	 */
	public static ArrayList findSubstitutionIn(Integral integral, Expression expr, Variable x,
			Evaluator eval, boolean negative, boolean allowQuadratic) {

		ArrayList result = findSubstitution(integral, x, expr, eval, negative, allowQuadratic);
		if (result == null) {
			for (int c = 0; c < expr.operandCount(); c++) {
				result = findSubstitution(integral, x, expr.getOperand(c), eval, negative, allowQuadratic);
				if (result != null) {
					return result;
				}
				result = findSubstitutionIn(integral, expr.getOperand(c), x, eval, negative, allowQuadratic);
				if (result != null) {
					return result;
				}
			}
		} else {
			return result;
		}
		return null;
	}

	/**
	 * A step from CompleteSquareSolver is used as is. Otherwise, unless a search is already
	 * running, a fresh search resets lastPower and mode. Only a chain that ends in an integral
	 * whose own steps are found becomes a Substitution; every other outcome yields null.
	 */
	public static Step integrate(Integral integral, Evaluator eval) {
		CompleteSquareSolver solver = CompleteSquareSolver.solve(integral, eval);

		Step result;
		
		if (solver != null) {
			result = solver;
		} else {
			result = null;
			if (!searching) {
				lastPower = null;
				mode = -1;
				long start = new Date().getTime();
				searching = true;
				ArrayList steps = findSubstitutionIn(integral, integral.getIntegrand(), integral.getVariable(), eval, integral.isNegative(), false);

				if (steps != null) {
					Expression expr;
					try {
						// The last collected step gives the substituted integral. An
						// absolute-value step is appended when one applies, so that the
						// integration steps start from its result.
						expr = ((Step) steps.get(steps.size() - 1)).advance();
						if (expr != null) {
							if (expr.getType() == ExpressionType.INTEGRAL) {
								AbsoluteValueIntegral absIntegral =
										AbsoluteValueIntegral.integrateAbsoluteValue((Integral) expr, eval);
								if (absIntegral != null) {
									steps.add(absIntegral);
								}
								ArrayList integralSteps = ((Integral) ((Step) steps.get(steps.size() - 1)).advance())
										.collectSteps(eval);
								if (integralSteps != null) {
									steps.addAll(integralSteps);
									// Back-substitution replaces the first variable of the final
									// result with lastPower, turning w back into an inverse trig
									// expression in x.
									steps.add(new Substitute(((Step) steps.get(steps.size() - 1)).advance(),
											expr.findChild(ExpressionType.VARIABLE), lastPower));
									result = new Substitution(integral, steps);
								}
							}
						}
					} catch (StepException e) {
					}
				}
				Logger.logDuration(start, Substitution.class.getSimpleName(), integral.toString());
				// Cleared after a caught StepException too, so the next call can search again.
				searching = false;
			}

		}
		return result;
	}

	/**
	 * Needs a two-term sum of degree 2 whose first term normalizes to a power of a bare variable
	 * and whose second term contains no variable. a is the root of the second term's coefficient
	 * and b the root of the first's, both made positive. Signs pick the form: b²x² + a² gives
	 * a·tan(z), −b²x² + a² gives a·sin(z), b²x² − a² gives a·sec(z), and both negative returns
	 * null. The pair is {substitution, arcfunction(x·b/a)}.
	 */
	private static Expression[] buildSubstitution(Expression arg, Variable z) {

		Expression[] result = null;
		if (arg.getType() == ExpressionType.SUM) {
			if (arg.operandCount() == 2) {
				if (ExpressionUtil.getDegree(arg) == 2) {
					if (ExpressionCompare.normalizeTerm(arg.getOperand(0)).getType() == ExpressionType.RAISEDEXPRESSION) {

						if (((Power) ExpressionCompare.normalizeTerm(arg.getOperand(0))).getBase().getType() == ExpressionType.VARIABLE) {
							if (!arg.getOperand(1).containsType(ExpressionType.VARIABLE)) {
								Expression expr1 = ExpressionUtil.extractCoefficient(arg.getOperand(1)).copy().withSign(false);
								Expression expr2 = ExpressionUtil.extractCoefficient(arg.getOperand(0)).copy().withSign(false);
								Expression a = new Root(expr1);
								Expression b = new Root(expr2);
								TrigFunction f;
								Product prod;
								if (a.isConstant()) {
									// Roots that are constant are replaced by integer constants
									// via intValue.
									a = new IntegerConstant(a.intValue());
								}
								if (b.isConstant()) {
									b = new IntegerConstant(b.intValue());
								}
								boolean negA = arg.getOperand(0).isNegative();
								boolean negB = arg.getOperand(1).isNegative();
								if (!negA && !negB) {
									prod = new Product(a, new Tangent(z));
									f = new ArcTan(
											new Quotient(new Product(arg.findChild(ExpressionType.VARIABLE).copy().withSign(false), b), a));
									// The tangent and secant cases also set TrigSubstitution and
									// SinCosProductRule switches, and those stay set after this
									// method returns.
									TrigSubstitution.cotangentBlocked = true;
									TrigSubstitution.secantBlocked = true;
									SinCosProductRule.tangentRuleOff = false;
									mode = 1;
								} else if (negA && !negB) {
									prod = new Product(a, new Sine(z));
									f = new ArcSin(
											new Quotient(new Product(arg.findChild(ExpressionType.VARIABLE).copy().withSign(false), b), a));
									mode = 0;
								} else if (!negA && negB) {
									prod = new Product(a, new Secant(z));
									f = new ArcSec(
											new Quotient(new Product(arg.findChild(ExpressionType.VARIABLE).copy().withSign(false), b),
													a));
									TrigSquareIdentity.allowSecant = true;
									TrigSubstitution.cotangentBlocked = true;
									TrigSubstitution.secantBlocked = true;
									SinCosProductRule.secantRuleOff = false;
									mode = 2;
								} else {
									return null;
								}
								// The substitution is divided by b unless b is the integer 1; for
								// x² + 4, b is 1 and the pair is {a·tan(w), arctan(x·1/a)}.
								if (b.getType() == ExpressionType.INTEGER && b.intValue() == 1) {
									result = new Expression[] { prod, f };
								} else {
									result = new Expression[] { new Quotient(prod, b), f };
								}

							}
						}

					}
				}
			}
		}
		return result;
	}

	@Override
	public Step apply(StepContext context) {
		Expression expr0 = context.getExpression();
		Step result = null;
		if (expr0.getType() == ExpressionType.INTEGRAL) {
			result = integrate((Integral) expr0, context.getEvaluator());
		}
		return result;
	}

	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();
		// variant 0, 1 and 2 (sine, tangent, secant) each have their own key, and any other value
		// gets the generic trig-substitution text. Variant 2 appends its key with appendText
		// rather than appendTranslated.
		if (variant == 0) {
			statement.appendTranslated("since_we_have_1", false, false);
		} else if (variant == 1) {
			statement.appendTranslated("since_we_have_2", false, false);
		} else if (variant == 2) {
			statement.appendText("since_we_have_3");
		} else {
			statement.appendTranslated("solve_use_trig", false, false);
		}
		return statement;
	}
}
