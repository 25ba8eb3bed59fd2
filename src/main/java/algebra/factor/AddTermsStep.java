/*
 * Combines like terms by adding their numeric coefficients into one BigDecimal and rebuilding a
 * single term shaped after the first operand. computeResult picks one of three shapes: a plain
 * number when the first operand is a constant, a quotient over a shared denominator when it is a
 * fraction, or otherwise the summed coefficient times the first operand's non-numeric factors. In
 * that last shape the inherited hidden flag carries the result's sign. describe lists the operands
 * in reading order.
 */
package algebra.factor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;
import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Decimal;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Sum;

//Add together like terms into a sum
public class AddTermsStep extends BaseStep
{
	public AddTermsStep(Expression[] terms)
	{
		super(terms);
	}

	@Override
	public Expression computeResult()
	{
		//addition of decimal to decimal
		BigDecimal sumAdd =  new BigDecimal(0);
		// Any E among the operands blocks the plain-number shortcut below, so e-terms keep their
		// symbol.
		boolean containsE = false;
		for(Expression expr : this.operands)
		{
			if(expr.getType() == ExpressionType.E)
				containsE = true;
			// A root counts as symbolic too, so 2√3 + 3√3 adds the coefficients to 5√3.
			if(expr.isConstant() && !expr.isSymbolic() && !expr.containsType(ExpressionType.ROOT))
				sumAdd = sumAdd.add(new BigDecimal(expr.getValue() + ""));
			else
			{
	
				// For a non-numeric term the coefficient is taken from the term itself, or failing
				// that from the coefficient of that coefficient. A term with neither, such as a
				// bare x, counts as 1.
				Expression sub = ExpressionUtil.extractCoefficient(expr);
				if(sub.isNumber())
					sumAdd = sumAdd.add(new BigDecimal(ExpressionUtil.extractCoefficient(expr).getValue()));
				else if (ExpressionUtil.extractCoefficient(sub).isNumber() && !(ExpressionUtil.extractCoefficient(sub).getValue() == 1))
					sumAdd = sumAdd.add(new BigDecimal(ExpressionUtil.extractCoefficient(sub).getValue()));
				else
					sumAdd = sumAdd.add(BigDecimal.ONE);
			}
		}
		Expression result;
		// When the first operand is a constant, bare or in parentheses, and no E appears, the
		// summed value itself is the result: 2 and 3.5 give 5.5. Degree constants become a
		// Decimal.
		if((this.operands[0] instanceof Constant && !containsE) || 
				(this.operands[0].getType() == ExpressionType.PARENTHESES && this.operands[0].getTerm(0) instanceof Constant && !containsE)) //adding to constant
														// leads to new constant
		{
			if(this.operands[0].getType() == ExpressionType.DEGREE)
			{
				Expression value = new Decimal((sumAdd.floatValue()));
				result = value;
			}
			else
			{
				Expression value = Constant.valueOf((float)sumAdd.floatValue());
				result = value;
			}
		}
		else
		{
			if(this.operands[0].getType() == ExpressionType.QUOTIENT)
			{
				// Each numerator takes its fraction's sign before the numerators are summed over
				// the first operand's denominator, so the other operands' denominators are not
				// read.
				Expression[] base = new Expression[this.operands.length];
				for(int i = 0; i < this.operands.length; i++)
				{
					base[i] = ((Expression)this.operands[i].getTerm(0)).copy();
					// The fraction's minus goes on top of the numerator's own: -((-1)/3) adds 1.
					base[i].applySign(this.operands[i].isNegative());
				}
				//opposite numerators cancel to zero
				if(base.length == 2)
				{
					Expression baseDivisor = base[1].copy();
					baseDivisor.negate();
					if(ExpressionCompare.isEquivalent(baseDivisor, base[0]))
					return new IntegerConstant(0);
				}
				//put the common denominator back
				Sum tempop = new Sum(base);
				Expression tempop2 = (((Expression)this.operands[0].getTerm(1)).copy());
				result = new Quotient(tempop, tempop2);
				
			}
			else
			{
				// A negative sum flips the hidden sign flag, and only the magnitude goes into the
				// constant: a sum of -3 with hidden false sets hidden true and builds 3.
				boolean negativethis = false;
				if(sumAdd.floatValue() < 0.0F)
					negativethis = !hidden;
				else
					negativethis = hidden;
				hidden = negativethis;
				Expression constant = Constant.valueOf(sumAdd.abs().floatValue());
				List listSteps = new ArrayList();
				listSteps.add(constant);
				
				if(this.operands[0].getType() == ExpressionType.PRODUCT)
				{
					int termCount = this.operands[0].getTermCount();
					for(int i = 0; i < termCount; i++)
					{
						Expression term = this.operands[0].getTerm(i);
						// From a product this keeps factors that are not constants, plus symbolic
						// or root constants with no variable, so 2√3 keeps √3. Numeric factors are
						// dropped because the new coefficient replaces them.
						if(!term.isConstant() || (!term.contains(ExpressionType.VARIABLE) && (term.isSymbolic() || term.containsType(ExpressionType.ROOT))))
							listSteps.add(term.copy());
					}
				}
				else
				{
					Expression term = this.operands[0].copy();
					// A first operand that is not a product is kept whole with its own sign
					// cleared, since the sign now lives in hidden.
					listSteps.add(term.markNegative(false));
				}
				// With nothing besides the coefficient, the result is just the number.
				if(listSteps.size() > 1)
				{
					Expression[] steps = (Expression[])listSteps.toArray(new Expression[0]);
					result = new Product(steps);
				}
				else
					result = (Expression)listSteps.get(0);
				
				result.markNegative(hidden);
			}
		}
		return result;
	}
	
	@Override
	public StatementText describe()
	{
		StatementText res = new StatementText();
		res.appendTranslated("Add together", false, true);
		int size = operands.length;
		for(int i = 0; i < size; i++) {
			res.appendExpression(operands[i]);
			// For three operands a, b, c this writes "a, b and c": a comma after each operand but
			// the last two, and "and" between those two.
			if(i < (size - 2))
				res.appendText(", ");
			else if(i == (size - 2))
				res.appendTranslated("and", true, true);
		}
		return res;
	}
}
