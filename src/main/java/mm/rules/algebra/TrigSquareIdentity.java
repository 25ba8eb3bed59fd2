package mm.rules.algebra;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.Product;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * <b>TrigSquareIdentity</b> implements a trigonometric identity with exponent 2. Each trig function
 * may be associated with a Boolean flag that enables or disables creation of steps for that
 * function.
 */
public class TrigSquareIdentity extends BaseStep implements StepFactory {
	
	/**
	 * If disabled is true, TrigSquareIdentity steps are not created.
	 */
	public static boolean disabled = false;
	
    /**
     * If allowSine is true, TrigSquareIdentity steps are created for sin raised to an even exponent.
     */
	public static boolean allowSine = false;
	
    /**
     * If allowCosine is true, TrigSquareIdentity steps are created for cos raised to an even
     * exponent.
     */
	public static boolean allowCosine = false;
	
    /**
     * If allowCosecant is false, TrigSquareIdentity steps are created for csc raised to an even
     * exponent.
     */
	public static boolean allowCosecant = true;

    /**
     * If allowCotangent is false, TrigSquareIdentity steps are created for cot raised to an even
     * exponent.
     */
	public static boolean allowCotangent = true;

    /**
     * If allowSecant is false, TrigSquareIdentity steps are created for sec raised to an even
     * exponent.
     */
	public static boolean allowSecant = true;

    /**
     * If allowTangent is false, TrigSquareIdentity steps are created for tan raised to an even
     * exponent.
     */
	public static boolean allowTangent = true;
	
    /**
     * If allowSineSquare is false, TrigSquareIdentity steps are created for sin of a variable
     * raised to an even exponent.
     */
	public static boolean allowSineSquare = true;
	
    /**
     * If allowCosineSquare is false, TrigSquareIdentity steps are created for cos of a variable
     * raised to an even exponent.
     */
	public static boolean allowCosineSquare = true;
	
	/**
	 * computeResult sets both fields, and describe reads verification.
	 */
	private Expression result;
	private Equation verification;
	
	/**
	 * Default constructor.
	 */
	public TrigSquareIdentity() {	
	}
	
	/**
	 * Alternate constructor. 
	 * @param powerExpression is the expression to simplify.
	 */
	private TrigSquareIdentity(Power powerExpression) {
		super(new Expression[1]);
		operands[0] = powerExpression;
	}

	/**
	 * Builds the replacement expression, (1-cos{2a})/2, for the power.
	 */
	public static Expression buildSinePowerIdentity(Power p) {
		// sin^2(a) = (1 - cos(2a))/2. The cosine of twice the trig argument is negated to give the
		// minus. p.left() must be the trig function itself, without parentheses.
		return new Quotient(new Sum(new IntegerConstant(1), new Cosine(
				new Product(new IntegerConstant(2), p.left().operand(0))).copy().setNegative(true)), new IntegerConstant(2));	
	}
	
	/**
	 * Creates a TrigSquareIdentity step for the input power.
	 * @param powerExpression is the expression to simplify.
	 * @param evaluator is the evaluator of the context; not used here.
	 * @return the new step if the expression uses a square trig ratio; otherwise null.
	 */
	public static TrigSquareIdentity create(Power powerExpression, Evaluator evaluator) {
		if (disabled) {
			return null;
		}
		Expression base = powerExpression.operand(0).unwrap().copy();
		Expression exponent = powerExpression.operand(1).copy();
		if (exponent.getType() == ExpressionType.PARENTHESES) {
			exponent = exponent.operand(0);
		}
		// Only positive even integer exponents pass. For example, 4 % 2 gives 0 and passes, while 3
		// gives 1 and is rejected.
		if (exponent.getType() != ExpressionType.INTEGER || exponent.floatValue() % 2 != 0 ||
				exponent.floatValue() <= 0) {
			return null;
		}
		// The checks run in order: sec/csc flags, tan/cot flags, sin/cos with any argument,
		// sin/cos of a plain variable, then the squared half-angle form. The first match wins.
		if (!allowCosecant && base.getType() == ExpressionType.COSECANT ||
				!allowSecant && base.getType() == ExpressionType.SECANT) {
			return new TrigSquareIdentity(powerExpression);
		}
		if (!allowCotangent && base.getType() == ExpressionType.COTANGENT ||
				!allowTangent && base.getType() == ExpressionType.TANGENT) {
			return new TrigSquareIdentity(powerExpression);
		}
		
		if (allowSine && base.getType() == ExpressionType.SINUS ||
			allowCosine && base.getType() == ExpressionType.COSINUS) {
			return new TrigSquareIdentity(powerExpression);			
		}
	
		// Here the sin or cos argument must be a single variable, as in sin^2(x).
		if ((!allowSineSquare && base.getType() == ExpressionType.SINUS ||
				!allowCosineSquare && base.getType() == ExpressionType.COSINUS) &&
				base.operand(0).getType() == ExpressionType.VARIABLE) {
				return new TrigSquareIdentity(powerExpression);
		}
		if (isSquaredQuotient(base, exponent)) {
			return new TrigSquareIdentity(powerExpression);
		}
		return null;
	}

	/**
	 * Determines if the trig and exponent represent a squared quotient.
	 * @param trig is a trigonometric expression.
	 * @param exponent is the trig exponent.
	 * @return true if trig and exponent represent a squared quotient; otherwise false.
	 */
	protected static boolean isSquaredQuotient(Expression trig, Expression exponent) {
		// Only exponent 2 on a sin or cos whose argument is a quotient can pass.
		if (exponent.getType() != ExpressionType.INTEGER || exponent.intValue() != 2 || 
				(trig.getType() != ExpressionType.COSINUS && 
				trig.getType() != ExpressionType.SINUS) ||
				trig.operand(0).getType() != ExpressionType.QUOTIENT) {
			return false;
		}
		Quotient quotient = (Quotient) trig.operand(0);
		// A quotient whose right operand is the number 2 is accepted.
		if ((quotient.right().getType() == ExpressionType.CONSTANT ||
				quotient.right().getType() == ExpressionType.INTEGER) &&
				quotient.right().intValue() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the replacement expression, (1+cos{2a})/2, for the power.
	 */
	public static Expression buildCosinePowerIdentity(Power p) {
		return new Quotient(new Sum(new IntegerConstant(1), new Cosine(
				new Product(new IntegerConstant(2), p.left().operand(0)))), new IntegerConstant(2));	
	}
	
	/**
	 * Produces the result for the step.
	 */
	@Override
	public Expression computeResult() {
		Power power = (Power) operands[0].copy();
		Expression trig = power.operand(0).unwrap();
		// create has already checked that the exponent is an even integer, so p is 2, 4, 6 and so
		// on.
		int p = power.operand(1).intValue();
		
		// The half-angle form: the quotient's left operand becomes the new cosine argument, for
		// example cos^2(x/2) becomes (1+cos x)/2. For sin the cosine is negated.
		if (isSquaredQuotient(trig, power.operand(1))) {
			Expression arg = trig.operand(0).operand(0);
			Cosine cos2 = new Cosine(arg);
			if (trig.getType() == ExpressionType.SINUS) {
				cos2.setNegative(true);
			}			
			result = new Quotient(new Sum(new IntegerConstant(1), cos2.copy()), 
					new IntegerConstant(2));					
			verification = new Equation(
					new Power(new Cosine(new Quotient(new Variable("x"), new IntegerConstant(2))), new IntegerConstant(2)),
					new Quotient(new Sum(new IntegerConstant(1), new Cosine(new Variable("x"))), new IntegerConstant(2)), 
					Relation.EQ);
		}
		else if (!allowSine && !allowSineSquare && trig.getType() == ExpressionType.SINUS) {
			result = buildSinePowerIdentity(new Power(trig, power.operand(1)));			
			// The verification identity is shown for a generic variable Θ rather than for the
			// actual argument.
			Power p2 = new Power(new Sine(new Variable("\u0398")), 2);
			verification = new Equation(p2, buildSinePowerIdentity(p2), Relation.EQ); 
		}
		else if (!allowCosine && !allowCosineSquare && trig.getType() == ExpressionType.COSINUS) {
			result = buildCosinePowerIdentity(new Power(trig, power.operand(1)));
			Power p2 = new Power(new Cosine(new Variable("\u0398")), 2);
			verification = new Equation(p2, buildCosinePowerIdentity(p2), Relation.EQ); 
		}
		else if (trig.getType() == ExpressionType.COSECANT) {
			result = new Sum(new IntegerConstant(1), new Power(new Cotangent(trig.operand(0)), 2));				
			verification = new Equation(
					new Power(new Cosecant(new Variable("\u0398")), 2), 
					new Sum(new IntegerConstant(1), new Power(new Cotangent(new Variable("\u0398")), 2)), Relation.EQ);
		}
		else if (trig.getType() == ExpressionType.SECANT) {
			result = new Sum(new IntegerConstant(1), new Power(new Tangent(trig.operand(0)), 2));
			verification = new Equation(
					new Power(new Secant(new Variable("\u0398")), 2), 
					new Sum(new IntegerConstant(1), new Power(new Tangent(new Variable("\u0398")), 2)), Relation.EQ);
		}
		else if (trig.getType() == ExpressionType.TANGENT) {
			result = new Sum(new Power(new Secant(trig.operand(0)), 2), new IntegerConstant(-1));
			verification = new Equation(
					new Power(new Tangent(new Variable("\u0398")), 2), 
					new Sum(new Power(new Secant(new Variable("\u0398")), 2), new IntegerConstant(-1)), Relation.EQ);
			
		}
		else if (trig.getType() == ExpressionType.COTANGENT) {
			result = new Sum(new Power(new Cosecant(trig.operand(0)), 2), new IntegerConstant(-1));			
			verification = new Equation(
					new Power(new Cotangent(new Variable("\u0398")), 2), 
					new Sum(new Power(new Cosecant(new Variable("\u0398")), 2), new IntegerConstant(-1)), Relation.EQ);
		}
		else if (trig.getType() == ExpressionType.SINUS) {
			result = new Sum(new IntegerConstant(1), new Power(new Cosine(trig.operand(0)), 2).setNegative(true));
			verification = new Equation(
					new Power(new Sine(new Variable("\u0398")), 2), 
					new Sum(new IntegerConstant(1), new Power(new Cosine(new Variable("\u0398")), 2).setNegative(true)), Relation.EQ);
			
		}
		else {
			result = new Sum(new IntegerConstant(1), new Power(new Sine(trig.operand(0)), 2).setNegative(true));
			verification = new Equation(
					new Power(new Cosine(new Variable("\u0398")), 2), 
					new Sum(new IntegerConstant(1), new Power(new Sine(new Variable("\u0398")), 2).setNegative(true)), Relation.EQ);
		}
	
		// Higher even powers raise the square identity to p/2. For example, tan^6(a) becomes
		// (sec^2(a) - 1)^3.
		if (p > 2) {
			result = new Power(result, p / 2);
		}
		// XOR carries the original power's outer sign onto the result.
		result.setNegative(power.isNegative() ^ result.isNegative());
		return result.copy();
	}
	
	/**
	 * Matches a context expression to this step.
	 * @param context is the current problem context.
	 * @return the matching step if the expression uses a square trig ratio; otherwise null.
	 */
	public TrigSquareIdentity matchExpression(StepContext context) {
		Expression e = context.getExpression();
		if (e.getType() != ExpressionType.RAISEDEXPRESSION) {
			return null;
		}
		return create((Power) e, context.getEvaluator());
	}
	
	/**
	 * Apply this step to a context expression.
	 */
	@Override
	public Step apply(StepContext context) {
		return this.matchExpression(context);
	}
	
	/**
	 * Generates a description for this step.
	 */
	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();
		statement.appendTranslated("Use", false, true);
		// verification is set only by computeResult, so it must run before this.
		statement.appendExpression(verification);
		return statement;		
	}
	
}
