/*
 * Rewrites a root as a power with a fractional exponent, radicand^(1/index), and keeps the root's
 * sign. MultiplyPowers.tryMerge creates it for root factors.
 */
package app.rules.algebra;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.Power;
import math.expr.Quotient;
import math.expr.Root;

public class ConvertToExponent extends BaseStep
{
  public ConvertToExponent(Root input)
  {
    super(input);
  }

  @Override
  public Expression computeResult()
  {
    Expression result = null;

    Root root = (Root) operands[0];

    // Example: the cube root of x becomes x^(1/3).
    result = new Quotient(new IntegerConstant(1), root.getIndex());
    result = new Power(root.getRadicand().copy(), result);

    return result.setNegative(operands[0].isNegative());

  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();

    text.appendTranslated("Convert", false, true);
    text.appendExpression(operands[0]);
    text.appendTranslated("into exponent form", true, false);

    return text;

  }
}
