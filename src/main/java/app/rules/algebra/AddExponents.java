/*
 * A step that multiplies factors sharing one base. computeResult passes the operands and the
 * hidden sign to MultiplyPowers.multiplyRaised, which sums their exponents, and describe lists the
 * operands.
 */
package app.rules.algebra;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Expression;

class AddExponents extends BaseStep
{
  public AddExponents(Expression[] input)
  {
    super(input);
  }

  @Override
  public Expression computeResult()
  {
    return MultiplyPowers.multiplyRaised(operands, hidden);
  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();

    text.appendTranslated("Multiply", false, true);
    int count = operands.length;
    for (int i = 0; i < count; i++)
    {
      text.appendExpression(operands[i]);
      // For three operands a, b, c this reads "a, b and c": a comma after every operand but the
      // last two, then "and" before the last.
      if (i < count - 2)
      {
        text.appendText(", ");
      }
      else if (i == count - 2)
      {
        text.appendTranslated("and", true, true);
      }
    }
    text.appendTranslated("by adding the exponents on common base",
      true, false);

    return text;
  }
}
