/*
 * Rewrites a limit of a quotient in which the numerator, the denominator or both are roots. create
 * decides whether the quotient's shape fits. computeResult then takes one of two paths. It either
 * raises both parts to the root's order and wraps the whole limit in a root of that order, or it
 * simplifies the roots inside each part in place. computeResult sets the raised, lcm and negative
 * fields, which describe reads, so describe only gives the matching text after computeResult has
 * run.
 */
package app.calc.limit;

import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import algebra.solver.ExpressionCompare;
import algebra.solver.Simplifier;
import math.base.Messages;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Root;
import math.expr.Variable;

/**
 * Find limits of form lim_x->Infinity etc where roots are involved
 * in either the numerator or the denominator, or both.
 */
public class RootQuotientLimitRule extends BaseStep implements StepFactory, LimitOperation  {
	/**
	 * The order used for raising, e.g. a square root over a cube root gives 2*3/gcd(2,3) = 6; a
	 * single root gives its own order.
	 */
	private int lcm;
	/**
	 * Set only when computeResult took the raising path; describe uses it to choose between the
	 * raising text and the asymptotic text.
	 */
	boolean raised = false;
	/**
	 * True when the root order is even and the limit of the other part of the quotient is
	 * negative; because an even power loses the sign, the result root carries this sign instead.
	 */
	private boolean negative = false;
	/**
	 * A deep copy that computeResult edits in place, so the step's own operand keeps the unedited
	 * form that describe compares against.
	 */
	private LimitExpression original;

	public RootQuotientLimitRule() {

	}

	private RootQuotientLimitRule(LimitExpression equation) {
		super(equation);
		original = (LimitExpression) equation.copy();
	}


	/**
	 * Simplifies a root's radicand, first handling any nested roots. If the radicand is a power
	 * whose second operand is a sum, only that sum is simplified and is then re-wrapped in a power
	 * with the original first operand. A new root with the same order and sign is built only when
	 * the simplified form differs up to equivalence; otherwise the input root is returned.
	 */
	private static Root simplifyRoot(Root root) {
		Expression inner = root.getFirst();
		if (inner.contains(ExpressionType.ROOT))
			root.setOperand(0, simplifyRoots(inner));
		boolean powerAll = false;
		if (inner.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)inner).getSecond().getType() == ExpressionType.SUM) {
			powerAll = true;
			inner = ((Power) inner).getSecond();
		}
		if (inner.size() == 0) {
		}
		if (!inner.isSimple()) {
			Expression temp = inner.simplify();
			// The equivalence test avoids building a new root when simplify only produced an equal
			// form.
			if (temp != null && !ExpressionCompare.isEquivalent(temp, inner)) {
				if (powerAll)
					temp = new Power(temp, ((Power) root.getFirst()).getFirst());
				root = (Root) new Root(temp, root.getSecond()).withSign(root.isNegative());
			}
		}
		return root;
	}


	/**
	 * Simplify roots within this expression
	 * @param expr to simplify
	 * @return modified expression
	 */
	public static Expression simplifyRoots(Expression expr) {
		// Walks the tree and replaces each root operand with its simplified version in place. It
		// does not descend into a root's radicand; simplifyRoot handles nested roots itself.
		if (expr.getType() == ExpressionType.ROOT)
			expr = RootQuotientLimitRule.simplifyRoot((Root)expr);
		else {
			for (int i = 0; i < expr.size(); i++) {
				if (expr.getOperand(i).getType() == ExpressionType.ROOT)
					expr.setOperand(i, RootQuotientLimitRule.simplifyRoot((Root)expr.getOperand(i)));
				else
					expr.setOperand(i, RootQuotientLimitRule.simplifyRoots(expr.getOperand(i)));
			}
		}
		return expr;
	}

	/**
	 * Check if the given limit operation is one we are interested in, and if so,
	 * produce an object.
	 * @param equation to check
	 * @param evaluator reference to an evaluator
	 * @return null if rule does not apply, else rule object that will describe result
	 */
	public static RootQuotientLimitRule create(LimitExpression equation, Evaluator evaluator) {
		// One layer of parentheses around the subject is unwrapped, and only quotients are
		// considered.
		RootQuotientLimitRule result = null;
		Expression first = equation.getFirst();
		if (first.getType() == ExpressionType.PARENTHESES)
			first = first.getOperand(0);
		if (first.getType() == ExpressionType.QUOTIENT) {
			// A fresh evaluator used only for the isUnsolved checks below.
			Evaluator temp = new Evaluator();
			// Copied because simplifyRoot can edit its argument, and the caller's limit must keep
			// its form.
			Quotient quotient = (Quotient)first.copy(); // copy to maintain original form of limit expression
			Expression first2 = quotient.getFirst();
			Expression second = quotient.getSecond();
			// The first match needs no particular limit value. A root over anything that is not a
			// sum of three or more terms qualifies, e.g. sqrt(x)/(x+1). The mirror case also
			// qualifies. sqrt(x)/(x^2+x+1) does not match here.
			if ( (first2.getType() == ExpressionType.ROOT && (second.getType() != ExpressionType.SUM || second.size() <= 2)) ||
					(second.getType() == ExpressionType.ROOT && (first2.getType() != ExpressionType.SUM || first2.size() <= 2))) {
				result = new RootQuotientLimitRule(equation);
			} else if (equation.getSecond().getType() == ExpressionType.INFINITY) {
				RootQuotientLimitRule possible = null;
				Root root = null;
				// A candidate is recorded only when neither part is a sum and the root found is
				// unsolved with exactly two operands.
				if (first2.getType() != ExpressionType.SUM && second.getType() != ExpressionType.SUM) {
					if (first2.getType() == ExpressionType.ROOT && temp.isUnsolved(first2))
						root = (Root)first2;
					else if (second.getType() == ExpressionType.ROOT && temp.isUnsolved(second))
						root = (Root)second;
					if (first2.getType() == ExpressionType.ROOT && second.getType() == ExpressionType.ROOT)
						root = new Root(new IntegerConstant(1), 1);
					if   (root != null  && root.size() == 2)
						possible = new RootQuotientLimitRule(equation);
				}
				// Any simplifiable root in either part is enough. A denominator that is a power is
				// not searched.
				if (RootQuotientLimitRule.containsSimplifiableRoot(first2, temp))
					result = new RootQuotientLimitRule(equation);
				else if (second.getType() != ExpressionType.RAISEDEXPRESSION && RootQuotientLimitRule.containsSimplifiableRoot(second, temp))
					result = new RootQuotientLimitRule(equation);
				else if (possible != null && RootQuotientLimitRule.simplifyRoot(root) != null)
					result = possible;
			}
		}
		return result;
	}

	/**
	 * Check our expression is a root that we can simplify
	 * @param expr to check
	 * @param evaluator reference to an evaluator
	 * @return true if can simplify
	 */
	public static boolean isSimplifiableRoot(Expression expr, Evaluator evaluator) {
		// Simplifies a copy so the expression itself is untouched, and reports true only when the
		// result is not equivalent to the input.
		if (expr.getType() == ExpressionType.ROOT && evaluator.isUnsolved(expr)) {
			Root maybe = RootQuotientLimitRule.simplifyRoot((Root)expr.copy());
			if  (maybe != null && !ExpressionCompare.isEquivalent(expr, maybe))
				return true;
		}
		return false;
	}

	/**
	 * Check our expression contains a root that we can simplify
	 * @param expr to check
	 * @param evaluator reference to an evaluator
	 * @return true if can simplify
	 */
	public static boolean containsSimplifiableRoot(Expression expr, Evaluator evaluator) {
		// A depth-first search. The loop condition stops at the first simplifiable root. A root
		// that cannot be simplified is still searched through its operands.
		boolean result = false;
		if (expr.getType() == ExpressionType.ROOT) {
			boolean ok = isSimplifiableRoot(expr, evaluator);
			if (ok)
				return ok;
		}
		for (int i = 0; result == false && i < expr.size(); i++) {
			if (expr.getOperand(i).getType() == ExpressionType.ROOT) {
				boolean ok = isSimplifiableRoot(expr.getOperand(i), evaluator);
				if (ok)
					result = ok;
			} else {
				boolean ok = RootQuotientLimitRule.containsSimplifiableRoot(expr.getOperand(i), evaluator);
				if (ok)
					result = ok;
			}
		}
		return result;
	}


	@Override
	protected Expression computeResult() {
		Expression first = original.getFirst();
		if (first.getType() == ExpressionType.PARENTHESES)
			first = first.getOperand(0);
		if (first.getType() == ExpressionType.QUOTIENT) {
			Quotient frac = (Quotient)first;
			Expression first2 = frac.getFirst();
			Expression second = frac.getSecond();
			Root root = null;
			// Two roots: the order is the least common multiple of both orders
			// (order1*order2/gcd), and a root of 1 with that order only carries the order.
			if (first2.getType() == ExpressionType.ROOT && second.getType() == ExpressionType.ROOT) {
				int order1 = ((Root)first2).getSecond().intValue();
				int order2 = ((Root)second).getSecond().intValue();
				lcm = order1 * order2 / Simplifier.gcd(order1, order2);
				IntegerConstant one = new IntegerConstant(1);
				root = new Root(one, lcm);
			} else if (first2.getType() == ExpressionType.ROOT && (second.getType() != ExpressionType.SUM || second.size() <= 2)) {
				root = (Root)first2;
				lcm = root.getSecond().intValue();
				// Even order: the limit of the denominator is evaluated to learn its sign, because
				// raising to an even power would lose that sign.
				if (lcm % 2 == 0) { // then determine sign of denominator
					Expression test = new LimitExpression(original.getVariable(), original.getSecond(), second);
					Evaluator dummyEvaluator = new Evaluator();
					test = LimitStep.simplifyUntilMatch(null, (LimitExpression) test, dummyEvaluator, toString(), false);
					if (test != null)
						negative = test.isNegative();
				}
			} else if (second.getType() == ExpressionType.ROOT && (first2.getType() != ExpressionType.SUM || first2.size() <= 2)) {
				root = (Root)second;
				lcm = root.getSecond().intValue();
				if (lcm % 2 == 0) { // then determine sign of numerator
					Expression test = new LimitExpression(original.getVariable(), original.getSecond(), first2);
					Evaluator dummyEvaluator = new Evaluator();
					test = LimitStep.simplifyUntilMatch(null, (LimitExpression) test, dummyEvaluator, toString(), false);
					if (test != null)
						negative = test.isNegative();
				}
			}
			// Raising path. The root's radicand is first replaced by stripRadical's result. Both
			// parts are then wrapped in powers of the root's order and put back as the limit's
			// subject (operand 1). The whole limit is returned inside a root of that order, with
			// the sign found above. For example, lim sqrt(x)/(x+1) becomes the order-2 root of a
			// limit whose numerator and denominator are each raised to order 2.
			if   (root != null  && root.size() == 2) {
				Expression rootContents = root.getOperand(0);
				rootContents = rootContents.stripRadical();
				root.setOperand(0, rootContents);
				Power powerFirst = new Power(first2, root.getSecond());
				Power powerSecond = new Power(second, root.getSecond());
				frac.setOperand(0, powerFirst);
				frac.setOperand(1, powerSecond);
				original.setOperand(1, frac);
				raised = true;
				lcm = root.getSecond().intValue();
				return new Root(original, lcm).withSign(negative);
			} else { // we are just rewriting
				if (first2.getType() == ExpressionType.SUM)
					second.simplify();
				if (second.getType() == ExpressionType.SUM)
					second.simplify();
			}
			// Rewriting path: roots in both parts are simplified in place and the quotient is
			// stored back as the subject of the working copy.
			Expression simplified = RootQuotientLimitRule.simplifyRoots(first2);
			Expression simplified2 = RootQuotientLimitRule.simplifyRoots(second);
			frac.setOperand(0, simplified);
			frac.setOperand(1, simplified2);
			original.setOperand(1, frac);
		}
		return original;
	}


	public RootQuotientLimitRule createFrom(StepContext context) {
		Expression expr = context.getExpression();
		// Any expression that is not a limit is rejected before the cast.
		if (expr.getType() != ExpressionType.LIMITEXPRESSION)
			return null;
		return RootQuotientLimitRule.create(((LimitExpression)expr), context.getEvaluator());
	}

	@Override
	public Step apply(StepContext context) {
		return createFrom(context);
	}
	
	@Override
	public StatementText describe() {
		StatementText t = new StatementText();
		// The numerator of the unedited subject decides which pattern is shown: a root over a
		// plain term, or a plain term over a root. When negative is set, the pattern carries a
		// minus sign and the condition on the sign of a or b.
		if (raised) {
			t.appendTranslated("raise_num_denom_to_power", false, true);
			t.appendText(lcm + ": ");
			Expression candidate = operands[0].getOperand(1).getOperand(0);
			if (candidate.contains(ExpressionType.ROOT)){
				t.appendExpression(new Quotient(new Root(new Variable("a")), new Variable("b")));
				t.appendText(" ~ ");
				t.appendExpression(new Root(new Quotient(new Variable("a"), new Power(new Variable("b"), new IntegerConstant(2)))).withSign(negative));
				if (negative)
					t.appendText(Messages.translate("if", true, true) + " b<0");
			} else {
				t.appendExpression(new Quotient(new Variable("a"), new Root(new Variable("b"))));
				t.appendText(" ~ ");
				t.appendExpression(new Root(new Quotient(new Power(new Variable("a"),new IntegerConstant(2)), new Variable("b")).withSign(negative)));
				if (negative)
					t.appendText(Messages.translate("if", true, true) + " a<0");
			}
		} else {
			// The asymptotic text lists a numerator or denominator only if computeResult actually
			// changed it, by comparing the step's operand with the edited copy.
			t.appendTranslated("Asymptotic analysis", false, true);
			t.appendText("\n     ");
			t.appendTranslated("Since", false, true);
			t.appendExpression(BaseStep.findVariable(operands[0]));
			t.appendText(" --> \u221e :\t");
			if (!ExpressionCompare.isEquivalent(operands[0].getOperand(1).getOperand(0), original.getOperand(1).getOperand(0))) {
				t.appendExpression(operands[0].getOperand(1).getOperand(0));
				t.appendText(" ~ ");
				t.appendExpression(original.getOperand(1).getOperand(0));
			}
			if (!ExpressionCompare.isEquivalent(operands[0].getOperand(1).getOperand(1), original.getOperand(1).getOperand(1))) {
				t.appendExpression(operands[0].getOperand(1).getOperand(1));
				t.appendText(" ~ ");
				t.appendExpression(original.getOperand(1).getOperand(1));
			}
		}
		return t;
	}

}
