/*
 * Step for a factor of 1 or -1 that ProductSimplifier drops from a product, which tracks the sign
 * of -1 itself; only the description is defined here.
 */
package app.rules.algebra;

import app.model.ExpressionStep;
import math.base.StatementText;
import math.expr.Expression;

class DropUnitFactor extends ExpressionStep
{
  public DropUnitFactor(Expression factor)
  {
    super(factor);
  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();
    text.appendTranslated("Drop factor of one", false, false);
    return text;
  }

}
