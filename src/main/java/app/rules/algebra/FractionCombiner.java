/*
 * Turns a product that contains at least one quotient into a single fraction. tryCreate, reached
 * through apply and tryApply, accepts unlocked products that have a quotient. The constructor
 * splits each quotient into numerator and denominator. Sub-step 0 combines all numerators and
 * plain factors, and sub-step 1 combines the denominators or carries down the single one.
 * buildCombinedTerm advances both sub-steps in that order and forms their Quotient with the
 * collected sign.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import math.expr.Quotient;

public class FractionCombiner extends CompositeStep implements StepFactory
{
  public FractionCombiner()
  {
  }

  private FractionCombiner(Product expr)
  {
    super(expr, new Step[2]);

    // hidden collects the product's sign and each quotient's own sign; the signs of the numerators
    // and denominators are handled by the CombineFactors steps.
    hidden ^= expr.isNegative();

    int count = expr.getOperandCount();
    Expression[] operands = new Expression[count];
    List<Expression> denoms = new ArrayList<Expression>();

    for (int i = 0; i < count; i++)
    {
      if (expr.getOperand(i).getType() == ExpressionType.QUOTIENT)
      {
        operands[i] = expr.getOperand(i).getOperand(0);
        denoms.add(expr.getOperand(i).getOperand(1));
        hidden ^= expr.getOperand(i).isNegative();
      }
      else
      {
        operands[i] = expr.getOperand(i);
      }
    }

    subSteps[0] = new CombineFactors(operands);

    // tryCreate only builds this for a product with a quotient, so there is always at least one
    // denominator. 2·(x/y) carries y down, while (a/b)(c/d) combines b and d.
    if (denoms.size() < 2)
    {
      subSteps[1] = new CarryDownStep(denoms.get(0));
    }
    else
    {
      subSteps[1] = new CombineFactors(denoms.toArray(new Expression[0]));
    }

  }

  /**
   * Returns null for locked products or products without any quotient factor.
   */
  public static FractionCombiner tryCreate(Product expr)
  {
    FractionCombiner result = null;

    if (!expr.isLocked())
    {
      int count = expr.getOperandCount();

      for (int i = 0; i < count; i++)
      {
        if (expr.getOperand(i).getType() == ExpressionType.QUOTIENT)
        {
          return new FractionCombiner(expr);
        }
      }
    }

    return result;

  }

  @Override
  public Expression computeResult() throws StepException
  {
    return buildCombinedTerm();
  }

  public FractionCombiner tryApply(StepContext context)
  {
    Product input = null;

    Expression expr = context.getExpression();
    if (expr.getType() != ExpressionType.PRODUCT)
      return null;

    input = (Product) expr;

    return FractionCombiner.tryCreate(input);

  }

  @Override
  public Step apply(StepContext context)
  {
    return tryApply(context);
  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();

    text.appendTranslated("Combine fractions and factors", false,
      true);

    return text;

  }

  public Quotient buildCombinedTerm() throws StepException
  {
    Expression numerator = subSteps[0].advance();
    Expression denominator = subSteps[1].advance();

    Quotient result = new Quotient(numerator, denominator);
    // The quotient's sign is the hidden flag gathered in the constructor.
    result.setNegative(isHidden());

    return result;

  }
}
