/*
 * Multiplies factors that share one base by adding their exponents. tryMerge compares every factor
 * with the first one, or with the first root's radicand, and builds a step for each. It returns a
 * single AddExponents step only when at least one factor is a power and none is a root, and null
 * otherwise. multiplyRaised, used by AddExponents, builds the resulting base^(sum of exponents)
 * expression. describe lists the inputs in the same form as AddExponents.
 */
package app.rules.algebra;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.ExpressionCompare;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepException;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;

public class MultiplyPowers extends CompositeStep2
{
  private MultiplyPowers(Expression[] inputs, Step[] moves)
  {
    super(inputs, moves);
    
  }

  /**
   * The base comes from the first factor, and a plain factor counts as exponent 1, so x^2, x and
   * x^3 give x^(2+1+3). The signs of all factors and h combine by XOR into the result's sign,
   * while the base itself is made positive.
   */
  public static Power multiplyRaised(Expression[] powers, boolean h)
  {
    Expression base;
    
    if(powers[0].getType() == ExpressionType.RAISEDEXPRESSION)
    {
      base = ((Power) powers[0]).getBase();
    }
    else
    {
      base = powers[0];
    }
    
    // The sign is cleared on a copy rather than on the first factor itself.
    base = base.copy();
    base.setNegative(false);
    boolean hidden = h;
    
    List<Expression> exponentTerms = new ArrayList<Expression>();
    
    for (Expression power : powers)
    {
      if (power.getType() == ExpressionType.RAISEDEXPRESSION)
      {
        Power powerEx = (Power)power;
        
        exponentTerms.add(powerEx.getExponent().copy());
      }
      else
      {
        exponentTerms.add(new IntegerConstant(1));
      }
      
      hidden ^= power.isNegative();
    }
    
    Expression powerSum = new Sum(
      exponentTerms.toArray(new Expression[0]));
    // A constant exponent sum with a whole value is replaced by that value; any other sum is
    // left for the later steps to add up.
    if (powerSum.isConstant() && powerSum.floatValue() == powerSum.intValue())
    {
      powerSum = new IntegerConstant(powerSum.intValue());
    }
    
    Power result = new Power(base, powerSum);
    result.setNegative(hidden);
    
    return result;
  }

  public static Step tryMerge(Expression[] opds)
  {
    Step s = null;
    Step[] steps = new Step[opds.length];

    boolean hasPower = false;
    boolean hasRoot = false;
    Expression base = null;

    // Each factor is checked against the first radicand or factor with
    // ExpressionCompare.isEqualIgnoringParens; any mismatch returns null at once.
    for (int i = 0; i < steps.length; i++)
    {
      if (opds[i].getType() == ExpressionType.ROOT)
      {
        Root root = (Root) opds[i];
        if (null == base)
        {
          base = root.getRadicand();
        }
        else
        {
          if (ExpressionCompare.isEqualIgnoringParens(root.getRadicand(),
            base) == false)
            return s;
        }
        
        hasRoot = true;
        steps[i] = new ConvertToExponent(root);
      }
      else
      {
        if (null == base)
        {
          base = opds[i];
        }
        else
        {
          if (ExpressionCompare.isEqualIgnoringParens(opds[i],
            base) == false)
            return s;
        }
        
        steps[i] = new CarryDownStep(opds[i]);
      }

      if (opds[i].getType() == ExpressionType.RAISEDEXPRESSION)
      {
        hasPower = true;
      }
    }

    // Goes on only when some factor is a power and no factor is a root; otherwise the result is
    // null.
    if (hasPower && (hasPower == false || hasRoot == false))
    {
      Step[] moves;
      Product product;

      if (hasRoot == false)
      {
        // The original factors, not the per-factor steps, become one AddExponents step.
        s = new AddExponents(opds);
        return s;
      }
      else
      {
        moves = new Step[2];
        moves[0] = new ProductSimplifier(null, steps);
        
        try
        {
          product = (Product) moves[0].advance();
        }
        catch(StepException ex)
        {
          return s;
        }

        moves[1] = new AddExponents(product.getOperands());

        s = new MultiplyPowers(opds, moves);
        return s;
      }
    }
    return s;
  }

  @Override
  public StatementText describe()
  {
    StatementText text = new StatementText();

    text.appendTranslated("Multiply", false, true);
    // Same layout as AddExponents: "a, b and c".
    int count = inputs.length;
    for (int i = 0; i < count; i++)
    {
      text.appendExpression(inputs[i]);
      if (i < count - 2)
      {
        text.appendText(", ");
      }
      else if (i == count - 2)
      {
        text.appendTranslated("and", true, true);
      }
    }

    return text;

  }
}
