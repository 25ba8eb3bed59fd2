/*
 * Works out, for a one-variable expression, the domain intervals, zeros, parity, vertical and
 * horizontal asymptotes, an oblique asymptote, critical and inflection points, and the sign of the
 * first and second derivatives on the intervals between those points. The analyze method must run
 * first: it fills every field that the describe and get methods read, and it writes shared state
 * on ExpressionScreen. Sign tests work by putting a sample point into the expression through a
 * Substitute step and reading a float. They sample 10 to the left of the first point, 10 to the
 * right of the last, and the midpoint of each adjacent pair.
 */
package algebra.solver;

import java.util.ArrayList;
import java.util.Arrays;

import app.solve.Evaluator;
import math.base.Logger;
import math.base.Messages;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Differentiation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;
import math.expr.Variable;
import app.model.StepException;
import algebra.steps.Substitute;
import app.calc.limit.LimitStep;
import mm.ui.ExpressionScreen;

public class FunctionAnalysis {
	/**
	 * Points where the function may be undefined, from findAllRoots. describeIntervals and
	 * computeIntervals treat them as interval boundaries in array order.
	 */
	private Expression singularities[];
	/**
	 * Oblique asymptote m*x + c found by analyze, or null when neither direction gives a finite,
	 * non-zero slope and a finite offset.
	 */
	private Expression inverse;
	private Parity parity = Parity.NONE;
	/**
	 * Singularities where a one-sided limit came out infinite, added at most once per singularity.
	 */
	private final ArrayList discontinuities = new ArrayList();

	// Points in which the derivate is zero
	private ArrayList criticalPoints;


	/** Second derivative is zero */
	private ArrayList inflectionPoints;


	/** Second derivative values at the interval boundaries */
	private float secondYs[];

	/** Whether the second derivative is non-negative on each interval */
	private boolean secondTypes[];

	/**
	 * Builds the domain text from the singularities. A point where the function is finite and
	 * finite on both neighbouring intervals is removed, and the method recurses on the shorter
	 * array. Each remaining interval is emitted with a square bracket on a side where its endpoint
	 * is defined. For 1/x with singularities {0}: the samples at -10 and 10 are finite and 0 is
	 * not, so the result is "(-∞, 0)" and "(0, ∞)" joined by the separator.
	 */
	public static String describeIntervals(Expression function,
			Expression singularities[]) {
		if (singularities == null || singularities.length == 0)
			return "(-\u221e, \u221e)";

		// types has one entry per interval (n points give n+1 intervals), and defined has one per
		// point. Interval i lies to the left of point i.
		boolean types[] = new boolean[singularities.length + 1];
		boolean defined[] = new boolean[singularities.length];
		for (int i = 0; i < singularities.length; i++) {
			defined[i] = isFiniteAt(function, singularities[i]);

			// Interval 0 is tested at s0 - 10. Inner interval i is tested at the midpoint of
			// s[i-1] and s[i], and the last interval at s[n-1] + 10.
			types[i] = i == 0 ? isFiniteAt(function, new Sum(singularities[i],
					new IntegerConstant(-10))) : false;
			if (i == singularities.length - 1) {
				if (i > 0)
					types[i] = isFiniteBetween(function, singularities[i],
							singularities[i - 1]);

				types[i + 1] = isFiniteAt(function, new Sum(singularities[i],
						new IntegerConstant(10)));
			} else if (i > 0) {
				types[i] = isFiniteBetween(function, singularities[i],
						singularities[i - 1]);
			}
		}
		String rval = "";
		for (int i = 0; i < singularities.length; i++) {

			// The last singularity is never dropped, because the check needs i < length - 1.
			if (i < singularities.length - 1 && defined[i]) {
				if (types[i] && types[i + 1]) {
					// The function is defined at this point and on both sides, so drop it
					Expression newSingularities[] = new Expression[singularities.length - 1];
					for (int j = 0; j < newSingularities.length; j++) {
						if (j < i)
							newSingularities[j] = singularities[j];
						else
							newSingularities[j] = singularities[j + 1];
					}
					return describeIntervals(function, newSingularities);
				}
			}

			// The left unbounded interval is only written when its sample point is finite.
			if (i == 0 && types[0]) {
				rval += "(-\u221e, ";
				rval += singularities[i].toDisplayString();
				rval += closeBracket(defined[i]);
			}
			if (i == singularities.length - 1) {
				if (i > 0 && types[i]) {
					if (!rval.isEmpty())
						rval += " \u00b0 ";
					rval += openBracket(defined[i - 1]);
					rval += singularities[i - 1].toDisplayString();
					rval += ", ";
					rval += singularities[i].toDisplayString();
					rval += closeBracket(defined[i]);
				}
				if (types[i + 1]) {
					if (!rval.isEmpty())
						rval += " \u00b0 ";
					rval += openBracket(defined[i]);
					rval += singularities[i].toDisplayString();
					rval += ",";
					rval += " \u221e)";
				}
			} else if (i > 0 && types[i]) {
				if (!rval.isEmpty())
					rval += "\u00b0";
				rval += openBracket(defined[i - 1]);
				rval += singularities[i - 1].toDisplayString();
				rval += ",";
				rval += singularities[i].toDisplayString();
				rval += closeBracket(defined[i]);
			}
		}
		return rval;
	}

	/**
	 * A closed endpoint gives "[" and an open one gives "(". closeBracket is the matching right
	 * side.
	 */
	public static String openBracket(boolean closed) {
		return closed ? "[" : "(";
	}

	/**
	 * Returns the simplified negation of f. A sum is negated term by term (-(x^3-3x) is -x^3+3x),
	 * the form that f(-x) simplifies to.
	 */
	private Expression evaluateOn(Expression f, Evaluator evaluator) {
		// The copy keeps the caller's expression unchanged while children are negated in place.
		Expression negated = f.copy();
		if (negated.getType() == ExpressionType.SUM && !negated.isNegative()) {
			for (int i = 0; i < negated.getChildCount(); i++)
				negated.getChild(i).negate();
		} else {
			negated.negate();
		}
		return evaluator.simplify(negated, 0);
	}

	private String intervalText;
	private ArrayList derivativeIntervals = new ArrayList();
	private float derivativeYs[];
	private boolean derivativeSigns[];

	/** Entries where the derivative sign changes from non-negative to negative */
	private final ArrayList derivativeLeftBoundaries = new ArrayList();

	/** Entries where the derivative sign changes from negative to non-negative */
	private final ArrayList derivativeRightBoundaries = new ArrayList();

	/** Second derivative interval values */
	private ArrayList secondDerivativeIntervals = new ArrayList();

	/**
	 * Like describeIntervals, but it records the sign of f (a derivative) on each interval and f's
	 * float value at each boundary point. The boundaries are the given roots followed by the
	 * singularities, in that order. It reads intervalText and function, so analyze must set them
	 * before calling it. useDerivative picks whether the first-derivative fields or the
	 * second-derivative fields receive the result.
	 */
	private void computeIntervals(Expression f, Expression[] vars,
			boolean useDerivative) {
		ArrayList intervals = new ArrayList();
		// With no roots, the singularities alone become the boundaries.
		if (vars == null || vars.length == 0) {
			if (singularities != null && singularities.length == 0)
				intervals.add("(-\u221e, \u221e)");
			else if (singularities != null)
				vars = singularities;
		} else {
			boolean accepted = false;
			if (singularities == null || singularities.length == 0) {
				accepted = true;
			}
			if (!accepted) {
				Expression newSing[] = new Expression[vars.length
						+ singularities.length];
				for (int i = 0; i < vars.length; i++) {
					newSing[i] = vars[i];
				}
				for (int i = 0; i < singularities.length; i++) {
					newSing[vars.length + i] = singularities[i];
				}
				vars = newSing;
			}
		}

		// For vars {1, 3}: types[0] is the sign at -9, types[1] the sign at the midpoint 2, and
		// types[2] the sign at 13.
		boolean types[] = new boolean[vars.length + 1];
		float ys[] = new float[vars.length];

		for (int i = 0; i < vars.length; i++) {
			ys[i] = evaluateAt(f, vars[i]);
			types[i] = i == 0 ? isNotNegativeAt(f, new Sum(vars[i],
					new IntegerConstant(-10))) : false;
			if (i == vars.length - 1) {
				if (i > 0)
					types[i] = isNonNegativeBetween(f, vars[i], vars[i - 1]);
				types[i + 1] = isNotNegativeAt(f, new Sum(vars[i],
						new IntegerConstant(10)));
			} else if (i > 0) {
				types[i] = isNonNegativeBetween(f, vars[i], vars[i - 1]);
			}
		}

		String infinity = "\u221e";
		// When the function contains pi, the outer ends are labelled with π instead of ∞, and the
		// right-hand interval is always added.
		if (function.containsPi())
			infinity = "\u03C0";

		for (int i = 0; i < vars.length; i++) {
			// The leftmost unbounded interval is listed only if the domain text itself starts at
			// -∞.
			if (i == 0 && intervalText.startsWith("(-\u221e")) {
				intervals.add("(-" + infinity + ", " + vars[i].toDisplayString() + ")");
			} else if (i == 0) {
				// The left-out (-∞, v0) takes its sign along: sign i stays that of interval i.
				types = Arrays.copyOfRange(types, 1, types.length);
			}
			if (i == vars.length - 1) {
				if (i > 0)
					intervals.add("(" + vars[i - 1].toDisplayString() + ", " + vars[i].toDisplayString()
							+ ")");
				// The right unbounded interval is listed when the domain reaches +∞ or when π
				// labels are in use.
				if (intervalText.endsWith("\u221e)") || infinity.equals("\u03C0"))
					intervals.add("(" + vars[i].toDisplayString() + ", " + infinity + ")");
			} else if (i > 0) {
				intervals.add("(" + vars[i - 1].toDisplayString() + "," + vars[i].toDisplayString() + ")");
			}
		}

		if (useDerivative) {
			derivativeYs = ys;
			derivativeSigns = types;
			derivativeIntervals = intervals;
		} else {
			secondYs = ys;
			secondTypes = types;
			secondDerivativeIntervals = intervals;
		}
	}

	/**
	 * An infinite or NaN value counts as not finite. That includes a failed substitution, which
	 * evaluateAt reports as NaN.
	 */
	private static boolean isFiniteAt(Expression f, Expression x) {
		float y = evaluateAt(f, x);
		return !Float.isInfinite(y) && !Float.isNaN(y);
	}

	/**
	 * Samples one point only, the midpoint of the two endpoints.
	 */
	private static boolean isFiniteBetween(Expression f, Expression x1,
			Expression x2) {
		float from = x1.floatValue();
		float to = x2.floatValue();
		float midpoint = (from + to) / 2;
		return isFiniteAt(f, new Constant(midpoint));
	}

	public static String closeBracket(boolean closed) {
		return closed ? "]" : ")";
	}

	private Expression function;

	/** Returns the simplified expression with its variable replaced by its negation */
	private Expression substituteAndEvaluate(Expression expr, Evaluator evaluator) {
		// Replaces the first variable found with a negated copy of it, giving f(-x). A failed step
		// leaves the expression as it was before it is simplified.
		Substitute step = new Substitute(expr, expr.findFirst(ExpressionType.VARIABLE),
		        (expr.findFirst(ExpressionType.VARIABLE)).copy().setNegative(true));
		
		Expression changed = expr; 
		try{
			changed = step.advance();
		}catch(StepException ex){
			// keep the expression unchanged if the substitution fails
		}
		changed = evaluator.simplify(changed, 0);
		return changed;
	}

	/**
	 * Infinite and NaN values count as non-negative here. In isNonNegativeBetween a NaN midpoint
	 * value gives false, because NaN >= 0 is false.
	 */
	private static boolean isNotNegativeAt(Expression f, Expression x) {
		float y = evaluateAt(f, x);
		return Float.isInfinite(y) || Float.isNaN(y) || !(y < 0);
	}

	private static boolean isNonNegativeBetween(Expression f, Expression x1,
			Expression x2) {

		float from = x1.floatValue();
		float to = x2.floatValue();

		float midpoint = (from + to) / (float) 2;
		float y = evaluateAt(f, new Constant(midpoint));
		return y >= 0;
	}

	/**
	 * Substitutes x for the first variable and converts the result to float. A failed
	 * substitution, or a failed conversion, gives NaN. An expression without a variable is
	 * converted directly.
	 */
	private static float evaluateAt(Expression f, Expression x) {
		if (f.contains(ExpressionType.VARIABLE)) {
			Substitute step = new Substitute(f, f.findFirst(ExpressionType.VARIABLE), x);
			try {
				f = step.advance();
			} catch (StepException e) {
				f = null;
			}
		}
		float ret = Float.NaN;
		try {
			ret = f.floatValue();
		} catch (Exception e) {
			// undefined values stay NaN
		}
		return ret;
	}

	/**
	 * For each pair of neighbouring intervals with a sign change, it stores the derivative's value
	 * at the point between them (derivativeYs[i-1]). Non-negative to negative goes to the left
	 * list, and the reverse goes to the right list. Points where that value is NaN are skipped. It
	 * relies on computeIntervals having filled derivativeSigns and derivativeYs for the same
	 * boundaries.
	 */
	private void collectDerivativeBoundaries() {
		if (derivativeIntervals.size() > 1) {
			for (int i = 1; i < derivativeIntervals.size(); i++) {
				if (derivativeSigns[i - 1] && !derivativeSigns[i]
						&& !Float.isNaN(derivativeYs[i - 1])) {
					getDerivativeLeftBoundaries().add(Float.valueOf(derivativeYs[i - 1]));
				} else if (!derivativeSigns[i - 1] && derivativeSigns[i]
						&& !Float.isNaN(derivativeYs[i - 1])) {
					getDerivativeRightBoundaries().add(Float.valueOf(derivativeYs[i - 1]));
				}
			}
		}
	}

	/**
	 * Same rule as collectDerivativeBoundaries, applied to the second-derivative signs and values.
	 */
	private void collectSecondDerivativeBoundaries() {
		if (secondDerivativeIntervals.size() > 1) {
			for (int i = 1; i < secondDerivativeIntervals.size(); i++) {
				if (secondTypes[i - 1] && !secondTypes[i]
						&& !Float.isNaN(secondYs[i - 1])) {
					secondLeftBoundaries.add(Float.valueOf(secondYs[i - 1]));
				} else if (!secondTypes[i - 1] && secondTypes[i]
						&& !Float.isNaN(secondYs[i - 1])) {
					secondRightBoundaries.add(Float.valueOf(secondYs[i - 1]));
				}
			}
		}
	}

	/** Entries where the second derivative sign changes from non-negative to negative */
	private final ArrayList secondLeftBoundaries = new ArrayList();

	/** Entries where the second derivative sign changes from negative to non-negative */
	private final ArrayList secondRightBoundaries = new ArrayList();

	private ArrayList getDerivativeRightBoundaries() {
		return derivativeRightBoundaries;
	}

	private ArrayList getDerivativeLeftBoundaries() {
		return derivativeLeftBoundaries;
	}

	public String getIntervalText() {
		// When the function contains pi, a translated note is appended saying the analysis uses
		// (-π, π).
		return function.containsPi() ? intervalText + Messages.translateSpaced("but we will analyse in", true, true) + "(-" + "\u03C0" + ", " + "\u03C0" + ")" : intervalText;
	}

	private Expression[] zeros;

	/**
	 * Removes, in place, each candidate point whose own float value or function value is NaN. The
	 * index is stepped back after each removal so that the next element is not skipped. Kept
	 * points become numeric Constants, except when the function contains pi, so that symbolic pi
	 * values keep their form. Reads function, so analyze must assign it first.
	 */
	public void removeUndefinedValues(ArrayList vars) {
		for (int i = 0; i < vars.size(); i++) {
			try {
			    boolean hasPI = function.containsPi();
				float t = ((Expression) vars.get(i)).floatValue();
				float yValue = evaluateAt(function.copy(), (Expression) vars.get(i));

				// check if its defined
				if (Float.isNaN(t) || Float.isNaN(yValue)) {
					try {
						vars.remove(i);
						i--;
						continue;
					} catch (Exception e) {
						i--;
						continue;
					}
				} else {
					// replace the value by its numeric constant
					if (!hasPI) vars.set(i, new Constant(t));
				}

			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Stores the function and resets the screen's current expression and timer. It then fills each
	 * result in a set order. The domain text comes before computeIntervals, which reads it. Zeros
	 * are kept only if the function evaluates to exactly 0.0f there. Parity, discontinuities,
	 * horizontal limits and the oblique asymptote need a variable. Then the first derivative's
	 * roots and sign intervals are found, followed by the second derivative's.
	 */
	public void analyze(Expression function) {
		this.function = function;
		ExpressionScreen.currentExpression = function.copy();
		ExpressionScreen.deadline = System.currentTimeMillis() + ExpressionScreen.timeout * 10000000;
		ExpressionScreen.startTimer();
		Evaluator evaluator = new Evaluator();
		Expression f = function.copy();
		singularities = ExpressionUtil.findAllRoots(f, 2.1474836E09F,
				-2.1474836E09F);
		intervalText = FunctionAnalysis.describeIntervals(f, singularities);
		Logger.logDebugWithTag("Graph Analysis", "Simplified input: " + f);

		zeros = ExpressionUtil.findRoots(f);
		if (zeros != null) {
			ArrayList actualZeros = new ArrayList();

			for (int i = 0; i < zeros.length; i++) {
				// This float comparison is exact, so a root whose value comes out as a small
				// non-zero float is dropped.
				if (FunctionAnalysis.evaluateAt(f, zeros[i]) == 0) {
					actualZeros.add(zeros[i]);
				}
			}
			zeros = (Expression[]) actualZeros.toArray(new Expression[0]);
		}
		Variable variable = (Variable) function.findFirst(ExpressionType.VARIABLE);
		if (variable != null) {
			Expression minusf = substituteAndEvaluate(function.copy(), evaluator);
			Expression invX = evaluateOn(function.copy(), evaluator);
			// Equivalent to f gives EVEN. Equivalent to the term-wise negation of f gives ODD.
			// Anything else gives NONE.
			if (ExpressionCompare.isEquivalent(minusf, function)) {
				// f(-x) == f(x)
				parity = Parity.EVEN;
			} else if (ExpressionCompare.isEquivalent(minusf, invX)) {
				// f(-x) == -f(x)
				parity = Parity.ODD;
			} else {
				parity = Parity.NONE;
			}

			// Discontinuities
			int count = singularities == null ? 0 : singularities.length;
			// Limit mode stays switched on while the one-sided limits at each singularity are
			// taken, and is switched off after the loop.
			for (int i = 0; i < count; i++) {
				ExpressionScreen.setLimitMode(true);
				Expression sing = singularities[i].copy();
				// The left-sided limit is tried first. The right side is checked only when the
				// left is finite or not found (null), so each point is added at most once.
				sing.setSide(-1);
				Expression singValue = LimitStep.simplifyUntilMatch(
						null, new LimitExpression(variable,
								sing, (function.copy())),
						evaluator, "Graph", false);
				if (singValue != null && Float.isInfinite(singValue.floatValue())) {
					getDiscontinuities().add(singularities[i]);

				} else {
					sing.setSide(1);
					singValue = LimitStep.simplifyUntilMatch(
							null, new LimitExpression(variable,
									sing, (function.copy())),
							evaluator, "Graph", false);
					if (singValue != null && Float.isInfinite(singValue.floatValue())) {
						getDiscontinuities().add(singularities[i]);

					}
					ExpressionScreen.setLimitMode(true);
				}

			}
			ExpressionScreen.setLimitMode(false);

			Infinity inf = new Infinity();
			// get the upper limit
			inf.setPositive(true);
			// Finite limits at +∞ and -∞ give horizontal asymptotes. Infinite, NaN or unresolved
			// results are ignored.
			Expression singValue = LimitStep.simplifyUntilMatch(
					null, new LimitExpression(variable,
							inf, (function.copy())),
					evaluator, "Graph", false);
			if (singValue != null) {
				float limit = singValue.floatValue();
				if (!Float.isInfinite(limit) && !Float.isNaN(limit)) {
					getLimitValues().add(singValue);
				}
			}

			// Get the lower limit
			inf.setPositive(false);
			singValue = LimitStep.simplifyUntilMatch(
					null, new LimitExpression(variable,
							inf, (function.copy())),
					evaluator, "Graph", false);
			if (singValue != null) {
				float limit = singValue.floatValue();
				if (!Float.isInfinite(limit) && !Float.isNaN(limit)) {
					// The -∞ limit is skipped when it equals the single limit already stored, so y
					// = L appears once for a two-sided asymptote.
					if (!(getLimitValues().size() == 1 && ((Expression) getLimitValues()
							.get(0)).floatValue() == limit)) {
						getLimitValues().add(singValue);
					}
				}
			}

			// Oblique asymptote y = m*x + c towards +infinity
			inf.setPositive(true);
			// Slope m = lim f(x)/x. A slope of exactly 1 as an integer becomes plain x rather than
			// 1*x. Only a finite, non-zero m goes on to the offset c = lim (f(x) - m*x), and the
			// asymptote is stored only if c is finite too. For f = (x^2+1)/x: m = 1 and c = 0, so
			// the asymptote is x + 0.
			singValue = LimitStep.simplifyUntilMatch(
					null, new LimitExpression(variable,
							inf,
							new Quotient(function.copy(), variable)),
					evaluator, "Graph", false);
			Expression param = null;
			if (singValue != null) {
				if (singValue.getType() == ExpressionType.INTEGER
						&& singValue.intValue() == 1)
					param = variable.copy();
				else
					param = new Product(singValue.copy(), variable
							.copy());
				float limit = singValue.floatValue();
				if (!Float.isInfinite(limit) && !Float.isNaN(limit)
						&& !(limit == 0f)) {
					Expression nextStep = LimitStep.simplifyUntilMatch(
							null, new LimitExpression(variable,
									inf, new Sum(
											function.copy(), param
											.copy().setNegative(true))),
							evaluator, "Graph", false);
					if (nextStep != null) {
						float jcVal = nextStep.floatValue();
						if (!Float.isInfinite(jcVal) && !Float.isNaN(jcVal)) {
							inverse = new Sum(param,
									nextStep.copy());
						}
					}
				}
			}
			// The -∞ direction is tried only when +∞ gave no oblique asymptote, so at most one is
			// stored.
			if (inverse == null) {
				// Oblique asymptote towards -infinity
				inf.setPositive(false);
				singValue = LimitStep.simplifyUntilMatch(
						null, new LimitExpression(variable,
								inf,
								new Quotient(function.copy(), variable)),
						evaluator, "Graph", false);
				if (singValue != null) {
					if (singValue.getType() == ExpressionType.INTEGER
							&& singValue.intValue() == 1)
						param = variable.copy();
					else
						param = new Product(singValue.copy(), variable
								.copy());
					float limit = singValue.floatValue();
					if (!Float.isInfinite(limit) && !Float.isNaN(limit)
							&& !(limit == 0f)) {
						Expression nextStep = LimitStep
								.simplifyUntilMatch(
										null, new LimitExpression(
												variable, inf,
												new Sum(
														function.copy(),
														param.copy().setNegative(true))),
										evaluator, "Graph", false);
						if (nextStep != null) {
							float jcVal = nextStep.floatValue();
							if (!Float.isInfinite(jcVal)
									&& !Float.isNaN(jcVal)) {
								inverse = new Sum(param,
										nextStep.copy());
							}
						}
					}
				}
			}

			// A derivative that still contains a Differentiation node after simplification is
			// treated as unsolved, and no critical points are computed.
			firstDerivative = new Differentiation(variable, function.copy());
			firstDerivative = evaluator.simplify(firstDerivative, 0);
			Logger.logDebugWithTag("Graph Analysis",
					"Simplified derivative1: " + firstDerivative);

			Expression criticalPointExpressions[] = null;
			if (firstDerivative == null || firstDerivative.contains(ExpressionType.DIFFERENTATION)) {
				// Do nothing
			} else if (firstDerivative.contains(ExpressionType.VARIABLE)) {

				Expression[] realRoots = ExpressionUtil
						.solveForVariable(firstDerivative);

				if (realRoots != null) {
					criticalPoints = new ArrayList(Arrays.asList(realRoots));
					// Roots where the derivative's solution or the function is undefined are
					// dropped before the intervals are built, so the intervals use only valid
					// points.
					removeUndefinedValues(criticalPoints);
					criticalPointExpressions = (Expression[]) criticalPoints
							.toArray(new Expression[0]);
					computeIntervals(firstDerivative,
							criticalPointExpressions, true);
					collectDerivativeBoundaries();
				} else {
					// Still might show intervals if there are undefined points
					if (singularities == null || singularities.length == 0) {

					} else {
						// With no roots but some singularities, the intervals are still built and
						// split at the singularities. Boundary lists are not collected on this
						// path.
						computeIntervals(firstDerivative,
								criticalPointExpressions, true);
					}
				}
			}

			// Calculate inflection points
			if (firstDerivative == null)
				return;
			secondDerivative = firstDerivative.copy();

			secondDerivative = new Differentiation(variable,
					secondDerivative);

			secondDerivative = evaluator.simplify(
					secondDerivative, 0);
			Logger.logDebugWithTag("Graph Analysis",
					"Simplified secDerivative1: " + secondDerivative);
			// If simplification gives null, it is tried again after evaluator.setMode(2).
			if (secondDerivative == null) {
				evaluator.setMode(2);
				secondDerivative = evaluator.simplify(new Differentiation(variable,
						firstDerivative.copy()), 0);
				Logger.logDebugWithTag("Graph Analysis",
						"Simplified secDerivative2: " + secondDerivative);
			}
			Expression inflectionPointExpressions[] = null;

			if (secondDerivative == null
					|| secondDerivative.contains(ExpressionType.DIFFERENTATION)) {
				// Do nothing
			} else if (secondDerivative.contains(ExpressionType.VARIABLE)) {

				Expression[] realRoots = ExpressionUtil
						.solveForVariable(secondDerivative);
				// If the second derivative cannot be solved, it is rebuilt from the first
				// derivative in mode 2 and solved once more.
				if (realRoots == null) {
					evaluator.setMode(2);
					secondDerivative = new Differentiation(variable,
							firstDerivative.copy());
					secondDerivative = evaluator.simplify(secondDerivative, 0);

					realRoots = ExpressionUtil
							.solveForVariable(secondDerivative);

					Logger.logDebugWithTag("Graph Analysis",
							"Simplified secDerivative3: " + secondDerivative);
				}

				if (realRoots != null) {
					inflectionPoints = new ArrayList(Arrays.asList(realRoots));
					removeUndefinedValues(inflectionPoints);
					inflectionPointExpressions = (Expression[]) inflectionPoints
							.toArray(new Expression[0]);
					computeIntervals(secondDerivative,
							inflectionPointExpressions, false);
					collectSecondDerivativeBoundaries();
				} else {
					// Still might show intervals if there are undefined points
					if (singularities == null || singularities.length == 0) {
					} else {
						computeIntervals(secondDerivative,
								inflectionPointExpressions, false);
					}
				}
			}
		}
	}

	/**
	 * Returns an empty string when there are no zeros or analyze has not run. Otherwise it returns
	 * the translated label followed by "x = value" entries separated by commas.
	 */
	public String describeZeros() {
		String rval = "";
		if (zeros != null && zeros.length != 0) {
			rval = Messages.translateSpaced("zero at", true, true);
			for (int i = 0; i < zeros.length; i++) {
				rval += "x = ";
				rval += zeros[i].toString();
				if (i < zeros.length - 1) {
					rval += ", ";
				}
			}
		}
		return rval;
	}

	public String getParityText() {
		// The enum constant name in lower case is used as the translation key.
		return Messages.translate(parity.toString().toLowerCase());
	}

	public ArrayList getDiscontinuities() {
		return discontinuities;
	}

	public ArrayList getLimitValues() {
		return limitValues;
	}

	private final ArrayList limitValues = new ArrayList();

	public String describeInverse() {
		String rval;
		if (inverse == null) {
			rval = Messages.translate("none");
		} else {
			rval = "y = ";
			// When the function's variable is named y, the label becomes "z =" so that it does not
			// clash with the axis name.
			if (function.findFirst(ExpressionType.VARIABLE) != null
					&& function.findFirst(ExpressionType.VARIABLE).toString()
							.equals("y")) {
				rval = "z = ";
			}
			rval += inverse.toDisplayString();
		}
		return rval;
	}

	public String describeDiscontinuities() {
		String rval;
		// Each entry is shown with the singularity's toString, not toDisplayString, and is
		// followed by two spaces.
		if (discontinuities.size() == 0) {
			rval = Messages.translate("none");
		} else {
			rval = "";
			for (int i = 0; i < discontinuities.size(); i++) {
				rval += "x = " + discontinuities.get(i) + "  ";
			}
		}
		return rval;
	}

	public String describeLimits() {
		String rval;
		if (limitValues.size() == 0) {
			rval = Messages.translate("none");
		} else {
			rval = "";
			for (int i = 0; i < limitValues.size(); i++) {
				rval += "y = " + limitValues.get(i) + "  ";
			}
		}
		return rval;
	}

	public ArrayList getDerivativeIntervals() {
		return derivativeIntervals;
	}

	public String describeCriticalPoints() {
		String rval = "";
		if (criticalPoints == null || criticalPoints.size() == 0) {
			rval = Messages.translate("none");
		} else {
			for (int i = 0; i < criticalPoints.size(); i++) {
				rval += "x = " + criticalPoints.get(i) + "  ";
				// The y-coordinate is the original function evaluated at the point with
				// evaluateAt. An undefined value shows as NaN.
				float yValue = FunctionAnalysis.evaluateAt(
						function.copy(), (Expression) criticalPoints
								.get(i));
				rval += "(" + criticalPoints.get(i) + ", " + yValue + ")";
				if (i < criticalPoints.size() - 1) {
					rval += ", ";
				}

			}
		}
		return rval;
	}

	public String describeInflectionPoints() {
		String rval = "";
		if (inflectionPoints == null || inflectionPoints.size() == 0) {
			rval = Messages.translate("none");
		} else {
			for (int i = 0; i < inflectionPoints.size(); i++) {
				rval += "x = " + inflectionPoints.get(i) + "  ";
				float yValue = FunctionAnalysis.evaluateAt(
						function.copy(), (Expression) inflectionPoints
								.get(i));
				rval += "(" + inflectionPoints.get(i) + ", " + yValue + ")";
				if (i < inflectionPoints.size() - 1) {
					rval += ", ";
				}

			}
		}
		return rval;
	}

	/**
	 * Null until analyze has built the first-derivative intervals. It may be shorter than the
	 * interval list when the leftmost interval was left out.
	 */
	public boolean[] getDerivativeSigns() {
		return derivativeSigns;
	}

	public boolean[] getSecondDerivativeSigns() {
		return secondTypes;
	}

	public ArrayList getSecondDerivativeIntervals() {
		return secondDerivativeIntervals;
	}

	/**
	 * Starts as the constant 0, so the getter has something to copy before analyze runs.
	 */
	private Expression firstDerivative = new IntegerConstant(0);

	public Expression getFirstDerivative() {
		return firstDerivative.copy();
	}

	public Expression getSecondDerivative() {
		return secondDerivative.copy();
	}

	private Expression secondDerivative = new IntegerConstant(0);

}
