/*
 * Distributes the other factors of a product over one parenthesized sum. tryExpand, reached
 * through apply and tryApply, takes the first parenthesized sum and gathers all other factors into
 * rest. The constructor builds one sub-step per term of the sum, multiplying rest by that term:
 * MultiplyRule when the pair matches, CombineFactors otherwise. computeResult adds the sub-step
 * results into a Sum. Locked products are declined.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import app.model.CompositeStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import mm.app.solve.StepRule;
import math.base.StatementText;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;
import math.expr.Sum;

public class ExpandTerm extends CompositeStep implements StepRule,
  StepFactory
{
  private Parentheses parentheses;
  /**
   * The other factors: the factor itself when there is only one, otherwise a Product of them.
   */
  private Expression rest;

  public ExpandTerm()
  {

  }

  private ExpandTerm(Product product, Expression[] others,
                     Parentheses parens)
  {
    expression = product;
    parentheses = parens;
    // The product's sign XOR the parentheses' sign is applied to every sub-step, so x·-(a+b) gives
    // x·a and x·b, both negated.
    hidden = product.isNegative() ^ parens.isNegative();

    Sum sum = (Sum) parens.getOperand(0);
    int count = sum.getOperandCount();

    if (others.length == 1)
      rest = others[0];
    else
      rest = new Product(others);

    subSteps = new Step[count];
    for (int i = 0; i < count; i++)
    {
      Expression term = sum.getOperand(i);
      
      if(MultiplyRule.matchesPair(rest,term) == false)
      {
        subSteps[i] = new CombineFactors(rest, term);
        subSteps[i].setHidden(hidden);
      }
      else
      {
        subSteps[i] = new MultiplyRule(rest, term);
        subSteps[i].setHidden(hidden);
      }
    }
  }

  public static ExpandTerm tryExpand(Product product,
                                     Evaluator evaluator)
  {
    if (!evaluator.isEnabled() || product.isLocked())
      return null;

    int count = product.getOperandCount();
    Parentheses parens = null;
    List<Expression> others = new ArrayList<Expression>();

    for (int i = 0; i < count; i++)
    {
      Expression opd = product.getOperand(i);

      // Only the first parenthesized sum is taken; later ones join the other factors and end up
      // inside rest.
      if (opd.getType() == ExpressionType.PARENTHESES
        && null == parens
        && opd.getOperand(0).getType() == ExpressionType.SUM)
      {
        parens = (Parentheses) opd;
      }
      else
      {
        others.add(opd);
      }
    }

    // Both a sum and at least one other factor are needed, so a product holding only (a+b) gives
    // null.
    if (parens == null || others.isEmpty())
      return null;

    return new ExpandTerm(product, others.toArray(new Expression[others.size()]), parens);
  }

  @Override
  protected Expression computeResult() throws StepException
  {
    return buildTermSum();
  }

  public ExpandTerm tryApply(StepContext context)
  {
    Product input = null;

    Expression expr = context.getExpression();
    if (expr.getType() != ExpressionType.PRODUCT)
      return null;

    input = (Product) expr;

    return ExpandTerm.tryExpand(input, context.getEvaluator());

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
    text.appendTranslated("Expand the term", false, false);
    return text;
  }

  /**
   * Example: 3(x+2) has the sub-steps 3·x and 3·2, whose results are added into a Sum in term
   * order.
   */
  protected Sum buildTermSum() throws StepException {
    Expression[] steps = this.collectOperands();
    Sum result = new Sum(steps);
    return result;
  }
}
