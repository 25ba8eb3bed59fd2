/*
 * Searches an integral's integrand for a subexpression to replace by a fresh variable, rewrites
 * the integral in that variable, and bundles the resulting steps into one composite step. solve is
 * the entry point, reached through apply. It saves and forces flags on RationalizeDenominator,
 * TrigSubstitution and TrigSquareIdentity. It then either tries a given element with
 * trySubstitution or lets findSubstitution walk the tree and try each candidate. After that it
 * restores the flags and falls back to integration by parts or Substitution. All calls share the
 * static fields, which record earlier attempts, recursion depth and the pending steps, so reset
 * must run between independent top-level problems; solve does this itself at depth 0.
 */
package app.integral.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Integral;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Power;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;
import math.expr.trig.TrigFunction;
import app.solve.Evaluator;
import app.solve.EquationSolver;
import app.solve.StepContext;
import math.base.Logger;
import math.base.StatementText;
import math.base.VariableSolver;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import algebra.fractions.RationalizeDenominator;
import mm.rules.algebra.TrigSquareIdentity;
import algebra.factor.LcdCombine;
import mm.rules.trig.TrigSubstitution;
import algebra.steps.Substitute;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

/**
 * Composite step holding the substitution step and its follow-up steps. As a StepFactory it hands
 * integrals to solve.
 */
public class IntegralBySubstitution extends CompositeStep2 implements StepFactory {

	/**
	 * Set on each accepted substitution to sourceExpr, the old variable written in terms of the
	 * new one; the constructor overwrites it as well. solve reads its variable to decide whether a
	 * back-substitution step is needed.
	 */
	private static Expression substitutionExpr; // substitution u
	/**
	 * True when the accepted substitution went through the quotient check, i.e. when
	 * trySubstitution's solved flag was set.
	 */
	private static boolean inverted;

	/**
	 * solve falls back to this to find the new variable when substitutionExpr is null, which
	 * happens for degenerate roots.
	 */
	private static Expression substitutionTarget; // integrand with substitution u
	/**
	 * The last sourceExpr and element that were tried. isBlockedSubstitution compares new
	 * candidates against them so that the same or a similar substitution is not repeated.
	 */
	private static Expression previousSubstitution;
	private static Expression previousElement;
	/**
	 * First variable seen in a substituted element. When a later solve produces an element with a
	 * variable of the same name, the per-attempt state and the saved flags are restored early.
	 */
	private static Variable lastVariable;

	/**
	 * Filled by trySubstitution; once a candidate is accepted, the SubstitutionRule step is first.
	 * solve copies the whole list into the composite step.
	 */
	private static ArrayList pendingSteps;
	/**
	 * While true, solve returns null at once. collectSteps sets it at depth 2 and above.
	 */
	public static boolean inNestedSolve = false;
	/**
	 * Every sourceExpr in use by an open attempt is kept here. A candidate equivalent to any entry
	 * is blocked, and solve truncates the list back to its size on entry.
	 */
	public static ArrayList substitutionHistory = new ArrayList(); // (previous or current) integrand we are 'substituting from'
	/**
	 * Raised by collectSteps around nested integral solving. At depth 2 only candidates of degree
	 * one are tried.
	 */
	private static byte depth = 0; // recursion depth

	public IntegralBySubstitution(Integral integral, Expression substitutionExpr, Step[] steps) {
		super(integral, steps);
		IntegralBySubstitution.substitutionExpr = substitutionExpr;
	}

	/**
	 * Solves u = element for x with EquationSolver and returns the right side of the resulting x =
	 * … equation; for u = 2x+1 that is x = (u−1)/2, giving (u−1)/2. Returns null when the equation
	 * is not solvable or the solution is not of the form variable = expression. If the solver
	 * throws, the stack trace is printed and the value assigned so far is returned.
	 */
	private static Expression expressVarByU(Expression element, Expression x, Variable u, Evaluator e) {
		Expression substitutionExpr = null;
		Equation eq = new Equation(new Symbol(u.getName()), element, Relation.EQ);

		EquationSolver es = new EquationSolver(eq, null, (Variable) x);
		long time = new Date().getTime();
		if (es.isSolvable()) {
			try {
				substitutionExpr = es.getSolution();

				// With several solutions, only one equation found inside the disjunction is used.
				if (substitutionExpr.getType() == ExpressionType.DISJUNCTION)
					substitutionExpr = substitutionExpr.find(ExpressionType.EQUATION);

				if (substitutionExpr != null && substitutionExpr.getType() == ExpressionType.EQUATION
						&& ((Equation) substitutionExpr).getLeft().getType() == ExpressionType.VARIABLE) {
					substitutionExpr = ((Equation) substitutionExpr).getRight();
					substitutionExpr = VariableSolver.replaceMatchingConstant(substitutionExpr, u.getName());
				} else
					substitutionExpr = null;

			} catch (StepException e1) {
				e1.printStackTrace();
			}
		}

		Logger.logDuration(time, " [ExpressVarByU] ", eq.toString());
		return substitutionExpr;
	}

	/**
	 * Returns the first element, not the substitution, for which trySubstitution succeeds, or
	 * null. Children of ordinary nodes are tried whole before their own subtrees; children of
	 * powers and quotients are tried only after their subtrees; the node itself is tried last. For
	 * (x²+1)³·x the factor (x²+1)³ is tried before anything inside it, but x²+1 is tried before
	 * (x²+1)³ would be tried as a child of a power.
	 */
	public static Expression findSubstitution(Integral original, Expression integrand, Expression x, Evaluator e,
			boolean negate, boolean first) {

		Expression result = null;
		for (int i = 0; i < integrand.getChildCount(); i++) {
			if (integrand.getType() != ExpressionType.RAISEDEXPRESSION && integrand.getType() != ExpressionType.QUOTIENT) {
				Expression subst = trySubstitution(original, x, integrand.getChild(i).copy(), e, negate, first, null,
						null);

				if (subst != null) {
					result = subst;
					return result;
				}

			}

			// check for sub expressions
			Expression expr = findSubstitution(original, integrand.getChild(i), x, e, negate, first);

			if (expr != null) {
				result = expr;
				return result;
			}

			// retry subexpression if it is a raised expression or quotient
			if (integrand.getType() == ExpressionType.RAISEDEXPRESSION || integrand.getType() == ExpressionType.QUOTIENT) {
				Expression subst = trySubstitution(original, x, integrand.getChild(i).copy(), e, negate, first, null,
						null);

				if (subst != null) {
					result = subst;
					return result;
				}
			}
		}

		// check for integrand itself
		Expression subst = trySubstitution(original, x, integrand.copy(), e, negate, first, null, null);

		if (subst != null) {
			result = subst;
		}
		return result;

	}

	/**
	 * Tests one candidate element. On success it fills pendingSteps, records the substitution in
	 * the static fields and returns the element; otherwise it returns null. A non-null target
	 * picks the new variable's name, and a non-null origSolution replaces the divisor that
	 * SubstitutionRule.integrate would otherwise supply.
	 */
	private static Expression trySubstitution(Integral original, Expression x, Expression element, Evaluator e,
			boolean negate, boolean first, Expression target, Expression origSolution) {
		if (!element.contains(ExpressionType.VARIABLE))
			return null;

		// Works on a copy so that the caller's integral stays unchanged when the candidate is
		// rejected.
		Expression integrand = ((Integral) original).getIntegrand().copy();

		element = element.normalize(false);

		// only roots, sums, powers, quotients, non-negative products, logarithms and trig functions
		if (!(element.getType() == ExpressionType.ROOT
				|| element.getType() == ExpressionType.SUM
				|| element.getType() == ExpressionType.RAISEDEXPRESSION
				|| element.getType() == ExpressionType.QUOTIENT
				|| (element.getType() == ExpressionType.PRODUCT && !element.isNegative())
				|| element.getType() == ExpressionType.LOGARITHM
				|| element instanceof TrigFunction))
			return null;

		// Roots with a negative radicand, and roots nested inside another root's radicand, are
		// never substituted.
		if ((element.getType() == ExpressionType.ROOT && ((Root) element).getRadicand().isNegative())
				|| (element.getType() == ExpressionType.ROOT && ((Root) element).getRadicand().contains(
						ExpressionType.ROOT)))
			return null;

		if (element.isConstant())
			return null;

		if ((element.getType() == ExpressionType.QUOTIENT
				&& element.getChild(1).getType() == ExpressionType.SUM && element.getChild(1).contains(
				ExpressionType.VARIABLE)) // (2x+5)/(3x+5)
				|| (target == null && !e.isUnsolved(element.copy()))) // (x^2+2x+1)
			return null;

		// Limits nested attempts to linear candidates such as 3x+1; x²+1 is rejected at this
		// depth.
		if (depth == 2 && ExpressionUtil.getDegree(element) != 1)
			return null;

		// do not try substituting a fraction with roots in numerator and denominator
		if (element.getType() == ExpressionType.QUOTIENT
				&& element.getChild(0).contains(ExpressionType.ROOT)
				&& element.getChild(1).contains(ExpressionType.ROOT))
			return null;

		// Picks a name that differs from x, comparing only its first character: x gives u, u gives
		// v and v gives w.
		char original_ = ((Variable) x).getName().charAt(0);
		Variable u = original_ == 'v' ? new Variable("w")
				: original_ == 'u' ? new Variable("v") : new Variable("u");

		// With a target, its variable t is reused if present; otherwise the first variable found
		// in the target is used.
		if (target != null) {
			if (target.contains(ExpressionType.VARIABLE, new Variable("t")))
				u = new Variable("t");
			else
				u = (Variable) target.find(ExpressionType.VARIABLE);
		}

		// Stays null for degenerate roots. Such candidates then succeed only if the quotient check
		// below removes every x.
		Expression sourceExpr = null;
		if (!isDegenerateRoot(element))
			sourceExpr = expressVarByU(element.copy(), x, u, e);

		if (isBlockedSubstitution(previousSubstitution, sourceExpr, element, previousElement))
			return null;

		if (hasProductWithSum(true, element, integrand) || isSumOverQuotient(element, integrand))
			return null;

		// Roots are not replaced here. If Substitute throws, the integrand copy stays unchanged.
		if (element.getType() != ExpressionType.ROOT) {
			try {
				integrand = new Substitute(integrand, element, u).advance();
			} catch (StepException ex) {
				ex.printStackTrace();
			}
		}

		// These flags apply while the evaluator checks the quotient; skipNonVariable is set back
		// to true right after the check.
		TrigSubstitution.skipNonVariable = false;
		LcdCombine.running = false;

		// enable only the sine/cosine square identity that is relevant
		if (element.getType() == ExpressionType.SINUS) {
			TrigSquareIdentity.allowCosine = true;
			TrigSquareIdentity.allowSine = false;
		} else if (element.getType() == ExpressionType.COSINUS) {
			TrigSquareIdentity.allowCosine = false;
			TrigSquareIdentity.allowSine = true;
		}

		int oldMode = 0;
		Expression integral = origSolution;

		Object[] subSteps = null;

		// Roots skip the quotient check, so subSteps stays null and the branch below then requires
		// sourceExpr.
		if (element.getType() != ExpressionType.ROOT) {
			// no solution originally supplied
			if (origSolution == null)
				integral = SubstitutionRule.integrate(element, u);

			// The evaluator's mode is switched only for this check and is restored afterwards on
			// every path.
			oldMode = e.getMode();
			e.setMode(2);

			// verify quotient with sub steps
			if (integral != null && !first) {
				subSteps = e.collectSteps(new Quotient(integrand.copy(), integral), 0);
				if (subSteps != null) {
					// A second pass in another mode runs on the first result and replaces it if it
					// yields anything.
					e.setMode(1);
					Object[] options = e.collectSteps((Expression) subSteps[0], 0);
					if (options != null)
						subSteps = options;
				} else {
					// When the evaluator finds no steps, the raw quotient is used as the new
					// integrand.
					subSteps = new Expression[] { new Quotient(integrand.copy(), integral) };
				}
			}

			e.setMode(oldMode);
		}

		TrigSubstitution.skipNonVariable = true;
		boolean solved = false;
		Expression newIntegrand = null;
		Integral newIntegral = null;

		// match element
		if (subSteps != null) {
			newIntegrand = (Expression) subSteps[0];

			try {
				Substitute subst = new Substitute(newIntegrand, element.copy(), u);
				// Normalized so a product nested by the division (e^t·(u·ln(u+1))) is one product
				// whose factors later steps can cancel.
				if (subst != null)
					newIntegrand = subst.advance().normalize(false);
			} catch (StepException ex) {
				// If the replacement fails, the quotient is kept with the element still written in
				// x.
				;
			}

			// A quotient that still has x in it can be rewritten only through sourceExpr; without
			// sourceExpr the candidate fails.
			if (newIntegrand.contains(ExpressionType.VARIABLE, x) && sourceExpr == null)
				return null;

			// next substitution
			if (sourceExpr != null) {
				// The entry is added before any nested work so that nested attempts cannot pick
				// the same substitution. It is removed again only on success.
				substitutionHistory.add(sourceExpr);
				try {
					newIntegrand = new Substitute(newIntegrand, x, sourceExpr).advance();
				} catch (StepException ex) {
					ex.printStackTrace();
				}
			}

			solved = true;

			// This result is used only if the SubstitutionRule step below throws; otherwise that
			// step's result replaces it.
			newIntegral = (Integral) SubstitutionRule.applySubstitution(newIntegrand,
					(Integral) new Integral((Variable) x, integrand,
							((Integral) original).getLowerLimit(), ((Integral) original).getUpperLimit())
							.withReversed(negate), element, sourceExpr, true);

			// A quotient whose denominator holds a root in the variable is rejected.
			if (isQuotientOfRoot(newIntegrand))
				return null;

			integrand = newIntegrand;
		} else {
			if (sourceExpr == null)
				return null;

			newIntegral = (Integral) SubstitutionRule.applySubstitution(integrand, (Integral) new Integral(
					(Variable) x, integrand, ((Integral) original).getLowerLimit(),
					((Integral) original).getUpperLimit()).withReversed(negate), element, sourceExpr, false);

			// rollback if no substitution found
			if (newIntegral == null)
				return null;

			substitutionHistory.add(sourceExpr);
		}

		// The element from the enclosing attempt is kept in previousEl while this element is
		// exposed to nested attempts. Afterwards the field is restored from it.
		if (sourceExpr != null)
			previousSubstitution = sourceExpr.copy();
		Expression previousEl = null;

		if (previousElement != null)
			previousEl = previousElement.copy();
		previousElement = element.copy();

		if (Logger.traceEnabled) {
			System.out.print(Logger.elapsedSinceStart() + " ");
			System.out.printf("%-10s %-20s %-20s %-20s %-20s %n", "\tDis=" + depth, "oldEl= " + previousEl, "newEl= "
					+ element, "newSub= " + sourceExpr, newIntegral);
		}

		pendingSteps = new ArrayList();
		// This step is what the caller's composite step starts with once steps are found.
		Step subst = new SubstitutionRule((Integral) original, sourceExpr, element.copy(), integrand.copy(), solved);

		// On failure newIntegral keeps the value from applySubstitution.
		try {
			newIntegral = (Integral) subst.advance();
		} catch (StepException ex) {
		}

		boolean stepsFound;
		// At first level the new integrand is evaluated and its fractions distributed; the
		// candidate counts as found only if distribution applies. At deeper levels the new
		// integral is solved recursively through collectSteps.
		if (first) {
			oldMode = e.getMode();
			e.setMode(1);
			subSteps = e.collectSteps(newIntegral.getIntegrand(), 0);
			e.setMode(oldMode);

			// distribute fractions
			Step distributed = DistributeFractionsOp.distribute(subSteps != null ? new Integral(((Integral) newIntegral).getVariable(),
					((Expression) subSteps[0]).copy(), newIntegral.getLowerLimit(), newIntegral.getUpperLimit())
					: newIntegral, e);

			if (distributed != null) {
				ArrayList list = new ArrayList();

				if (subSteps != null)
					list.addAll((Collection) subSteps[1]);

				list.add(distributed);
				stepsFound = true;

				try {
					subSteps = e.collectSteps(distributed.advance(), 0);
					if (subSteps != null)
						list.addAll((Collection) subSteps[1]);
					pendingSteps = list;
					stepsFound = true;
				} catch (StepException ex) {
				}
			} else {
				stepsFound = false;
			}
		} else {
			stepsFound = collectSteps(e, newIntegral);
		}

		// Undoes the exposure made for nested attempts, putting back the enclosing attempt's
		// element.
		previousSubstitution = null;
		previousElement = null;
		if (previousEl != null)
			previousElement = previousEl;

		// On success the substitution step goes first and the history entry is dropped. The final
		// values remain in substitutionExpr and substitutionTarget for solve.
		if (stepsFound) {
			pendingSteps.add(0, subst);
			previousElement = null;
			IntegralBySubstitution.substitutionExpr = sourceExpr; // save to previous substitution
			substitutionTarget = integrand; // save integrand with substitution
			if (sourceExpr != null)
				substitutionHistory.remove(sourceExpr);
			inverted = solved;
			return element;
		}
		return null;
	}

	/**
	 * Returns a step for the integral, or null. With an integrand given, only that element is
	 * tried, with target and solution passed through; otherwise the expanded integrand is
	 * searched.
	 */
	public static Step solve(Integral original, Evaluator e, boolean first, Expression integrand,
			Expression target, Expression solution) {
		if (inNestedSolve)
			return null;

		// A quotient whose variable-term denominator DistributeFractionsOp can split is left for
		// distribution.
		if (original.getIntegrand().getType() == ExpressionType.QUOTIENT
				&& ExpressionUtil.isVariableTerm(original.getIntegrand().getChild(1))
				&& DistributeFractionsOp.distribute(original, e) != null)
			return null;

		// Integrands that isTrigReducible accepts, including those with no variable, are left to
		// other rules.
		if (isTrigReducible(original.getIntegrand()))
			return null;

		// Size on entry; entries added by this call are removed before it returns.
		int index = substitutionHistory.size();
		// The flags' values on entry are saved so they can be restored below; two of them are
		// forced to true for the search.
		boolean rationalizeDenominator = RationalizeDenominator.disabled;
		RationalizeDenominator.disabled = true;

		boolean skipNonVariable = TrigSubstitution.skipNonVariable;
		TrigSubstitution.skipNonVariable = true;

		boolean allowSine = TrigSquareIdentity.allowSine, allowCosine = TrigSquareIdentity.allowCosine;

		Expression expr = original.getIntegrand().copy().expand();
		Expression x = original.getVariable().copy();

		long time = new Date().getTime();
		Expression substituted;

		if (integrand != null)
			substituted = trySubstitution(original, x, integrand, e, original.isNegated(), first, target, solution);
		else
			substituted = findSubstitution(original, expr, x, e, original.isNegated(), first);

		Logger.logDuration(time, IntegralBySubstitution.class.getSimpleName(), original.toString());

		Step substitutionStep = null;

		if (substituted != null) {
			ArrayList steps = new ArrayList();
			// set when the last step still contains an integral
			boolean infiniteLoop = false;
			try {
				Variable v;
				// The variable left in the result comes from the saved substitution, or from the
				// substituted integrand when there was none.
				if (substitutionExpr != null)
					v = (Variable) substitutionExpr.find(ExpressionType.VARIABLE);
				else
					v = (Variable) substitutionTarget.find(ExpressionType.VARIABLE);

				steps.addAll(pendingSteps);

				// Only the last step's result decides whether an integral is still open or a
				// back-substitution is needed.
				Expression expr2 = ((Step) steps.get(steps.size() - 1)).advance();

				// An integral left in the result means no composite step is built, although the
				// fallbacks below may still apply.
				if (expr2.contains(ExpressionType.INTEGRAL))
					infiniteLoop = true;
				else if (expr2.contains(ExpressionType.VARIABLE, v)) {
					// substitute back the matching part of the original integral
					steps.add(new Substitute(expr2, v,
							original.findMatching(substituted.getType(), substituted).copy().normalize(false)));
				}
			} catch (StepException ex) {
				ex.printStackTrace();
			}

			if (!infiniteLoop)
				substitutionStep = new IntegralBySubstitution(original, IntegralBySubstitution.substitutionExpr,
						(Step[]) steps.toArray(new Step[0]));

			// The first call stores the variable. A repeat with the same variable name clears the
			// per-attempt fields and restores the saved flags at once.
			if (lastVariable == null)
				lastVariable = (Variable) substituted.find(ExpressionType.VARIABLE);
			else if (lastVariable.getName().equals(((Variable) substituted.find(ExpressionType.VARIABLE)).getName())) {
				// same variable again: reset substitution state
				previousElement = null;
				previousSubstitution = null;
				TrigSubstitution.skipNonVariable = skipNonVariable;
				TrigSquareIdentity.allowSine = allowSine;
				TrigSquareIdentity.allowCosine = allowCosine;
				RationalizeDenominator.disabled = rationalizeDenominator;
			}
		}

		// substituted power whose base is free of variables
		if (substituted != null && substituted.getType() == ExpressionType.RAISEDEXPRESSION
				&& !((Power) substituted).getBase().contains(ExpressionType.VARIABLE)) {
			// try to integrate in parts
			Step byParts = IntegrationByParts.integrateByParts(original, e);
			// A by-parts result replaces the substitution step when one is found.
			if (byParts != null)
				substitutionStep = byParts;
		}

		// Restores every flag saved on entry, whatever path was taken.
		RationalizeDenominator.disabled = rationalizeDenominator;
		TrigSubstitution.skipNonVariable = skipNonVariable;
		TrigSquareIdentity.allowSine = allowSine;
		TrigSquareIdentity.allowCosine = allowCosine;

		// clear substitution history
		while (substitutionHistory.size() > index)
			substitutionHistory.remove(index);

		// A call at top level clears all shared search state, so the next problem starts fresh.
		if (depth == 0)
			reset();

		// fall back to Substitution
		if (substitutionStep == null
				&& ((depth == 0 || (depth == 1 && CompleteSquareSolver.busy))
				|| (previousElement != null && previousElement.getType() == ExpressionType.RAISEDEXPRESSION))) {

			// Used when nothing was found: at depth 0, at depth 1 while CompleteSquareSolver is
			// busy, or when the remembered element is a power.
			Step subst = Substitution.integrate(original, e);
			if (subst != null)
				return subst;
		}

		return substitutionStep;
	}

	/**
	 * Solves integral r through its own getSteps, with depth raised by one around the call. Steps
	 * found are appended to pendingSteps, which is cleared first if it already holds more than one
	 * entry. Entering at depth 2 sets inNestedSolve; because depth returns to 2 afterwards, the
	 * flag is still set on return. Returns true exactly when getSteps gave a non-null list.
	 */
	public static boolean collectSteps(Evaluator e, Integral r) {
		boolean solved = false;

		if (r != null) {
			if (depth >= 2)
				inNestedSolve = true; // don't start multiple substitutions in nested depth

			depth++;
			ArrayList steps = r.getSteps(e);

			if (steps != null) {
				if (pendingSteps.size() > 1)
					pendingSteps.clear();

				pendingSteps.addAll(steps);
			}

			if (depth > 0)
				depth--;
			if (depth < 2)
				inNestedSolve = false;

			if (steps != null)
				solved = true;

		}
		return solved;
	}

	/**
	 * Uses only the first variable v found. Returns true when there is no variable, or when sin or
	 * cos of v appears together with sin or cos of 2v. Returns false when neither form appears.
	 * With only one of the two present, it returns true only if sin or cos of 4v also appears. For
	 * example, sin(x)·cos(2x) gives true, and sin(2x) alone gives true only if sin(4x) or cos(4x)
	 * appears as well.
	 */
	public static boolean isTrigReducible(Expression expr) {
		Variable v = (Variable) expr.find(ExpressionType.VARIABLE);

		if (v == null)
			return true;

		boolean hasDouble = false;
		boolean hasQuadruple = false;
		boolean hasLower = false;

		hasLower = expr.contains(ExpressionType.SINUS, new Sine(v));

		if (!hasLower)
			hasLower = expr.contains(ExpressionType.COSINUS, new Cosine(v));

		hasDouble = expr.contains(ExpressionType.SINUS, new Sine(new Product(new IntegerConstant(2), v)));

		if (!hasDouble)
			hasDouble = expr.contains(ExpressionType.COSINUS, new Cosine(new Product(new IntegerConstant(2), v)));

		if (hasLower && hasDouble)
			return true;

		if (!hasLower && !hasDouble)
			return false;

		hasQuadruple = expr.contains(ExpressionType.SINUS, new Sine(new Product(new IntegerConstant(4), v)));

		if (!hasQuadruple)
			hasQuadruple = expr.contains(ExpressionType.COSINUS, new Cosine(new Product(new IntegerConstant(4), v)));

		return hasQuadruple;
	}

	/**
	 * Checks the children of element recursively, not element itself. Returns true on any bare
	 * variable child. It also returns true on a power with a variable base whose exponent is not
	 * equivalent to sourceExpr, or on a root with a variable radicand whose 1/index is not
	 * equivalent to it. For x·√(x+1) with sourceExpr 1/2, the bare factor x already gives true.
	 */
	public static boolean containsBlockingFactor(Expression sourceExpr, Expression element) {
		boolean contains = false;
		for (int i = 0; i < element.getChildCount(); i++) {
			if (element.getChild(i).getType() == ExpressionType.RAISEDEXPRESSION
					&& ((Power) element.getChild(i)).getBase().contains(ExpressionType.VARIABLE)) {
				if (!ExpressionCompare.isEquivalent(((Power) element.getChild(i)).getExponent(), sourceExpr)) {
					return true;
				}
			} else if (element.getChild(i).getType() == ExpressionType.ROOT
					&& ((Root) element.getChild(i)).getRadicand().contains(ExpressionType.VARIABLE)) {
				if (!ExpressionCompare.isEquivalent(
						new Quotient(new IntegerConstant(1), ((Root) element.getChild(i)).getIndex()), sourceExpr)) {
					return true;
				}
			} else if (element.getChild(i).getType() == ExpressionType.VARIABLE) {
				return true;
			} else if (containsBlockingFactor(sourceExpr, element.getChild(i))) {
				return true;
			}
		}
		return contains;
	}

	/**
	 * A candidate is blocked if any one of these rules matches. First, a root candidate after a
	 * non-sum element that held a root over a non-variable or a power of the variable. Second, a
	 * power candidate with a non-quotient exponent after an element that also held a power. Third,
	 * a candidate equivalent to the previous substitution. Fourth, a sourceExpr equivalent to any
	 * history entry. Fifth, a sum mirroring the previous sum.
	 */
	private static boolean isBlockedSubstitution(Expression oldSub, Expression sourceExpr, Expression element,
			Expression previousEl) {

		if (previousElement != null
				&& element.contains(ExpressionType.ROOT)
				&& previousEl.getType() != ExpressionType.SUM
				&& ((previousEl.contains(ExpressionType.ROOT) && previousEl.find(ExpressionType.ROOT).getChild(0)
						.expand().getType() != ExpressionType.VARIABLE) ||
						(previousEl.contains(ExpressionType.RAISEDEXPRESSION) && ((Power) previousElement
								.find(ExpressionType.RAISEDEXPRESSION)).getBase().contains(ExpressionType.VARIABLE)))) {
			return true;

		} else if (previousElement != null && element.find(ExpressionType.RAISEDEXPRESSION) != null
				&& ((Power) element.find(ExpressionType.RAISEDEXPRESSION)).getExponent().getType() != ExpressionType.QUOTIENT
				&& previousEl.find(ExpressionType.RAISEDEXPRESSION) != null
				&& (((Power) previousEl.find(ExpressionType.RAISEDEXPRESSION)).getExponent().getType() != ExpressionType.QUOTIENT ||
						(previousEl.contains(ExpressionType.ROOT) && ((Root) previousEl.find(ExpressionType.ROOT)).getRadicand()
								.getType() != ExpressionType.RAISEDEXPRESSION))) {
			return true;

		} else if (oldSub != null && ExpressionCompare.isEquivalent(element, oldSub))
			return true;

		if (sourceExpr != null) {
			for (int i = 0; i < substitutionHistory.size(); i++) {
				Expression oldSubstitution = (Expression) substitutionHistory.get(i);
				if (ExpressionCompare.isEquivalent(oldSubstitution, sourceExpr)) {
					return true;
				}
			}

			// sums with the same structure as the previous substitution
			if (oldSub != null && sourceExpr.getType() == ExpressionType.SUM
					&& oldSub.getType() == ExpressionType.SUM
					&& sourceExpr.getChildCount() == oldSub.getChildCount()) {

				for (int i = 0; i < sourceExpr.getChildCount(); i++) {
					if (sourceExpr.getChild(i).getType() != ExpressionType.VARIABLE
							&& (!ExpressionCompare.isStructurallyEqual(sourceExpr.getChild(i).copy().normalize(false), oldSub.getChild(i).copy()
									.normalize(false)) || sourceExpr.getChild(i).isNegated() == oldSub.getChild(i).isNegated())) {
						return false;
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Called with the candidate as product and the integrand as element. Acts only when the
	 * candidate is a product; it then reports whether any node of the integrand has a sum child
	 * while containing a product.
	 */
	private static boolean hasProductWithSum(boolean first, Expression product, Expression element) {
		boolean contains = false;
		if (first && product.getType() == ExpressionType.PRODUCT) {
			for (int i = 0; i < element.getChildCount(); i++) {
				if (element.getChild(i).getType() == ExpressionType.SUM
						&& element.contains(ExpressionType.PRODUCT)) {
					return true;
				}
				if (hasProductWithSum(first, product, element.getChild(i))) {
					return true;
				}
			}
		}
		return contains;
	}

	/**
	 * When true, expressVarByU is skipped. Constants count as degenerate. Roots and powers recurse
	 * into their radicand or base, except that a power whose base expands to a sum is degenerate,
	 * e.g. (x+1)². Other nodes take the exponent of the first power found, or 1/index of the first
	 * root, and pass it to containsBlockingFactor; x² recurses to x and gives false.
	 */
	private static boolean isDegenerateRoot(Expression element) {
		if (element.isConstant())
			return true;

		if (element.getType() == ExpressionType.ROOT)
			return isDegenerateRoot(((Root) element).getRadicand());
		else if (element.getType() == ExpressionType.RAISEDEXPRESSION
				&& ((Power) element).getBase().expand().getType() == ExpressionType.SUM)
			return true;
		else if (element.getType() == ExpressionType.RAISEDEXPRESSION)
			return isDegenerateRoot(((Power) element).getBase());
		else {

			Expression expr = element.find(ExpressionType.RAISEDEXPRESSION);
			if (expr != null)
				expr = ((Power) expr).getExponent();
			else {
				expr = element.find(ExpressionType.ROOT);
				if (expr != null)
					expr = new Quotient(new IntegerConstant(1), ((Root) expr).getIndex());
			}

			if (expr == null)
				return false;

			if (containsBlockingFactor(expr, element))
				return true;
		}

		return false;
	}

	/**
	 * Rejects a sum candidate when the integrand is a quotient whose variable denominator does not
	 * contain that sum. For example, x+1 is rejected against 1/(x²+2).
	 */
	private static boolean isSumOverQuotient(Expression element, Expression integrand) {

		if (element.getType() == ExpressionType.SUM && integrand.getType() == ExpressionType.QUOTIENT
				&& ((Quotient) integrand).getDenominator().contains(ExpressionType.VARIABLE)
				&& !((Quotient) integrand).getDenominator().contains(ExpressionType.SUM, element)) {
			return true;
		}
		return false;
	}

	/**
	 * Looks only at the first root found in the denominator.
	 */
	private static boolean isQuotientOfRoot(Expression expr) {
		if (expr.getType() == ExpressionType.QUOTIENT) {
			Root root = (Root) ((Quotient) expr).getDenominator().find(ExpressionType.ROOT);

			if (root != null && root.contains(ExpressionType.VARIABLE))
				return true;
		}

		return false;
	}

	/**
	 * Clears the shared search state; the flags on other classes and inverted are left as they
	 * are.
	 */
	public static void reset() {

		// reset static values
		IntegralBySubstitution.substitutionExpr = null;
		IntegralBySubstitution.substitutionTarget = null;
		inNestedSolve = false;
		depth = 0;
		substitutionHistory.clear();
		previousSubstitution = null;
		previousElement = null;
		pendingSteps = null;
		lastVariable = null;
	}

	/**
	 * Only integrals are handled. They go to solve at nested level, with no preselected element,
	 * target or solution.
	 */
	@Override
	public Step apply(StepContext ctx) {
		Expression e = ctx.getExpression();
		if(e.getType() == ExpressionType.INTEGRAL) {
			return solve((Integral) e, ctx.getEvaluator(), false, null, null, null);
		} else {
			return null;
		}
	}

	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("Solve integral by substitution.", false, false);
		return text;
	}
}
