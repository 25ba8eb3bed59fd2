/*
 * Simplifies a product one factor at a time. simplifyProduct, reached through apply, walks the
 * unprocessed factors in order. It drops factors of 1 and -1 and carries quotients down. It merges
 * factors with a common base through MultiplyPowers and multiplies matching factors with
 * MultiplyRule. A lone factor is evaluated or unwrapped, and anything left is carried down in one
 * step at the front or the end. The result is a single step or a ProductSimplifier over all steps,
 * returned only if some step is reversible; computeResult multiplies the sub-step results and
 * applies the sign.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import app.model.CarryDownStep;
import app.model.CompositeStep;
import app.model.RemoveParenthesesStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Constant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Parentheses;
import math.expr.Product;

public class ProductSimplifier extends CompositeStep implements StepFactory
{
  public ProductSimplifier()
  {
    
  }

  public ProductSimplifier(Expression expr, Step[] steps)
  {
    super(expr, steps);
  }

  public static Step simplifyProduct(Product input,
    Evaluator evaluator)
  {
    Step result = null;

    // Because && binds tighter than ||, this runs for unlocked products without a limit
    // expression, or for any two-factor product whose first factor is the integer 1.
    if (!input.isLocked() && !input.containsType(ExpressionType.LIMITEXPRESSION)
      || input.getOperandCount() == 2
      && input.getOperand(0).getType() == ExpressionType.INTEGER
      && (input.getOperand(0).getValue() == 1 || input.getOperand(0).getValue() == 1))
    {
      int i;
      int count = input.getOperandCount();
      // processed marks factors used up by an earlier round; each round starts from the first
      // unmarked factor.
      boolean[] processed = new boolean[count];
      List<Step> steps = new ArrayList<Step>();
      List<Expression> carryDown = new ArrayList<Expression>();
      // Set when the factor at position 0 is carried down, so the carry-down step goes first and
      // the leading factor stays in front.
      boolean firstFactor = false;
      // Flips for each dropped -1, so two -1 factors cancel out.
      boolean negate = false;

      while (true)
      {
        Expression current = null;
        Expression opd = null;

        for (i = 0; i < count; i++)
        {
          opd = input.getOperand(i);
          if (processed[i] == false)
          {
            current = opd;
            processed[i] = true;
            break;
          }
        }

        if (current == null)
          break;

        // position of the factor picked in this round
        int index = i;

        // Example: 1·x drops the 1; -1·x drops the -1 and flips negate, which later becomes part
        // of the hidden sign.
        if (current instanceof Constant)
        {
          float value = current.getFloatValue();
          if (value == 1.0f)
          {
            steps.add(new DropUnitFactor(current));
            continue;
          }
          else if (value == -1.0f)
          {
            steps.add(new DropUnitFactor(current));
            negate = !negate;
            continue;
          }

        }

        // Quotients are carried down untouched and never grouped with other factors here.
        if (opd.getType() == ExpressionType.QUOTIENT)
        {
          carryDown.add(opd);
          if (index == 0)
            firstFactor = true;
          continue;

        }

        // factor gathers later factors that MultiplyRule pairs with the current one and with the
        // last one gathered. power gathers factors equal to it apart from exponents. The marks
        // remember their positions until one group is chosen.
        List<Expression> factor = new ArrayList<Expression>();
        List<Expression> power = new ArrayList<Expression>();
        boolean[] factorMarks = new boolean[count];
        boolean[] powerMarks = new boolean[count];

        factor.add(current);
        power.add(opd);

        for (i = 0; i < count; i++)
        {
          Expression testFactor = input.getOperand(i);
          if (processed[i] == false
            && evaluator.isUnsolved(testFactor)
            && MultiplyRule.matchesPair(testFactor, opd)
            && (factor.size() < 2 || MultiplyRule
              .matchesPair(testFactor, factor.get(factor.size() - 1)))
            && Product.conflicts(testFactor, opd) == false)
          {
            factor.add(testFactor);
            factorMarks[i] = true;
          }

          // A constant joins the power group only if it is zero and the current factor's value is
          // finite.
          if (processed[i] == false
            && ExpressionCompare.isEqualIgnoringPowers(
              testFactor, opd)
            && (testFactor.isConstant() == false || (testFactor
              .getFloatValue() == 0 && (false == Float
              .isInfinite(opd.getFloatValue())))))
          {
            power.add(testFactor);
            powerMarks[i] = true;
          }
        }

        // When more factors share the base than pair for multiplication, a power merge is tried.
        // If it fails, only the current factor is carried down and the others stay unprocessed for
        // later rounds.
        if (power.size() > factor.size())
        {
          Step step = MultiplyPowers.tryMerge(power
            .toArray(new Expression[0]));
          if (step != null)
          {
            steps.add(step);
            for (i = 0; i < count; i++)
            {
              processed[i] |= powerMarks[i];
            }

            continue;
          }
          else
          {
            carryDown.add(opd);
            continue;
          }
        }

        // A factor without a partner is evaluated alone. Its step is kept only if it is
        // reversible; otherwise parentheses around a non-sum are removed, and if neither applies
        // the factor is carried down.
        if (factor.size() == 1)
        {
          Step s;
          s = evaluator.evaluate(opd);
          if (s != null && s.isReversible())
          {
            steps.add(s);
            continue;
          }
          else if (opd.getType() == ExpressionType.PARENTHESES
            && opd.getOperand(0).getType() != ExpressionType.SUM)
          {
            steps.add(new RemoveParenthesesStep(
              (Parentheses) opd));
            continue;
          }
          else
          {
            carryDown.add(opd);
            if (index == 0)
              firstFactor = true;
            continue;
          }
        }
        else
        {
          // Two or more matching factors are multiplied in one MultiplyRule step, and all of them
          // are marked processed.
          steps.add(new MultiplyRule(factor
            .toArray(new Expression[0])));
          for (i = 0; i < count; i++)
            processed[i] |= factorMarks[i];
        }
      }

      // One leftover factor becomes a CarryDownStep and several become one CarryDownFactors step,
      // placed first when factor 0 was among them.
      if (carryDown.size() == 1)
      {
        if (firstFactor)
        {
          steps.add(0, new CarryDownStep(carryDown.get(0)));
        }
        else
        {
          steps.add(new CarryDownStep(carryDown.get(0)));
        }
      }
      else if (carryDown.size() > 1)
      {
        if (firstFactor)
        {
          steps.add(0, new CarryDownFactors(carryDown
            .toArray(new Expression[0])));
        }
        else
        {
          steps.add(new CarryDownFactors(carryDown
            .toArray(new Expression[0])));
        }
      }

      // A single reversible step is returned by itself, with the product's sign as its hidden
      // flag; a single non-reversible step means no simplification, so null is returned.
      if (steps.size() == 1)
      {
        if (steps.get(0) != null
          && steps.get(0).isReversible())
        {
          result = steps.get(0);
          result.setHidden(input.isNegative());
          return result;
        }
        else
        {
          return null;
        }
      }

      // only return a solution combing multiple substeps if
      // one of the steps is reversible
      boolean valid = false;
      for (Step step : steps)
      {
        if (step != null && step.isReversible())
        {
          valid = true;
          break;
        }
      }

      if (valid)
      {
        result = new ProductSimplifier(input, steps
          .toArray(new Step[0]));
        // The product's sign XOR negate, so -(x·-1) ends up positive.
        result.setHidden(input.isNegative() ^ negate);
        return result;
      }

    }

    return result;
  }

  @Override
  protected Expression computeResult() throws StepException
  {
    Expression productCollected;
    Expression[] steps = this.collectOperands();

    // Several results form a Product. A single result is used directly, this step stands in as its
    // producing step, and the result's former step is kept in nextStep. No results at all give 1.
    if (steps.length > 1)
    {
      productCollected = new Product(steps);
    }
    else if (steps.length == 1)
    {      
      productCollected = steps[0];

      nextStep = steps[0].getStep();
      
      productCollected.setStep(this);
      
    }
    else
    {
      productCollected = new IntegerConstant(1);
    }

    // The step's hidden sign (the product's own sign combined with the dropped -1 factors, see
    // simplifyProduct) flips the sign the collected factors already have: 2 times -2 stays -2.
    // SimplifyQuotient builds its sides (CarryDownOne) without a hidden sign, as it signs the
    // quotient itself.
    productCollected.applySign(hidden);

    return productCollected;
  }

  @Override
  public Step apply(StepContext context)
  {
    Product input = null;

    Expression expr = context.getExpression();
    if (expr.getType() != ExpressionType.PRODUCT)
      return null;

    input = (Product) expr;

    return simplifyProduct(input, context.getEvaluator());

  }

  @Override
  public StatementText describe()
  {
    StatementText text;

    // A ProductSimplifier built without an expression has no description and returns null.
    if (expression == null)
    {
      text = null;
    }
    else
    {
      text = new StatementText();
      text.appendTranslated("Simplify the product", false, true);
      text.appendExpression(expression);
    }

    return text;
  }

}
