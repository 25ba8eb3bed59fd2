/*
 * Rewrites a power whose exponent holds a logarithm with the same base as the power. create checks
 * the shape and picks a path: a bare logarithm exponent gives this step alone, a sum exponent
 * applies this step at once and simplifies its result, and a product exponent hands off to a
 * CarryDownStep and PowerLogRule inside a SimplifyStep. computeResult builds the rewritten
 * expression and fills the description and verification fields that describe later prints, so
 * describe shows them only after computeResult has run. The static disabled flag and
 * PowerLogRule.enabled are shared state read and changed here.
 */
package mm.rules.algebra;

import java.util.ArrayList;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import logarithm.rules.LogPowerBaseRule;
import app.rules.algebra.PowerLogRule;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;

/**
 * <b>ExpLogInverse</b> simplifies a power whose exponent contains a logarithm of the same base,
 * for instance, 2^log(2,1.25*x+5) = 1.25*x+5.
 */
public class ExpLogInverse extends BaseStep implements StepFactory {
	
	/**
	 * When true, create returns null for every power.
	 */
	public static boolean disabled = false;

	/**
	 * Identity shown by describe; set only in computeResult and null before it runs or when no
	 * branch there matches.
	 */
	private Expression verification;
	/**
	 * Set only in the branch where the base is expressed as a power; left empty otherwise so
	 * describe skips it.
	 */
	private String description = "";

	/**
	 * Default constructor.
	 */
	public ExpLogInverse() {
	}
	
	/**
	 * Applies this step to a given expression.
	 * @param powerExpression is the expression to simplify.
	 */
	private ExpLogInverse(Power powerExpression) {
		// A one-slot operand array is built and the power stored directly as the step's only
		// operand.
		super(new Expression[1]);
		operands[0] = powerExpression;
	}

	/**
	 * Creates the correct step for the input power.
	 * @param powerExpression is the original power.
	 * @param evaluator is passed on to the simplification step.
	 * @return a new step for the exponentiation of a logarithm; otherwise null.
	 */
	public static Step create(Power powerExpression, Evaluator evaluator) {
		if (disabled) {
			return null;
		}
		// Both operands are unwrapped before their types are tested.
		Expression base = powerExpression.operand(0).unwrap();
		Expression arg = powerExpression.operand(1).unwrap();

		// a^log(a,x)
		Power bPower = LogPowerBaseRule.findBasePower(base);
		// If findBasePower finds a power form of the base whose own base matches the logarithm's
		// base, the step applies as is.
		if (bPower != null && arg.getType() == ExpressionType.LOGARITHM
				&& ExpressionCompare.isEquivalent(bPower.left(),
						((Logarithm) arg).left())) {
			return new ExpLogInverse(powerExpression);
		}

		// Limit exponents are rejected before the product and sum scan.
		if (arg.getType() == ExpressionType.LIMITEXPRESSION) {
			return null;
		}

		// a^(b*log(a,c)) and a^(b+log(a,c))
		if (arg.getType() == ExpressionType.PRODUCT
				|| arg.getType() == ExpressionType.SUM) {
			// The loop returns on the first logarithm operand whose base is equivalent to the
			// power's base.
			for (int i = 0; i < arg.operandCount(); i++) {
				if (arg.operand(i).getType() == ExpressionType.LOGARITHM
						&& ExpressionCompare.isEquivalent(
								((Logarithm) arg.operand(i)).left(), base)) {
					if (arg.getType() == ExpressionType.SUM) {
						try {
							// The step is advanced right away and its result simplified; a
							// StepException in either makes create return null.
							Step steps[] = new Step[2];
							steps[0] = new ExpLogInverse(powerExpression);
							steps[1] = SimplifyStep.create(steps[0].advance(), evaluator);
							return ExpressionUtil.createFunction(powerExpression, steps,
									"a^(x+y) = a^x⋅a^y");
						} catch (StepException e) {
							return null;
						}
					}
					// PowerLogRule.enabled is false while the product rule is built; it gets its
					// previous value back when none is found, and is set to true once one is
					// found. computeResult also sets it to true.
					boolean powerLogEnabled = PowerLogRule.enabled;
					PowerLogRule.enabled = false;
					Step steps[] = new Step[2];
					steps[0] = new CarryDownStep(base);
					steps[1] = PowerLogRule.create((Product) arg);
					if (steps[1] == null) {
						PowerLogRule.enabled = powerLogEnabled;
						return null;
					}
					PowerLogRule.enabled = true;
					return new SimplifyStep(powerExpression, steps);
				}
			}
		} else if (arg.getType() == ExpressionType.LOGARITHM
				&& ExpressionCompare.isEquivalent(((Logarithm) arg).left(), base)) {
			// Plain logarithm exponent whose base equals the power's base, such as 2^log(2,x).
			return new ExpLogInverse(powerExpression);
		}

		return null;
	}
	
	/**
	 * Computes the inverse.
	 */
	@Override
	public Expression computeResult() {
		Expression result = null;
		Expression base = operands[0].operand(0).unwrap().copy();
		Expression arg = operands[0].operand(1).unwrap().copy();
			
		if (arg.getType() == ExpressionType.LOGARITHM) {
			Power bPower = LogPowerBaseRule.findBasePower(base);
			if (bPower != null && ExpressionCompare.isEquivalent(bPower.left(), ((Logarithm) arg).left())) {
				description = Messages.translate("Express") + " " + base + " " + Messages.translate("as a power of") + " " + bPower.left();
				return new Power(bPower, arg).setNegative(operands[0].isNegative());
			}
			
			// A negated logarithm yields the argument to the power -1, so 2^(-log(2,5)) gives
			// 5^-1.
			if (arg.isNegative()) {
				verification = new Equation(
						new Power(new Variable("e"), new Product(new Variable("n"), new Variable("lnx"))),
						new Equation(
								new Power(new Power(new Variable("e"), new Variable("lnx")), new Variable("n")),
								new Power(new Variable("x"), new Variable("n")), Relation.EQ),
						Relation.EQ);
				result = new Power (((Logarithm) arg).right(), new IntegerConstant(-1)).setNegative(operands[0].isNegative());
			}
			else {
				verification = new Equation(
						new Power(new Variable("e"), new Variable("lnx")),
						new Variable("x"), Relation.EQ);
				// 2^log(2,7) gives 7, with the power's own sign carried over.
				result = ((Logarithm) arg).right().setNegative(operands[0].isNegative());
			}
			return result;
		}
			
		// The last matching logarithm is kept and every other factor is collected, so
		// 2^(3*log(2,x)) becomes 2^log(2,x^3).
		if (arg.getType() == ExpressionType.PRODUCT) {
			Logarithm log = null;
			ArrayList<Expression> list = new ArrayList<Expression>();
			for (int i = 0; i < arg.operandCount(); i++) {
				if (arg.operand(i).getType() == ExpressionType.LOGARITHM && ExpressionCompare.isEquivalent(((Logarithm) arg.operand(i)).left(), base)) {
					log = (Logarithm) arg.operand(i);
				}
				else {
					list.add(arg.operand(i));
				}
			}
			// Re-enables PowerLogRule, matching the value create set once the product rule was
			// found.
			PowerLogRule.enabled = true;
			verification = new Equation(
					new Power(new Variable("e"), new Variable("a*b")),
					new Power(new Power(new Variable("e"), new Variable("a")), new Variable("b")), Relation.EQ);
			return new Power(base, new Logarithm(log.left(), new Power(log.right(), ExpressionUtil.toProduct(list).setNegative(arg.isNegative())))).setNegative(operands[0].isNegative());
		}
	
		// Each term becomes its own power of the base, so 2^(1+log(2,x)) gives 2^1⋅2^log(2,x).
		if (arg.getType() == ExpressionType.SUM) {
			ArrayList<Expression> list = new ArrayList<Expression>();
			for (int i = 0; i < arg.operandCount(); i++) {
				list.add(new Power(base, arg.operand(i)));
			}
			verification = new Equation(
					new Power(new Variable("e"), new Variable("a+b")),
					new Product(new Power(new Variable("e"), new Variable("a")), new Power(new Variable("e"), new Variable("b"))), Relation.EQ);
			return new Product(list.toArray(new Expression[0])).setNegative(operands[0].isNegative());
		}
		
		// Still null here when the exponent is none of logarithm, product or sum.
		return result;
	}
	
	/**
	 * Applies this step to a context expression.
	 */
	@Override
	public Step apply(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.RAISEDEXPRESSION) {
			return null;
		}
		// The evaluator is needed by the simplification step create builds for sum exponents.
		return create((Power) e, context.getEvaluator());
	}
	
	/**
	 * Generates a description for this step.
	 */
	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();		
		// The description text, when set, comes before the verification identity.
		if (!description.isEmpty()) {
			statement.appendText(description);
			statement.appendText(" ");
		}
		if (verification != null) {
			statement.appendExpression(verification);
			statement.appendText(" ");
		}
		return statement;		
	}
}
