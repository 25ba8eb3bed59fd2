/*
 * Expression node for the absolute value of its operand, held in operands[0]. Integer and float
 * values are the magnitude of the operand's value. sign reports only the node's own negative flag,
 * and precedence is taken from the operand. format and toString print the operands between bars,
 * with a leading minus when the node is negated.
 */
package math.expr;

public class AbsoluteValue extends CompositeExpression {

	@Override
	public int intValue() {
		
		return Math.abs(operands[0].intValue());
	}

	@Override
	public Object accept(ExpressionVisitor visitor) {
		
		return visitor.visit(this);
	}

	@Override
	public float floatValue() {
		
		return Math.abs(operands[0].floatValue());
	}

	@Override
	public int sign() {
		if(negative)
		return -1;
		else
		return 1;
	}

	@Override
	public int precedence() {
		
		return operands[0].precedence();
	}

	@Override
	public ExpressionType getType() {
		
		return ExpressionType.ABSOLUTEVALUE;
	}
	
	@Override
	public String format()  {
		String str = "|";
		if (isNegative())
		    str = "-" + str;
		int opCount = operandCount();
		// The loop joins any number of operands with commas, although the public constructor sets
		// exactly one.
		for (int i = 0; i < opCount; i++) {
			str += operands[i].format();
			if (i < opCount - 1)
				str += ", ";
		}
		str += "|";
		return str;
	}
	
	@Override
	public String toString()  {
		String str = "|";
		if (isNegative())
		    str = "-" + str;
		int opCount = operandCount();
		for (int i = 0; i < opCount; i++)  {
			str += operands[i].toString();
			if (i < opCount - 1)
				str += ", ";
		}
		str += "|";
		return str;
	}
	public Expression getArgument() {
		return operands[0];
	}
	protected AbsoluteValue() {
		
	}
	public AbsoluteValue(Expression argument) {
		super(new Expression[1]);
		operands[0] = argument.deepCopy();
		adoptOperands();
	}
}
