/*
 * Multiplies out two parenthesized sums of a product term by term. tryExpand, reached through
 * apply and tryApply on a Product, takes the first two parenthesized sums and sets every other
 * factor aside. The private constructor then builds one sub-step for each pair of terms:
 * MultiplyRule when the pair matches its rule, CombineFactors otherwise, and each one carries the
 * combined sign. computeResult adds the sub-step results into a Sum and, if other factors exist,
 * puts them in front of that sum.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import app.model.CarryDownStep;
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

public class ExpandProduct extends CompositeStep implements StepRule,
  StepFactory
{
  private Parentheses firstSum;
  private Parentheses secondSum;
  /**
   * Factors other than the two expanded sums, passed on unchanged; their results come before the
   * expanded sum in the final product.
   */
  private CarryDownStep[] extraFactors;

  public ExpandProduct()
  {

  }

  private ExpandProduct(Product product, Parentheses sum1,
                        Parentheses sum2, Expression[] others)
  {
    expression = product;
    Sum firstSum, secondSum;

    firstSum = (Sum) sum1.getOperand(0);
    secondSum = (Sum) sum2.getOperand(0);

    // The product's sign and each sum's sign combine by XOR. For example, -(a+b)(c+d) with
    // positive sums gives hidden true, and every pairwise product is negated.
    hidden = product.isNegative() ^ sum1.isNegative();
    hidden ^= sum2.isNegative();

    int firstCount = firstSum.getOperandCount();
    int secondCount = secondSum.getOperandCount();

    List<Step> multSteps = new ArrayList<Step>();

    this.firstSum = sum1;
    this.secondSum = sum2;

    // Pairs are visited row by row, so (a+b)(c+d) yields a·c, a·d, b·c, b·d in that order, and the
    // resulting sum keeps that order.
    for (int i = 0; i < firstCount; i++)
    {
      for (int j = 0; j < secondCount; j++)
      {
        Expression firstExpr = firstSum.getOperand(i);
        Expression secondExpr = secondSum.getOperand(j);
        Step s;

        if (MultiplyRule.matchesPair(firstExpr, secondExpr))
        {
          s = new MultiplyRule(firstExpr, secondExpr);
        }
        else
        {
          s = new CombineFactors(firstExpr, secondExpr);
        }
        
        s.setHidden(hidden);
        multSteps.add(s);
      }
    }

    subSteps = multSteps.toArray(new Step[] {});

    extraFactors = new CarryDownStep[others.length];
    for (int i = 0; i < others.length; i++)
    {
      extraFactors[i] = new CarryDownStep(others[i]);
    }

  }

  public static ExpandProduct tryExpand(Product product,
    Evaluator evaluator)
  {
    // A disabled evaluator means no expansion, and apply yields no step.
    if (!evaluator.isEnabled())
      return null;
    int count = product.getOperandCount();
    Parentheses sum1 = null;
    Parentheses sum2 = null;
    List<Expression> others = new ArrayList<Expression>();

    for (int i = 0; i < count; i++)
    {
      Expression opd = product.getOperand(i);

      if (opd.getType() == ExpressionType.PARENTHESES
        && opd.getOperand(0).getType() == ExpressionType.SUM)
      {
        if (null == sum1)
        {
          sum1 = (Parentheses) opd;
        }
        else if (null == sum2)
        {
          sum2 = (Parentheses) opd;
        }
        else
        {
          // A third or later parenthesized sum is not expanded in this step and stays among the
          // other factors.
          others.add(opd);
        }
      }
      else
      {
        others.add(opd);
      }
    }

    // With fewer than two sums there is nothing to expand; sum1 is always set whenever sum2 is.
    if (sum2 == null)
      return null;

    ExpandProduct result = new ExpandProduct(product, sum1,
      sum2, others.toArray(new Expression[] {}));

    return result;
  }

  @Override
  protected Expression computeResult() throws StepException
  {
    Sum expressions = new Sum(this.collectOperands());

    if (extraFactors.length > 0)
    {
      Expression[] operands = new Expression[extraFactors.length + 1];
      for (int i = 0; i < extraFactors.length; i++)
      {
        operands[i] = extraFactors[i].advance();
      }
      
      // The expanded sum goes last and is wrapped in parentheses so it stays one factor:
      // 2(a+b)(c+d) becomes 2·(ac+ad+bc+bd).
      operands[extraFactors.length] = new Parentheses(expressions);
      
      return new Product(operands);
    }

    return expressions;
  }

  public ExpandProduct tryApply(StepContext context)
  {
    Product input = null;

    Expression expr = context.getExpression();
    if (expr.getType() != ExpressionType.PRODUCT)
      return null;

    input = (Product) expr;

    return ExpandProduct.tryExpand(input, context.getEvaluator());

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

}
