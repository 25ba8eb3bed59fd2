/*
 * Simplifies a trig function of an inverse trig function, and arctan of tan or cot, as a solver
 * step while recording the identity used. apply passes a TrigFunction from the StepContext to
 * tryCreate, which does one of three things. It returns null, or builds a TrigIdentityRule for
 * computeResult. For a sin or cos of an even multiple of an ARC function, or for cot, sec or csc,
 * it clears TrigSubstitution flags and returns the evaluator's result for the same expression. The
 * static applied flag is true only during that nested evaluate call, so the nested pass cannot
 * re-enter tryCreate. computeResult must run before describe, because it is what sets equation.
 */
package mm.rules.trig;

import math.base.StatementText;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.IntegerConstant;
import math.expr.Pi;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class TrigIdentityRule extends BaseStep implements StepFactory {
	// The identity shown in the description of this step
	private Equation equation;
	
	/**
	 * The trig function being rewritten becomes the sole operand.
	 */
	public TrigIdentityRule(TrigFunction operand) {
		super(operand);
	}
	
	/**
	 * Static, so it is shared by every instance and every caller; the finally blocks below reset
	 * it after each nested evaluation.
	 */
	public static boolean applied = false;
	
	public static Step tryCreate(TrigFunction t, Evaluator evaluator) {
		// We don't want a loop of an identity replacing an identity replacing an identity...
		if (applied)
			return null;
		
		switch (t.getType()) {
		case SINUS:
			// Matches an argument that is a two-factor product whose first factor is an even
			// integer and whose second factor's type name starts with "ARC", e.g.
			// sin(2·arcsin(x)); a factor of -2 also passes, since -2 % 2 is 0 in Java.
			if (t.getChild(0).getType() == ExpressionType.PRODUCT && t.getChild(0).getChildCount() == 2 && t.getChild(0).getChild(0).getType() == ExpressionType.INTEGER && t.getChild(0).getChild(0).getValue() % 2 == 0 && t.getChild(0).getChild(1).getType().toString().startsWith("ARC")) {
				// The TrigSubstitution flags are cleared before the nested evaluation and are not
				// restored here.
				TrigSubstitution.sinusAllowed = false;
				TrigSubstitution.skipNonVariable = false;
				applied = true;
				try {
					return evaluator.evaluate((Expression) t);
				} finally {
					// Runs even if evaluate throws, so a failure cannot leave every later call
					// returning null.
					applied = false;
				}
			}
			// falls through to the checks below
		case COSINUS:
			// Reached by SINUS only after the identical test above has failed, so for sine it just
			// falls through to the check below.
			if (t.getChild(0).getType() == ExpressionType.PRODUCT && t.getChild(0).getChildCount() == 2 && t.getChild(0).getChild(0).getType() == ExpressionType.INTEGER && t.getChild(0).getChild(0).getValue() % 2 == 0 && t.getChild(0).getChild(1).getType().toString().startsWith("ARC")) {
				TrigSubstitution.cosinusAllowed = false;
				TrigSubstitution.skipNonVariable = false;
				applied = true;
				try {
					return evaluator.evaluate((Expression) t);
				} finally {
					applied = false;
				}
			}
			// falls through to the checks below
		case TANGENT:
			// sin, cos or tan of arcsin, arccos or arctan, with parentheses stripped, goes on to a
			// new rule; any other argument yields no step.
			switch (t.getChild(0).stripParentheses().getType()) {
			case ARCSIN:
			case ARCCOS:
			case ARCTAN:
				break;
			default:
				return null;
			}
			break;
		case COTANGENT:
		case SECANT:
		case COSECANT:
			// cot, sec and csc of these functions produce no rule of their own; the evaluator's
			// result for the whole expression is returned instead.
			switch (t.getChild(0).stripParentheses().getType()) {
			case ARCSIN:
			case ARCCOS:
			case ARCTAN:
				TrigSubstitution.skipNonVariable = false;
				TrigSubstitution.cotangentBlocked = false;
				TrigSubstitution.secantBlocked = false;
				applied = true;
				try {
					return evaluator.evaluate((Expression) t);
				} finally {
					applied = false;
				}
			default:
				return null;
			}
		// Only arctan of tan or cot becomes a rule.
		case ARCTAN:
			switch (t.getChild(0).stripParentheses().getType()) {
			case TANGENT:
			case COTANGENT:
				break;
			default:
				return null;
			}
			break;
		default:
			return null;
		}
		
		return new TrigIdentityRule(t);
	}
	
	@Override
	protected Expression computeResult() {
		// a is the inner inverse or trig function and x is its argument, both stripped of
		// parentheses; cases that do not reassign x return it unchanged.
		Expression a = operands[0].getChild(0).stripParentheses();
		Expression x = a.getChild(0).stripParentheses();
		
		Root root;
		switch (operands[0].getType()) {
		case TANGENT:
			switch (a.getType()) {
			case ARCSIN:
				// tan(arcsin x) = x/√(1−x²); for x = 1/2 this gives 0.5/√0.75 ≈ 0.577, matching
				// tan(π/6).
				root = new Root(new Sum(new IntegerConstant(1), new Power(x, 2).negate()));
				x = new Quotient(x, root);
				
				equation = new Equation(new Tangent(new ArcSin(new Variable("Θ"))), new Quotient(new Variable("Θ"), new Root(new Sum(new IntegerConstant(1), new Power(new Variable("Θ"), 2).negate()))), Relation.EQ);
				break;
			case ARCCOS:
				// tan(arccos x) = √(1−x²)/x; for x = 1/2 this gives √0.75/0.5 ≈ 1.732, matching
				// tan(π/3).
				x = new Quotient(new Root(new Sum(new IntegerConstant(1), new Power(x, 2).negate())), x);
				
				equation = new Equation(new Tangent(new ArcCos(new Variable("Θ"))), new Quotient(new Root(new Sum(new IntegerConstant(1), new Power(new Variable("Θ"), 2).negate())), new Variable("Θ")), Relation.EQ);
				break;
			case ARCTAN:
				equation = new Equation(new Tangent(new ArcTan(new Variable("Θ"))), new Variable("Θ"), Relation.EQ);
				break;
			default:
				return null;
			}
			break;
		case SINUS:
			switch (a.getType()) {
			case ARCSIN:
				equation = new Equation(new Sine(new ArcSin(new Variable("Θ"))), new Variable("Θ"), Relation.EQ);
				break;
			case ARCCOS:
				x = new Root(new Sum(new IntegerConstant(1), new Power(x, 2).negate()));
				
				equation = new Equation(new Sine(new ArcCos(new Variable("Θ"))), new Root(new Sum(new IntegerConstant(1), new Power(new Variable("Θ"), 2).negate())), Relation.EQ);
				break;
			case ARCTAN:
				// sin(arctan x) = x/√(x²+1); for x = 1 this gives 1/√2.
				x = new Quotient(x, new Root(new Sum(new Power(x, 2), new IntegerConstant(1))));
				
				equation = new Equation(new Sine(new ArcTan(new Variable("Θ"))), new Quotient(new Variable("Θ"), new Root(new Sum(new Power(new Variable("Θ"), 2), new IntegerConstant(1)))), Relation.EQ);
				break;
			default:
				return null;
			}
			break;
		case COSINUS:
			switch (a.getType()) {
			case ARCSIN:
				x = new Root(new Sum(new IntegerConstant(1), new Power(x, 2).negate()));
				
				equation = new Equation(new Cosine(new ArcSin(new Variable("Θ"))), new Root(new Sum(new IntegerConstant(1), new Power(new Variable("Θ"), 2).negate())), Relation.EQ);
				break;
			case ARCCOS:
				equation = new Equation(new Cosine(new ArcCos(new Variable("Θ"))), new Variable("Θ"), Relation.EQ);
				break;
			case ARCTAN:
				x = new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(x, 2), new IntegerConstant(1))));
				
				equation = new Equation(new Cosine(new ArcTan(new Variable("Θ"))), new Quotient(new IntegerConstant(1), new Root(new Sum(new Power(new Variable("Θ"), 2), new IntegerConstant(1)))), Relation.EQ);
				break;
			default:
				return null;
			}
			break;
		case ARCTAN:
			switch (a.getType()) {
			case TANGENT:
				equation = new Equation(new ArcTan(new Tangent(new Variable("Θ"))), new Variable("Θ"), Relation.EQ);
				break;
			case COTANGENT:
				// arctan(cot x) is only rewritten to arctan(tan(π/2 − x)), which leaves a form
				// that the TANGENT case can reduce in a later step.
				x = new ArcTan(new Tangent(new Sum(new Quotient(new Pi(), new IntegerConstant(2)), x.copy().negate())));
				
				equation = new Equation(new ArcTan(new Cotangent(new Variable("Θ"))), new ArcTan(new Tangent(new Sum(new Quotient(new Pi(), new IntegerConstant(2)), new Variable("Θ").copy().negate()))), Relation.EQ);
				break;
			default:
				return null;
			}
			break;
		default:
			return null;
		}
		
		// The outer function's modifiers are moved onto the replacement expression.
		return x.withModifiers(operands[0].getModifiers());
	}
	
	@Override
	public Step apply(StepContext context) {
		Expression expression = context.getExpression();
		// The context's evaluator is passed along because some shapes are handed back to it for a
		// nested evaluation.
		return expression instanceof TrigFunction ? tryCreate((TrigFunction) expression, context.getEvaluator()) : null;
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		text.appendTranslated("UseTheIdentity", false, true);
		// equation is set only by computeResult, so describe depends on that call having run
		// first.
		text.appendExpression(equation);
		return text;
	}
}
