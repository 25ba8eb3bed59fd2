/*
 * Multiplies factors, any of which may be quotients, into one signed term. Numerators and plain
 * factors go into a Product, and any denominators go under a Quotient. The sign of each quotient,
 * each denominator and each numerator is folded into the hidden flag by XOR and then cleared on
 * the part, so only the outer result carries a sign. ExpandProduct, ExpandTerm and
 * FractionCombiner create it for pairs or lists of factors.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;

public class CombineFactors extends BaseStep
{
  /**
   * Pair form used when expanding, where one term of a sum is multiplied by another factor.
   */
  public CombineFactors(Expression lhs, Expression rhs)
  {
    super(new Expression[2]);
    operands[0] = lhs;
    operands[1] = rhs;
  }

  public CombineFactors(Expression[] input)
  {
    super(input);
  }

  @Override
  public Expression computeResult()
  {
    Expression[] numerators = new Expression[operands.length];

    List<Expression> denominators = new ArrayList<Expression>();

    for (int i = 0; i < operands.length; i++)
    {
      Expression expr = operands[i];

      if (expr.getType() == ExpressionType.QUOTIENT)
      {
        hidden ^= expr.isNegative();
        numerators[i] = expr.getOperand(0).copy();
        Expression denom = expr.getOperand(1).copy();
        hidden ^= denom.isNegative();
        denom.setNegative(false);
        denominators.add(denom);
      }
      else
      {
        numerators[i] = expr.copy();
      }

      // Example: operands -a and b/(-c) flip hidden twice, once for -a and once for -c, so hidden
      // ends where it started and the result is a·b/c.
      hidden ^= numerators[i].isNegative();
      numerators[i].setNegative(false);
    }

    Expression result = new Product(numerators);

    if (denominators.isEmpty() == false)
    {
      Expression denominator;

      // A single denominator is used as it is; two or more are multiplied, so x and y give the
      // denominator x·y.
      if (denominators.size() == 1)
      {
        denominator = denominators.get(0);
      }
      else
      {
        denominator = new Product(denominators
          .toArray(new Expression[denominators.size()]));
      }

      result = new Quotient(result, denominator);
    }

    // The sign is set on the outermost expression, which is the quotient whenever there are
    // denominators.
    result.setNegative(hidden);

    return result;

  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();

    text.appendTranslated("Combine", false, true);
    text.appendExpression(operands[0]);
    for (int i = 1; i < operands.length; i++)
    {
      text.appendTranslated("and", true, true);
      text.appendExpression(operands[i]);
    }

    return text;

  }
}
