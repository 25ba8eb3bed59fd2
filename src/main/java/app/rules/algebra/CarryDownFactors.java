/*
 * Passes several factors on unchanged as one product. computeResult puts a copy of each operand
 * into a new Product and negates it when the hidden flag is set; describe lists the factors
 * separated by commas.
 */
package app.rules.algebra;

import app.model.BaseStep;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;

public class CarryDownFactors extends BaseStep
{
  public CarryDownFactors(Expression[] steps)
  {
    super(steps);
  }

  @Override
  public Expression computeResult()
  {
    Expression[] operands = new Expression[this.operands.length];
    for (int i = 0; i < this.operands.length; i++)
    {
      operands[i] = this.operands[i].copy();
    }

    Product result = new Product(operands);

    if (hidden)
      result.negate();

    return result;

  }

  /**
   * Not reversible, so ProductSimplifier never accepts a step list made only of carried-down
   * factors as a simplification.
   */
  @Override
  public boolean isReversible()
  {
    return false;
  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();
    text.appendTranslated("Carry down the unmodified factors", false,
      true);
    
    for(int i = 0; i < this.operands.length; i++)
    {
      text.appendExpression(this.operands[i]);
      // No comma after the last factor.
      if(i < this.operands.length-1)
        text.appendText(", "); 
    }

    return text;

  }

}
