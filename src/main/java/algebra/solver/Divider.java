/*
 * Divides an expression by one fixed divisor through visitor dispatch. Products first try a
 * SimplifyQuotient step, then match divisor factors to product factors with
 * ExpressionDivision.divideExpressions. Sums try FactorFromQuotient, then send each term back
 * through this same visitor. Integers divide only by numeric constants, and ranges, solution sets,
 * conjunctions, disjunctions and equations throw RuntimeException. Because the divisor is a
 * mutable field, one instance carries any unwrapped divisor into the visits that follow.
 */
package algebra.solver;

import java.util.ArrayList;
import java.util.List;

import app.solve.Evaluator;
import math.expr.AbsoluteValue;
import math.expr.CompositeExpression;
import math.expr.Conjunction;
import math.expr.Constant;
import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.Disjunction;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.ExpressionVisitor;
import math.expr.Infinity;
import math.expr.IntegerConstant;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.Negation;
import math.expr.NumericConstant;
import math.expr.Parentheses;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Root;
import math.expr.LimitExpression;
import math.expr.SolutionSet;
import math.expr.Sum;
import math.expr.Pi;
import math.expr.Variable;
import math.expr.trig.TrigFunction;
import app.model.Step;
import app.model.StepException;
import algebra.factor.FactorFromQuotient;
import algebra.fractions.SimplifyQuotient;

/**
 * Visitor that divides the visited expression by divisor and returns the exact quotient, or null
 * when it cannot divide evenly. visit(Power) and visit(Sum) may replace divisor with its inner
 * expression, and later visits keep that.
 */
class Divider implements ExpressionVisitor
{
	Expression divisor;
	Divider(Expression divisor)
	{
		this.divisor = divisor;
	}

	/**
	 * Builds n raised to pow. Exponent 0 gives the constant 1 and exponent 1 returns n itself, so
	 * no Power node wraps a trivial exponent.
	 */
	private Expression power(Expression n, int pow)
	{
		switch(pow) {
			case 0:
				return new IntegerConstant(1);
			case 1:
				return n;
			default:
				return new Power(n, new IntegerConstant(pow));
		}
	}

	@Override
	public Object visit(TrigFunction t)
	{
		return ExpressionDivision.signedUnitRatio(t, divisor);
	}


	@Override
	public Object visit(AbsoluteValue d)
	{
		return ExpressionDivision.signedUnitRatio(d, divisor);
	}

	@Override
	public Object visit(Product p)
	{
		// Try simplifying the whole quotient first
		Step s = SimplifyQuotient.tryCreate(new Quotient(p.copy(), divisor.copy()));
		if(s != null) {
			try {
				Expression e = s.advance().copy();
				// A simplified result equal to integer 1 is not taken here. In that case, or when
				// advance throws, the factor matching below decides instead.
				if(e != null && !(e instanceof IntegerConstant && ((IntegerConstant)e).intValue() == 1)) {
					// If simplification left a fraction, this tries to divide its numerator by its
					// denominator exactly and carries the fraction's sign over.
					if(e.getType() == ExpressionType.QUOTIENT) {
						Expression divided = ExpressionDivision.divideExpressions(e.getChild(0), e.getChild(1));
						if(divided != null)
							return divided.applySign(e.isNegative());
					}
					return e;
				}
			}
			catch(StepException ex) {
			}
		}
		List<Expression> fertig = new ArrayList<Expression>();
		Expression n[] = p.getFactors();
		boolean found_code[];
		Expression nd[];
		// Each entry of found_code records whether that divisor factor has been used. A factor is
		// used at most once.
		if(divisor.getType() == ExpressionType.PRODUCT) {
			nd = ((Product)divisor).getFactors();
			found_code = new boolean[nd.length];
		}
		else {
			nd = new Expression[] { divisor };
			found_code = new boolean[1];
		}

		// Each factor of the divisor must divide some factor of the product
		for(Expression t : n) {
			// A product factor can be divided by several divisor factors in turn. Example: 6·x·y
			// over 2·x gives t=6 → 3, then t=x → 1 (break), then t=y stays, so the result is 3·y.
			for(int i=0;i<nd.length;i++) {
				if(found_code[i])
					continue;
				Expression r;
				if((r = ExpressionDivision.divideExpressions(t, nd[i])) != null) {
					found_code[i] = true;
					// The quotient takes the sign of the product factor it replaced, while the
					// overall sign is set at the end.
					t = r.copy().setNegative(t.isNegative());
					if(t.getType() == ExpressionType.INTEGER) {
						if(((IntegerConstant)t).getValue() == 1)
							break;
					}
				}
			}
			// Factors reduced to 1 are dropped, and so is a composite factor with no first child.
			if(!ExpressionCompare.isEquivalent(t, new IntegerConstant(1))) {
				if(t instanceof CompositeExpression) {
					if(t.getChild(0) != null)
						fertig.add(t);
				}
				else
					fertig.add(t);
			}
		}
		// If any divisor factor was never used, the divisor does not divide the product and the
		// result is null.
		for(boolean f : found_code) {
			if(!f)
				return null;
		}
		Expression e = null;
		switch(fertig.size()) {
			case 0:
				e = new IntegerConstant(1);
				break;
			case 1:
				e = fertig.get(0);
				break;
			default:
				e = new Product(fertig.toArray(new Expression[0]));
		}
		// The result's sign is the XOR of the product's and the divisor's signs.
		e.setNegative(p.isNegative() ^ divisor.isNegative());
		return e;
	}

	@Override
	public Object visit(Quotient q)
	{
		return ExpressionDivision.signedUnitRatio(q, divisor);
	}

	@Override
	public Object visit(Power p)
	{
		if(divisor.getType() == ExpressionType.PARENTHESES)
			divisor = divisor.getChild(0);

		// The power must match the divisor, or the divisor with its sign flipped
		boolean flipped = false; 
		if(ExpressionCompare.isEqualIgnoringParens(p, divisor))
			;
		else if(ExpressionCompare.isEqualIgnoringParens(p, divisor.copy().negate()))
			flipped = true;
		else 
			return null;

		Expression exp = p.getChild(0).copy();
		Expression exp_pow = p.getChild(1).copy();

		// If the match needed a negated divisor, the XOR sign is inverted once more.
		boolean negative = p.isNegative() ^ divisor.isNegative();
		if(flipped) {
			if(negative)
				negative = false;
			else
				negative = true;
		}
		Expression rn = null;

		switch(divisor.getType()) {
			case RAISEDEXPRESSION: {
				Expression nexp = divisor.getChild(0);
				Expression npower = divisor.getChild(1).copy();
				// With integer exponents the result is base^(difference). Example: x^3 over x^3
				// gives 3−3=0, so power returns the constant 1. A negative difference returns
				// null.
				if(exp_pow.isInteger() && npower.isInteger()) {
					int pow = exp_pow.intValue() - npower.intValue();
					if(pow < 0)
						return null;
					rn = power(exp, pow).setNegative(negative ^ nexp.isNegative());
				}
				else {
					// With symbolic exponents the new exponent is the unsimplified sum exp_pow +
					// (−npower).
					Expression c[] = { exp_pow, npower };
					c[1].negate();
					Expression pow_exp = new Sum(c);
					rn = new Power(exp, pow_exp).setNegative(negative);
				}
				}
				break;
			default: {
				// A divisor that is not a power counts as the base to the first power, so the
				// exponent drops by one. Example: exponent 4 gives power(base, 3).
				if(exp_pow.isInteger()) 
					rn = power(exp, exp_pow.intValue() - 1).setNegative(negative);
				else {
					Expression c[] = { exp_pow, new IntegerConstant(1) };
					c[1].negate();
					Expression pow_exp = new Sum(c);
					rn = new Power(exp, pow_exp).setNegative(negative);
				}
				}
				break;
		}
		return rn;
	}
	
	@Override
	public Object visit(Range i)
	{
		throw new RuntimeException("Attempt to divide a range");
	}

	@Override
	public Object visit(Root r)
	{
		// Roots divide only with an equivalent index, by dividing the radicands. Example: √8 over
		// √2 gives √4, while a radicand quotient of 1 collapses to the constant 1.
		if(divisor.getType() == ExpressionType.ROOT && ExpressionCompare.isEquivalent(r.getIndex(), ((Root)divisor).getIndex())) {
			Expression nd = ExpressionDivision.divideExpressions(r.getChild(0), divisor.getChild(0));
			if(nd != null) {
				if(nd.getType() == ExpressionType.INTEGER && nd.floatValue() == 1)
					return new IntegerConstant(1).withNegative(divisor.isNegative() ^ r.isNegative());
				else
					return new Root(nd, r.getIndex()).setNegative(divisor.isNegative() ^ r.isNegative());
			}
		}
		return null;
	}

	@Override
	public Object visit(Sum s) 
	{
		if(divisor.getType() == ExpressionType.PARENTHESES)
			divisor = divisor.getChild(0);

		// A sum divisor is first handed to FactorFromQuotient, and the result is used if it finds
		// a common factor.
		if(divisor.getType() == ExpressionType.SUM) {
			Expression re;
			if((re = FactorFromQuotient.findFactor(s, divisor, new Evaluator(), false)) != null)
				return re;
		}

		// Divide term by term; fails if any term cannot be divided
		Expression fertig[] = new Expression[s.getTermCount()];
		for(int i=0;i<fertig.length;i++) {
			// Each term is divided by the same divisor field, which visit(Sum) may already have
			// unwrapped above.
			fertig[i] = (Expression)s.getChild(i).accept(this);
			if(fertig[i] == null)
				return null;
		}
		return new Sum(fertig);
	}

	@Override
	public Object visit(SolutionSet s) 
	{
		throw new RuntimeException("Attempt to divide a Universal statement");
	}

	@Override
	public Object visit(Variable v)
	{
		return ExpressionDivision.signedUnitRatio(v, divisor);
	}

	@Override
	public Object visit(Conjunction d)
	{
		throw new RuntimeException("Attempt to divide a disjunction");
	}

	@Override
	public Object visit(Constant c)
	{
		return ExpressionDivision.signedUnitRatio(c, divisor);
	}

	@Override
	public Object visit(Decimal d)
	{
		// Only d.intValue() is divided, as an integer, and the integer quotient is wrapped back
		// into a Decimal.
		Object res = visit(new IntegerConstant(d.intValue()));
		if(res != null)
			res = new Decimal(((IntegerConstant)res).intValue());
		return res;
	}

	@Override
	public Object visit(Differentiation i)
	{
		return null;
	}

	@Override
	public Object visit(Disjunction c)
	{
		throw new RuntimeException("Attempt to divide a disjunction");
	}

	@Override
	public Object visit(EulerConstant e)
	{
		return ExpressionDivision.signedUnitRatio(e, divisor);
	}

	@Override
	public Object visit(Equation e)
	{
		throw new RuntimeException("Attempt to divide an equation");
	}

	@Override
	public Object visit(Infinity i)
	{
		// Infinity over any numeric constant is returned unchanged. Any other divisor gives null.
		return divisor instanceof NumericConstant ? i : null;
	}

	@Override
	public Object visit(IntegerConstant i)
	{
		IntegerConstant ni = null;

		// Null is returned for a non-numeric divisor, an integer zero divisor, or a remainder that
		// is not zero. Example: 12 over 5 fails. For a non-integer divisor the remainder is
		// floating: 6 over 1.5 leaves 0, so the quotient is round(4.0) = 4.
		if(!(divisor instanceof NumericConstant) || 
			 (divisor.getType() == ExpressionType.INTEGER && divisor.intValue() == 0) ||
			 (divisor.getType() == ExpressionType.INTEGER && i.intValue() % divisor.intValue() != 0) ||
			 (divisor.getType() != ExpressionType.INTEGER && i.intValue() % divisor.floatValue() != 0))
			return null;

		int r = divisor.getType() == ExpressionType.INTEGER ? i.intValue() / divisor.intValue() : (int)Math.round(i.intValue() / divisor.floatValue());
		// A quotient of 0 (dividend 0) gives null rather than a zero constant.
		if(r != 0) 
			ni = new IntegerConstant(r);

		return ni;
	}

	@Override
	public Object visit(Integral l)
	{
		return ExpressionDivision.signedUnitRatio(l, divisor);
	}

	@Override
	public Object visit(LimitExpression s)
	{
		return ExpressionDivision.signedUnitRatio(s, divisor);
	}


	@Override
	public Object visit(Logarithm c)
	{
		return ExpressionDivision.signedUnitRatio(c, divisor);
	}

	@Override
	public Object visit(Parentheses p)
	{
		Expression re;
		// A parenthesized divisor is compared with the whole parenthesized dividend. Otherwise the
		// inner expression is divided and the result is rewrapped.
		if(divisor.getType() == ExpressionType.PARENTHESES) {
			re = ExpressionDivision.signedUnitRatio(p, divisor);
		}
		else {
			re = (Expression)p.getChild(0).accept(this);
			if(re != null) 
				re = new Parentheses(re); 
		}
		return re;
	}

	@Override
	public Object visit(Pi c)
	{
		return ExpressionDivision.signedUnitRatio(c, divisor);
	}

	@Override
	public Object visit(Negation s)
	{
		// The operand is divided and the result is wrapped in a new Negation. A null result passes
		// through.
		Expression r = (Expression)s.getOperand().accept(this);
		if(r != null) 
			r = new Negation(r);
		return r;
	}
}
