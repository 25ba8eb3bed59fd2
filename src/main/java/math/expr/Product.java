/*
 * Expression node for a product of any number of factors, with a negative flag over the whole
 * product. Constructors wrap Sum factors in Parentheses, adopt the operands and call refresh.
 * setOperands wraps sums and refreshes around the superclass call. Values multiply the factors'
 * values and then apply the flag. doubleValue also records through setSign how the value compares
 * with its truncation to long, and isInfinitesimal and infinitesimalOrder call it first on exact
 * products.
 */
package math.expr;

import app.solve.MathSymbols;

public class Product extends NaryExpression {

	@Override
	public boolean isInfinitesimal() {
		if (isExact())
			doubleValue();
		return super.isInfinitesimal();
	}

	@Override
	public int intValue() {
		// int multiplication wraps on overflow. isOverflowingProduct is the separate test for two
		// integer factors.
		int r = 1;
		for (Expression d : operands)
			r *= d.intValue();
		
		if (negative)
			r *= -1;
		return r;
	}

	@Override
	public Object accept(ExpressionVisitor visitor) {
		
		return visitor.visit(this);
	}

	@Override
	public float floatValue() {
		float r = 1.0F;
		for (Expression d : operands)
			r *= d.floatValue();
		if (negative)
			r *= -1.0F;
		return r;
	}

	@Override
	public int sign() {
		// The long holds the product of several sign codes, such as 12345, so that it can exceed
		// Integer.MAX_VALUE instead of wrapping.
		long r = 1L;
		for (int i = 0; i < operands.length; i++)
			r *= operands[i].sign();
		// 12345 marks a sign that cannot be determined
		if (containsType(ExpressionType.INFINITY) || r > Integer.MAX_VALUE || ((isExact()) && (Float.isNaN(floatValue()))))
			r = 12345L;
		// The negative flag flips the marker as well, so a negated undetermined product returns
		// -12345.
		return (int)(negative ? -r : r);
	}

	@Override
	public double doubleValue() {
		double r = 1.0D;
		for (Expression d : operands)
			r *= d.doubleValue();
		if (negative)
			r *= -1.0D;
		
		// Truncation is toward zero: 3.0 gives 0, 2.5 gives 1 (2.5 > 2), and -2.5 gives -1 (-2.5 <
		// -2).
		if (r == (long)r)
			setSign(0);
		else if (r > (long)r)
			setSign(1);
		else if (r < (long)r)
			setSign(-1);
		return r;
	}

	@Override
	public int precedence() {
		int r = 0;
		for (int i = 0; i < operands.length; i++)
			r += operands[i].precedence();
		
		// The result is the sum of the factors' precedences, or 2 when that sum is 0. For example,
		// factors with 1 and -1 give 2.
		return r == 0 ? 2 : r;
	}

	@Override
	public ExpressionType getType() {
		
		return ExpressionType.PRODUCT;
	}
	
	@Override
	public int infinitesimalOrder() {
		if (isExact())
			doubleValue();
		return super.infinitesimalOrder();
	}

	public static boolean isOverflowingProduct(Expression d1, Expression d2) {
		// True only for two exact Integer factors whose float product exceeds about 2.147e9 in
		// magnitude. For example, 50000 and 50000 give 2.5e9 and are flagged.
		return (d1.isExact()) && (d2.isExact()) && (d1.getType() == ExpressionType.INTEGER) && (d2.getType() == ExpressionType.INTEGER) && (Math.abs(d1.floatValue() * d2.floatValue()) > 2.1474836E09F);
	}

	@Override
	public void setOperands(Expression[] operands) {
		// Sums are wrapped before the superclass call, which rewrites the caller's array in place.
		wrapSums(operands);
		super.setOperands(operands);
		refresh();
	}

	/**
	 * A nested product without a minus is merged into this one when both hold a number, so the
	 * numbers meet and can be multiplied: 2⋅(3⋅x) becomes 2⋅3⋅x. Other nesting is kept as built.
	 */
	@Override
	public Expression refresh() {
		boolean number = false, nested = false;
		for (Expression e : operands) {
			// Null operands are skipped by both tests.
			number |= e != null && e.isNumber();
			if (e != null && e.getType() == ExpressionType.PRODUCT && !e.isNegative())
				for (Expression f : e.getOperands())
					nested |= f.isNumber();
		}
		if (number && nested) {
			flatten();
			adoptOperands();
		}
		return this;
	}
	
	@Override
	public String format()  {
		String str = "";
		if (isNegative())
			str = "-" + str;
		int c = operandCount();
		for (int i = 0; i < c; i++)
	 	{
			// A number after another factor is set off by the dot, so 2.5 times 4 reads 2.5·4.
			if (i > 0 && operands[i] instanceof Constant)
				str += MathSymbols.dotSymbol;
			// A negative factor is bracketed, so x times -3 prints as x·(-3) rather than x·-3.
			if (operands[i].isNegative())
				str = str + "(" + operands[i].format() + ")";
			else
				str += operands[i].format();
		}
		return str;
	}
	
	@Override
	public String toString()  {
		String str = "";
		if (isNegative())
			str = "-" + str;
		int c = operandCount();
		for (int i = 0; i < c; i++)  {
			// Unlike format, this puts a dot between every pair of factors, giving x·y where
			// format gives xy.
			str += operands[i].toString();
			if (i < c - 1)
				str += MathSymbols.dotSymbol;
		}
		return str;
	}

	/**
	 * Each Sum factor is replaced in the given array by a Parentheses around it.
	 */
	private void wrapSums(Expression[] sum) {
		for (int i = 0; i < sum.length; i++)
			if (sum[i].getType() == ExpressionType.SUM)
				sum[i] = new Parentheses(sum[i]);
	}

	/**
	 * Order matters: wrapping comes first so that refresh sees the final factors, and refresh may
	 * flatten and adopt again.
	 */
	private void prepare() {
		wrapSums(operands);
		adoptOperands();
		refresh();
	}
	protected Product() {
		
	}

	public Product(Expression[] operands) {
		super(operands);
		prepare();
	}

	public Product(Expression p1, Expression p2, Expression p3) {
		super(new Expression[3]);
		operands[0] = p1;
		operands[1] = p2;
		operands[2] = p3;
		prepare();
	}

	public Product(Expression p1, Expression p2) {
		super(new Expression[2]);
		operands[0] = p1;
		operands[1] = p2;
		prepare();
	}

}
