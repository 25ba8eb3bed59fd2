/*
 * Rewrites limits whose body contains a power, building explanatory steps such as turning (1 +
 * a/n)^n into e^a, splitting a^x into a product of powers, or simplifying the factors of a product
 * or a quotient. apply passes a limit to trySimplify, which dispatches on the shape of the power's
 * base to simplifyQuotient or expandQuotientPower and records each sub-step in a list. The helpers
 * report the hint text and the rule equation through the static fields description and sharedRule.
 * Each SimplifyStep copies those fields when it is constructed, so they must be set before the
 * constructor runs. trySimplify resets them at the start of a pass and saves and restores them
 * around its recursive calls.
 */
package app.calc.limit;

import java.util.ArrayList;
import java.util.List;

import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.EulerConstant;
import math.expr.ExpressionType;
import math.expr.Expression;
import math.expr.Infinity;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.base.Messages;
import math.base.StatementText;
import algebra.solver.ExpressionCompare;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.DistributeFactor;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;

/**
 * Instances are composite steps holding the recorded sub-steps, and the class also acts as the
 * factory that tries to create them.
 */
public class SimplifyStep extends CompositeStep2 implements StepFactory {
  /**
   * Rule equation shown with the hint; it is static, so every call of trySimplify and
   * simplifyQuotient shares and overwrites it.
   */
  private static Expression sharedRule;
  /**
   * Hint text shared in the same way as sharedRule; the branches of trySimplify and
   * simplifyQuotient set it before a step is built.
   */
  private static String description = "";
  // the limit of (1 + 1/n)^n as x approaches infinity is e
  public static Equation commonRule = new Equation(new LimitExpression(new Variable("x"), new Infinity(),
      new Power(new Sum(new IntegerConstant(1), new Quotient(new IntegerConstant(1), new Variable("n"))),
          new Variable("n"))), new EulerConstant(), Relation.EQ);
  /**
   * Per-instance copy of description, taken at construction so later writes to the static field do
   * not change this step's text.
   */
  private String stepDescription = "";
  /**
   * Per-instance copy of sharedRule, captured for the same reason as stepDescription.
   */
  private final Expression stepRule;
  
  /**
   * @param e the limit expression
   * @param steps the simplification steps
   */
  private SimplifyStep(LimitExpression e, List steps) {
    // Every list element must be a Step, otherwise toArray into a Step array throws
    // ArrayStoreException.
    super(e, (Step[]) steps.toArray(new Step[steps.size()]));
    // The snapshot has to happen here, because the recursive trySimplify calls overwrite the
    // static fields afterwards.
    stepDescription = description;
    stepRule = sharedRule;
  }

  /**
   * Try to apply a particular simplification step
   * 
   * @param e
   *          the composite expression to which the step applies
   * @param solver
   *          the solver which will choose among the simplification steps
   * @param steps
   *          a list to add the step if it succeeds
   * @return the simplified expression
   */
  public static Expression applyStep(Expression e, Evaluator solver, List steps) {
    // A null step means the solver found nothing to apply.
    Step step = solver.evaluate(e);
    Expression result = null;

    // A CarryDownStep is not recorded and leaves the result null.
    if ((step != null) && !(step instanceof CarryDownStep)) {
      try {
        // The step is added before advance, so it stays in the list even when advance throws and
        // null is returned.
        steps.add(step);
        result = step.advance();
      } catch (StepException ex) {
      }
    }

    // Null when there is no step, when the step is a CarryDownStep, or when advancing fails.
    return result;
  }

  /**
   * Rewrites a power of a quotient, either by splitting the quotient or by
   * simplifying it with the solver.
   */
  private static Expression expandQuotientPower(Expression e, Expression fraction, Expression exponent,
      Evaluator solver, List steps) {
    // Both casts assume fraction is a Quotient; any other type throws ClassCastException.
    Expression numerator = ((Quotient) fraction).getNumerator();
    Expression denominator = ((Quotient) fraction).getDenominator();

    // Only non-numeric denominators and exponents are rewritten, because purely numeric ones have
    // no dominant variable term to compare.
    if ((denominator.isNumeric() == false) && (exponent.isNumeric() == false)) {
      Expression d = denominator.dominantTerm();
      Expression d2 = exponent.dominantTerm();

      if ((d != null) && (d2 != null)) {
        // Flags whether the dominant term of the denominator and of the exponent is a power.
        boolean[] array = {d.getType() == ExpressionType.RAISEDEXPRESSION, d2.getType() == ExpressionType.RAISEDEXPRESSION};

        // Continues only when both dominant terms are powers or neither is.
        if ((array[0] ^ array[1]) == false) {
          if (((array[0] ^ array[1]) == false) || (((Power) d).getExponent() == ((Power) exponent).getExponent())) {
            // choose a strategy
            if (solver.isSimplified(fraction)) {
              // An already simplified fraction n/d becomes d/d + (n-d)/d, giving the base the 1 +
              // t shape. For (x+3)/(x+1) this yields (x+1)/(x+1) + (x+3 + -(x+1))/(x+1).
              Quotient q = new Quotient(denominator, denominator);
              Quotient rest = new Quotient(new Sum(numerator, denominator.copy().negate()),
                  denominator);
              Power newRaise = new Power(new Sum(q, rest), exponent);

              return newRaise;
            } else {
              // Otherwise the solver simplifies the fraction, its step is recorded in steps, and
              // the result is raised to the same exponent.
              Expression result = applyStep(fraction, solver, steps);

              if (result != null) {
                return new Power(result, exponent);
              }
            }
          }
        }
      }
    }
    // Null when neither strategy produced a result.
    return null;
  }

  /**
   * Try to apply some simplification rules
   * 
   * @param e
   *          the expression
   * @param solver
   *          the solver to do recursive simplification
   * @return a composite step if it succeeds, or null if it does not
   */
  public static Step trySimplify(LimitExpression e, Evaluator solver) {
    // Stays null unless a branch below builds a step, so a null return means this factory does not
    // apply.
    Step step = null;

    // Limits without any power are left alone and return null.
    if (e.contains(ExpressionType.RAISEDEXPRESSION)) {
      // Clears the shared text and rule so values from an earlier call do not leak into this one.
      description = "";
      sharedRule = null;

      Power root = null;
      Expression base = null;
      boolean isRadical = false;
      List steps = new ArrayList();

      // Handles the case where the limit body itself is a power.
      if (e.getExpression().getType() == ExpressionType.RAISEDEXPRESSION) {
        root = (Power) e.getExpression();
        base = root.getBase();

        // Only one level of parentheses is unwrapped.
        if (base.getType() == ExpressionType.PARENTHESES) {
          base = base.getOperand(0);
        }

        Expression nestedExponent = null;

        // For a nested power (a^m)^n, the outer exponent is kept in nestedExponent and root and
        // base move to the inner power. For ((1+1/x)^x)^2, root becomes (1+1/x)^x and
        // nestedExponent is 2. Results are later raised to nestedExponent again.
        if (base.getType() == ExpressionType.RAISEDEXPRESSION) {
          isRadical = true;
          nestedExponent = root.getExponent();
          root = (Power) base;
          base = root.getBase();

          if (base.getType() == ExpressionType.PARENTHESES) {
            base = base.getOperand(0);
          }
        }

        // Filter out functions to be done by other routines

        if (!solver.isEnabled() && (root.getExponent().getType() == ExpressionType.PRODUCT)) {
          if (root.getExponent().contains(ExpressionType.SUM)) {
            return step;
          }
        }

        // An exponent that is not yet simplified is evaluated first, and the power is rebuilt with
        // the new exponent.
        if (solver.isSimplified(root.getExponent()) == false) {
          // evaluate the exponent
          try {
            Step step2 = solver.evaluate(root.getExponent());
            Expression newexp = step2.advance();
            Expression newrad = new Power(root.getBase(), newexp);

            // Keeps the limit wrapper unless the new power contains e and no variable, in which
            // case the step goes directly to that constant.
            if ((newrad.contains(ExpressionType.E) == false) || newrad.contains(ExpressionType.VARIABLE)) {
              LimitExpression newlimit = new LimitExpression(e.getVariable(), e.getLimitPoint(), newrad);

              steps.add(new DescribedOp(e, newlimit, description, sharedRule));

              Expression rule = sharedRule;
              String text = description;

              // The recursive call only acts as a check that the rewritten limit can be simplified
              // further; its step is not added. Without it the whole attempt returns null.
              step2 = trySimplify(newlimit, solver);

              if (step2 == null) {
                return step;
              }
              // Restores the values saved before the recursion, which overwrote the shared fields.
              sharedRule = rule;
              description = text;
            } else {
              steps.add(new DescribedOp(e, newrad, description, sharedRule));
            }

            // The composite holds the single rewrite recorded above.
            step = new SimplifyStep(e, steps);
          } catch (StepException ex) {
            // A failed evaluation of the exponent gives null.
            return step;
          }

          return step;
        } else {
          // Rewrites are tried only when both the base and the exponent depend on a variable.
          if (base.contains(ExpressionType.VARIABLE) && root.getExponent().contains(ExpressionType.VARIABLE)) {
            if (base.getType() == ExpressionType.SUM) {
              // The limit point goes in as the first argument, which simplifyQuotient uses to test
              // where the denominator tends.
              Expression result = simplifyQuotient(e.getLimitPoint(), base, root.getExponent(), solver, steps);

              if (result != null) {
                if (isRadical) {
                  result = new Power(result, nestedExponent);
                }

                // Uses the same rule as for the evaluated exponent: the limit is kept unless the
                // result is a constant involving e.
                if ((result.contains(ExpressionType.E) == false) || result.contains(ExpressionType.VARIABLE)) {
                  result = new LimitExpression(e.getVariable(), e.getLimitPoint(), result);
                }

                // When helpers have already recorded steps, the final rewrite is added and
                // everything is wrapped in a composite. Otherwise the single described operation
                // is returned directly.
                if (steps.size() != 0) {
                  steps.add(new DescribedOp(e, result, description, sharedRule));
                  step = new SimplifyStep(e, steps);
                } else {
                  return new DescribedOp(e, result, description, sharedRule);
                }
              }

              // Null when simplifyQuotient found no heuristic.
              return step;
            } else if (base.getType() == ExpressionType.QUOTIENT) {
              Expression result = expandQuotientPower(e.getLimitPoint(), base, root.getExponent(), solver, steps);

              if (result != null) {
                // Rule shown for the split a/b = a/a + (a-b)/b performed by expandQuotientPower.
                sharedRule = new Equation(new Quotient(new Variable("a"),
                    new Variable("b")), new Sum(new Quotient(new Variable("a"),
                    new Variable("a")), new Quotient(new Variable("a-b"),
                    new Variable("b"))), Relation.EQ);

                if (isRadical) {
                  result = new Power(result, nestedExponent);
                }

                if ((result.contains(ExpressionType.E) == false) || result.contains(ExpressionType.VARIABLE)) {
                  result = new LimitExpression(e.getVariable(), e.getLimitPoint(), result);
                }

                Expression rule = sharedRule;
                String text = description;
                // Requires two further successful simplifications of the result before the split
                // is accepted; the shared fields are saved beforehand because these calls
                // overwrite them.
                Step step2 = trySimplify((LimitExpression) result, solver);

                if (step2 == null) {
                  return step;
                }
                try {
                  // A StepException while advancing is ignored, and the split is still accepted.
                  step2 = trySimplify((LimitExpression) step2.advance(), solver);

                  if (step2 == null) {
                    return step;
                  }
                } catch (StepException ex) {
                }
                sharedRule = rule;
                description = text;

                // Packaged in the same way as the sum case above.
                if (steps.size() != 0) {
                  steps.add(new DescribedOp(e, result, description, sharedRule));

                  return new SimplifyStep(e, steps);
                } else {
                  return new DescribedOp(e, result, description,
                      sharedRule);
                }
              }

              // Null when expandQuotientPower found nothing.
              return step;
            }
          }
        }
      }

      // c marks that the product is the base of a power rather than the body of the limit, so the
      // simplified product must be raised back to root's exponent. root is always set when c is
      // true.
      boolean c = false;
      Expression roots = e.getExpression();

      if (roots.getType() != ExpressionType.PRODUCT) {
        if (base != null) {
          if (base.getType() == ExpressionType.PRODUCT) {
            c = true;
            roots = base;
          }
        }
      }

      // Reached when the limit body is a product or the power's base is one, and no earlier branch
      // returned.
      if (roots.getType() == ExpressionType.PRODUCT) {
        if (roots.contains(ExpressionType.RAISEDEXPRESSION)) {
          Step[] array = new Step[roots.getOperandCount()];
          boolean doIt = false;

          for (int i = 0; i < array.length; i++) {
            Expression expression = roots.getOperand(i);
            // Each factor is wrapped with the limit's variable and point, recorded, and advanced;
            // if advancing fails, the raw factor is evaluated instead.
            Step step2 = new ReturnLimit(e.getVariable(), e.getLimitPoint(), expression);

            steps.add(step2);

            try {
              expression = step2.advance();
            } catch (StepException ex) {
            }

            array[i] = solver.evaluate(expression);
            // The product is rewritten only if at least one factor's step is one of these two
            // kinds.
            doIt |= (array[i] instanceof SimplifyStep) || (array[i] instanceof DescribedOp);
          }

          if (doIt) {
            // This is the SimplifyStep from app.model, a different class, which combines the steps
            // for each factor of the product.
            Step localStep = new app.model.SimplifyStep(roots, array);

            steps.add(localStep);
            description = "Simplify factors of the product";

            // If advancing the combined step fails, the final raised operation is left out but the
            // composite is still returned.
            if (c) {
              try {
                steps.add(new DescribedOp(e, new Power(localStep.advance(),
                    root.getExponent()), description, sharedRule));
              } catch (StepException ex) {
              }
              step = new SimplifyStep(e, steps);

              return step;
            } else {
              step = new SimplifyStep(e, steps);

              return step;
            }
          }
        } else if (roots.contains(ExpressionType.QUOTIENT)) {
          // A product with no power but containing a quotient is simplified as a whole.
          Expression d = roots;

          // Set before applyStep so the recorded operation carries this text.
          description = "Simplify the quotient";

          Expression result = applyStep(d, solver, steps);

          // If no step applied, step stays null even though steps may hold a failed entry.
          if (result != null) {
            if (c) {
              steps.add(new DescribedOp(e, new LimitExpression(e.getVariable(), e.getLimitPoint(),
                  new Power(result, root.getExponent())), description, sharedRule));

              step = new SimplifyStep(e, steps);
            } else {
              steps.add(new DescribedOp(e, new LimitExpression(e.getVariable(), e.getLimitPoint(), result),
                  description, sharedRule));
              step = new SimplifyStep(e, steps);
            }
          }
        }
      }
    }

    // Null when no branch produced a step.
    return step;
  }

  /**
   * A list of hueristics that evaluate the expression
   * 
   * @param e
   *          the point the limit approaches
   * @param exp
   *          the base of the power
   * @param numerator
   *          the exponent
   * @param solver
   *          the solver used recursively to compare the expressions
   * @param steps
   *          a list of the steps so far. This will be added to
   * @return the simplified expression if it finds one
   */
  private static Expression simplifyQuotient(Expression e, Expression exp, Expression numerator, Evaluator solver, List steps) {
    // By the code, e is the limit point, exp is the power's base and numerator is its exponent.
    Expression result;

    // First heuristic: a two-term base of the form 1 + t.
    if ((exp.getOperandCount() == 2) && (exp.getOperand(0).getType() == ExpressionType.INTEGER)
        && (exp.getOperand(0).intValue() == 1)) {
      Expression expnth = exp.getOperand(1).unwrap();

      if (expnth.getType() == ExpressionType.QUOTIENT) {
        Expression expnum = ((Quotient) expnth).getNumerator();
        Expression expden = ((Quotient) expnth).getDenominator();

        expnum = expnum.unwrap();
        expden = expden.unwrap();
        numerator = numerator.unwrap();

        // The denominator of t must tend to infinity at the limit point, evaluated as a float; for
        // denominator x at infinity this holds.
        if (LimitExpression.canEvaluateAt(expden, e) && Float.isInfinite(LimitExpression.evaluateAt(expden,
            e))) {
          // A negative t becomes 1 + (-num)/den, and no rule is set.
          if (expnth.isNegative()) // move the sign into the numerator
          {
            Expression integer = exp.getOperand(0);
            Expression xv = expnum.copy().negate();
            Quotient qt = new Quotient(xv, expden);
            Sum sm = new Sum(integer, qt);
            Power tempResult = new Power(sm, numerator);

            return tempResult;
          }

          // When the denominator matches the exponent, (1 + a/n)^n becomes e^a. The sign of a is
          // the XOR of the signs of the numerator, denominator and exponent, so (1 + 2/(-x))^x
          // gives e^-2.
          if (ExpressionCompare.isEquivalent(expden, numerator)
              || ExpressionCompare.isStructurallyEqual(expden, numerator)) {
            sharedRule = commonRule;

            EulerConstant e2 = new EulerConstant();
            Expression r1 = expnum.copy();

            r1 = r1.setNegative(expnum.isNegative() ^ (expden.isNegative() ^ numerator.isNegative()));
            result = new Power(e2, r1);

            return result;
          } else {
            // Sums are compared by their leading terms.
            Expression base = expden.copy();
            Expression exponent = numerator.copy();

            // compare the leading terms of sums
            if (expden.getType() == ExpressionType.SUM) {
              base = expden.leadingTerm().unwrap();
            }

            if (numerator.getType() == ExpressionType.SUM) {
              exponent = numerator.leadingTerm().unwrap();
            }

            if (exponent.getType() == ExpressionType.QUOTIENT) // a^x = (a^k)^(x/k)
            {
              sharedRule = new Equation(new Power(new Symbol("a"), new Variable("x")),
                  new Power(new Power(new Symbol("a"), new Symbol("k")),
                      new Product(new Variable("x"), new Quotient(new IntegerConstant(1),
                          new Symbol("k")))), Relation.EQ);
              // k is the denominator: base 1+1/x with exponent x/2 becomes
              // ((1+1/x)^x)^((x/2)(1/x)).
              result = new Power(new Power(exp, expden), new Product(numerator, new Quotient(
                  new IntegerConstant(1), expden)));

              return result;
            } else if ((base.getDegree() == exponent.getDegree())
                && (ExpressionCompare.isSimilar(base, exponent) || ExpressionCompare.isStructurallyEqual(base, exponent))) {
              sharedRule = new Equation(new Power(new Symbol("a"), new Variable(
                  "x")), new Product(new Power(new Symbol("a"),
                  new Symbol("k")), new Power(new Symbol("a"), new Sum(
                  new Variable("x"), new Symbol("k").setNegative(true)))), Relation.EQ);
              // Splits off the e pattern: (1+1/x)^(x+3) becomes (1+1/x)^x · (1+1/x)^(x+3-x).
              result = new Product(new Power(exp, expden), new Power(exp,
                  new Sum(numerator, expden.copy().negate())));

              return result;
            } else if ((base.getDegree() > exponent.getDegree())
                && ExpressionCompare.isSimilar(base, exponent)) {
              // Builds exponent/base, exponent·degree and exponent minus leading term, each
              // replaced by the solver's result when its step succeeds.
              Expression q = new Quotient(exponent, base);
              Step tempResult = solver.evaluate(q);
              int integer = base.getDegree();
              Expression product = new Product(numerator, new IntegerConstant(integer));

              Step tempResult2 = solver.evaluate(product);

              Expression difference = new Sum(numerator, exponent.copy().negate());

              Step tempResult3 = solver.evaluate(difference);

              // use the evaluated forms where the steps succeed
              if (tempResult != null) {
                try {
                  q = tempResult.advance();
                } catch (StepException ex) {
                }
              }

              if (tempResult2 != null) {
                try {
                  product = tempResult2.advance();
                } catch (StepException ex) {
                }
              }

              if (tempResult3 != null) {
                try {
                  difference = tempResult3.advance();
                } catch (StepException ex) {
                }
              }

              // Decision based on if is polynomial or a sum
              if (numerator.getType() == ExpressionType.SUM) {
                sharedRule = new Equation(new Power(new Symbol("a"), new Sum(new Variable("kx"),
                    new Symbol("m"))), new Product(new Power(new Symbol("a"), new Symbol("kx")),
                    new Power(new Symbol("a"), new Symbol("m"))), Relation.EQ);
                // For denominator x^2 and exponent x+1, the leading term is x and the difference
                // is (x+1) - x.
                result = new Product(new Power(exp, exponent), new Power(exp, difference));

                return result;
              } else {
                sharedRule = new Equation(new Power(new Symbol("a"), new Variable("x")),
                    new Power(new Power(new Symbol("a"), new Variable("kx")),
                        new Quotient(new IntegerConstant(1), new Variable("k"))), Relation.EQ);
                // A non-sum exponent is rewritten as (a^(x·k))^q using the evaluated product and
                // quotient.
                result = new Power(new Power(exp, product), q);

                return result;
              }
            } else if (((base.getDegree() < exponent.getDegree()) && ExpressionCompare
                .isSimilar(base, exponent))) {
              // A denominator of lower degree than the exponent: numerator and denominator of t
              // are multiplied by the exponent's degree.
              description = Messages.translate("Multiply") + Messages.translate("top and bottom by", true, true) + exponent.getDegree();

              List possibilities = new ArrayList();

              possibilities.add(new IntegerConstant(exponent.getDegree()));
              result = ((Quotient) expnth);

              DistributeFactor factor = new DistributeFactor(possibilities,
                  (Quotient) result);

              try {
                result = factor.advance();
                result = new Sum(exp.getOperand(0), result);

                // Returns (1 + scaled t)^exponent, or null if the distribution fails.
                return new Power(result, numerator);
              } catch (StepException ex) {
                return null;
              }
            }
          }
        }
      }
    } else if ((exp.getOperandCount() == 2)
        && (exp.getOperand(0).getType() == ExpressionType.QUOTIENT)
        && (exp.getOperand(1).getType() == ExpressionType.QUOTIENT)) {
      // add the quotients when the first one simplifies to 1
      Expression u = exp.getOperand(0);
      // Each quotient is replaced by its simplified form where the solver's step succeeds.
      Expression v = exp.getOperand(1);
      Step step = solver.evaluate(u);

      if (step != null) {
        try {
          u = step.advance();
        } catch (StepException ex) {
        }
      }

      step = solver.evaluate(v);
      if (step != null) {
        try {
          v = step.advance();
        } catch (StepException ex) {
        }
      }

      // Continues only if the first quotient reduces to the integer 1, as with x/x + 1/x, giving a
      // base of the 1 + t shape.
      if ((u == null) || (u.isInteger() == false)
          || (u.intValue() != 1)) {
        return null;
      }

      Expression newFraction;

      description = " Simplify the quotient ";
      newFraction = new Sum(u, v);
      result = new Power(newFraction, numerator);

      return result;
    } else if (exp.getType() == ExpressionType.QUOTIENT) {
      expandQuotientPower(e, exp, numerator, solver, steps);
    }

    // Null when no heuristic matched.
    return null;
  }

  /**
   * This will apply this Step to the given Composite.
   * 
   * @param ctx
   *          the expression and the evaluator to use
   * @return a Step for Solving the Equation
   */
  @Override
  public Step apply(StepContext ctx) {
    Expression composite = ctx.getExpression();

    // Only limit expressions are handled; anything else gives null.
    return ((composite.getType() == ExpressionType.LIMITEXPRESSION) ? trySimplify((LimitExpression) composite,
        ctx.getEvaluator()) : null);
  }

  /**
   * Returns the statement representation of this Step.
   * 
   * @return A descriptions of what this step performs.
   */
  @Override
  public StatementText describe() {
    // Uses the snapshot taken at construction, not the current static fields.
    return DescribedOp.describeHint(stepDescription, stepRule);
  }
}
