package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import algebra.solver.Simplifier;
import algebra.steps.Substitute;
import app.model.BaseStep;
import app.solve.Evaluator;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.TrigFunction;

/**
 * Replaces a radical with variable index in a limit by a new variable, u or v, and restates the
 * limit in that variable. The collected indices, radicand and substituted term are static, so they
 * are shared by all instances.
 */
public class SubstitutionStep extends BaseStep {
  private static Expression rewritten;
  private static int index = 0;
  private static int secondIndex = 0;
  private static int thirdIndex = 0;
  private static Expression radicand = null;
  private Expression term;
  private Expression expression;
  private LimitExpression limit;
  private Evaluator solver;
  private Expression rewrittenExpression;
  static Expression substitutedTerm;
  private static int rootIndex;

  /**
   * Creates the step for the given limit
   * 
   * @param e
   *          - the limit
   * @param solver
   *          - the solver used to check the radicand
   */
  public SubstitutionStep(LimitExpression e, Evaluator solver) {
    // Reset every static, so indices and the radicand from an earlier limit do not carry over into
    // this one.
    super(new Expression[1]);
    operands[0] = e;
    expression = e.getExpression();
    limit = e;
    index = 0;
    secondIndex = 0;
    thirdIndex = 0;
    radicand = null;
    this.solver = solver;
    substitutedTerm = null;
    rootIndex = 0;
    rewrittenExpression = null;
  }

  /**
   * Looks at an expression and determines if it can substitute the expression
   * 
   * @param e
   *          - an expression
   * 
   * @return the substituted expression or null if the composite cannot be
   *         substituted
   */
  public static Expression substitute(Expression e, Evaluator solver) {
    // Walks the operands recursively. Each root with an integer index and a variable updates the
    // indices, and the radicand of the last such root is kept. Once thirdIndex is set, no further
    // roots are collected.
    for (int i = 0; i != e.getOperandCount(); i++) {
      if ((thirdIndex == 0)
          && (e.getOperand(i).getType() == ExpressionType.ROOT)
          && (((Root) e.getOperand(i)).getIndex().getType() == ExpressionType.INTEGER)
          && e.getOperand(i).contains(ExpressionType.VARIABLE)) {
        if ((index != 0) && (index != ((Root) e.getOperand(i)).getIndex().intValue())
            && (secondIndex != 0) && (secondIndex != ((Root) e.getOperand(i)).getIndex().intValue())) {
          thirdIndex = ((Root) e.getOperand(i)).getIndex().intValue();
          // A third distinct index makes index the least common multiple. For example, indices 4
          // and 6 give 12.
          index = ((index * thirdIndex) / Simplifier.gcd(index, thirdIndex));
        } else if ((index != 0) && (index != ((Root) e.getOperand(i)).getIndex().intValue())) {
          secondIndex = ((Root) e.getOperand(i)).getIndex().intValue();
          index *= Simplifier.gcd(index, secondIndex);
        } else {
          index = ((Root) e.getOperand(i)).getIndex().intValue();
        }
        radicand = ((Root) e.getOperand(i)).getRadicand();
      } else {
        // recursively look through the expression
        substitute(e.getOperand(i), solver);
      }
    }

    Variable v;
    Expression result;

    // Substitution only happens for a simplified, non-trig radicand that isSubstitutable rejects.
    if ((radicand != null) && (isSubstitutable(radicand) == false) && (radicand instanceof TrigFunction == false)
        && solver.isSimplified(radicand.copy())) {
      v = (Variable) radicand.findFirst(ExpressionType.VARIABLE);

      boolean found = false;

      if (v != null) {
        List terms = new ArrayList();

        if (radicand.getType() != ExpressionType.RAISEDEXPRESSION) {
          // Collect the radicand's operands that contain no variable. A power radicand gives none.
          for (int i = 0; i < radicand.getOperandCount(); i++) {
            if (radicand.getOperand(i).contains(ExpressionType.VARIABLE) == false) {
              terms.add(radicand.getOperand(i).copy());
            }
          }
        }

        // A product radicand needs exactly one constant factor. That factor times the new power is
        // returned directly.
        if ((radicand.getType() == ExpressionType.PRODUCT) && (terms.size() != 1)) {
          return null;
        }

        // substitute the integer multiple 
        substitutedTerm = radicand.copy();
        rootIndex = index;

        if (secondIndex != 0) {
          // rootIndex is the least common multiple of both indices. For example, indices 2 and 3
          // give 6.
          rootIndex = (index * secondIndex) / Simplifier.gcd(index, secondIndex);
        }

        substitutedTerm = new Root(substitutedTerm, rootIndex);

        if (substitutedTerm.isInteger()) {
          substitutedTerm = new IntegerConstant(substitutedTerm.intValue());
        }

        // replace the term with u, or with v if the expression already uses u
        Power power = new Power(new Variable("u"), rootIndex);

        // Use v when the radicand's variable is already named u, so the two names do not clash.
        if (v.getName().equals("u")) {
          power = new Power(new Variable("v"), rootIndex);
        }

        if (radicand.getType() == ExpressionType.PRODUCT) {
          return new Product((Expression) terms.get(0), power);
        } else {
          power.negate();
        }

        terms.add(power);

        if (terms.size() == 1) {
          // if there is only 1 term left then remove sum
          rewritten = (Expression) terms.get(0);
        } else {
          rewritten = new Sum((Expression[]) terms
              .toArray(new Expression[terms.size()]));
        }

        if (!v.isNegative()) {
          rewritten.negate();
        }

        found = true;
      }
      result = found ? rewritten : null;
    } else {
      result = null;
    }

    return result;
  }

  /**
   * Checks whether the expression contains a raised expression that is part
   * of a sum or product, or is a variable raised to an integer equal to one of
   * the collected root indices
   * 
   * @param e
   *          - an expression
   * 
   * @return true if one of these cases applies, false otherwise
   */
  public static boolean isSubstitutable(Expression e) {
    // Without a power nothing qualifies. Any sum containing a power qualifies.
    if (e.contains(ExpressionType.RAISEDEXPRESSION) == false) {
      return false;
    }
    
    if(e.contains(ExpressionType.SUM)==true)
    	return true;

    if (e.getType() == ExpressionType.RAISEDEXPRESSION) {
      float v = ((Power) e).getExponent().floatValue();

      // A lone power qualifies only for a variable base with an integer exponent equal to one of
      // the collected indices.
      return (((Power) e).getBase().getType() == ExpressionType.VARIABLE)
          && ((Power) e).getExponent().isInteger()
          && ((v == index) || (v == secondIndex) || (v == rootIndex));
    } else {
      return true;
    }
  }

  /**
   * Defines and returns the result of this step.
   * 
   * @return Expression representing the computed step.
   */
  @Override
  protected Expression computeResult() {
    return computeSubstitution();
  }

  /**
   * Returns the statement representation of this Step.
   * 
   * @return A description of what this step performs.
   */
  @Override
  public StatementText describe() {
    StatementText word = new StatementText();

    word.appendTranslated("InternalSubstituionsOp", false, true);
    word.appendExpression(rewrittenExpression);

    return word;
  }

  /**
   * This method checks whether a simplification is possible and then returns it
   * 
   * @return Equation the newly created equation
   */
  protected LimitExpression computeSubstitution() {
    rewrittenExpression = substitute(this.expression, this.solver);

    if (rewrittenExpression != null) {
      // Clear the radicand, so the next substitution starts without it.
      radicand = null;
      term = substitutedTerm.copy();

      try {
        Variable v = findVariable(term);
        Expression t = new Substitute(term, v, limit.getLimitPoint().copy())
            .advance();
        // e is NaN unless the substituted limit point is an integer. It is infinite when the point
        // is infinite.
        float e = (t.isInteger()) ? t.floatValue() : Float.NaN;
        Expression f = new Substitute(expression, v, rewrittenExpression).advance();

        // An infinite point carries over as infinity of the same sign, in the new variable with
        // its sign cleared.
        if (Float.isInfinite(e)) {
          Variable lv = (Variable) rewrittenExpression.findFirst(ExpressionType.VARIABLE).copy().setNegative(false);
          Expression rv = new Infinity().withNegative(e < 0);

          return new LimitExpression(lv, rv, f.copy());
        } else if (Float.isNaN(e) == false) {
          // An integer point is rebuilt as a IntegerConstant that keeps the original style.
          IntegerConstant ex = new IntegerConstant((int)e);

          ex.setStyle(t.getStyle());
          t = ex;
        }

        // Any exception while substituting falls through to null.
        return new LimitExpression((Variable) rewrittenExpression.findFirst(ExpressionType.VARIABLE).copy().setNegative(false), t.copy(), f.copy());
      } catch (Exception ex) {
      }
    }

    return null;
  }
}
