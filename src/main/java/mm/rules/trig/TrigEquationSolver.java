/*
 * Builds a solving step for a trigonometric equation whose relation is EQ, and is itself the step
 * that rewrites f(u) = c into u = inverse f(c), or squares both sides when sine and cosine face
 * each other. create chooses one branch by the shape of both sides. Before handing the equation to
 * the evaluator, it sometimes flips static switches on TrigSquareIdentity, TrigSubstitution and
 * SinCosProductRule. The static simplifying flag guards create against re-entry for the length of
 * a call and is cleared in finally. apply forwards equations from a StepContext to create.
 * computeResult records its rewrite in variant, which describe reads; until computeResult runs,
 * variant is 0 and describe gives the squaring text.
 */
package mm.rules.trig;

import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Power;
import math.expr.Product;
import math.expr.Relation;
import math.expr.Variable;
import math.expr.trig.Sine;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcCot;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;
import app.model.BaseStep;
import app.model.CarryDownStep;
import app.model.ReplacePlusMinusStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import app.model.TrigBoundStep;
import mm.rules.algebra.TrigSquareIdentity;
import algebra.factor.SinCosProductRule;
import algebra.steps.FlipSignStep;
import algebra.steps.MoveTerm;
import algebra.steps.SubtractFromBothSides;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;

/**
 * Acts both as a factory (the static create and apply) and as the step whose single operand is the
 * equation to rewrite.
 */
public class TrigEquationSolver extends BaseStep implements StepFactory {

    public TrigEquationSolver() {}

    /**
     * Keeps the equation as operands[0], which computeResult and describe read.
     */
    public TrigEquationSolver(Equation equation) {
        super(equation);
    }

    /**
     * Returns null when the relation is not EQ, when a call is already in progress, or when the
     * equation has no variable. A step that is found but is not reversible is also turned into
     * null.
     */
    public static Step create(Equation eq, Evaluator evaluator) {
        Step result = null;
        if (eq.getRelation() == Relation.EQ) {
            // Nested calls that the evaluator makes back into this factory see the flag set and
            // return null. The squaring branch below clears it on purpose so that its own
            // recursive create can search.
            if (!simplifying && eq.hasType(ExpressionType.VARIABLE)) {
                simplifying = true;
                try {
                Step step = null;
                // Sine and cosine mixed in the equation: let the square identity rewrite only one of them
                if (eq.hasType(ExpressionType.SINUS) &&
                    eq.hasChildOfType(ExpressionType.COSINUS, 0) && !eq.hasChildOfType(ExpressionType.COSINUS, 1) &&
                    evaluator.isUnsolved(eq))
                {
                    // Saves disabled so it can be restored once the evaluator has run with the
                    // identity switched on and limited to cosine terms.
                    boolean disabled = TrigSquareIdentity.disabled;
                    TrigSquareIdentity.disabled = false;
                    TrigSquareIdentity.allowCosine = true;
                    TrigSquareIdentity.allowSine = false;

                    step = evaluator.evaluate(eq);

                    TrigSquareIdentity.disabled = disabled;
                } else if (eq.hasType(ExpressionType.COSINUS) &&
                           eq.hasChildOfType(ExpressionType.SINUS, 0) && !eq.hasChildOfType(ExpressionType.SINUS, 1) &&
                           evaluator.isUnsolved(eq))
                {
                    // Mirror of the branch above: the identity is switched on for sine terms only,
                    // and disabled is restored afterwards.
                    boolean disabled = TrigSquareIdentity.disabled;
                    TrigSquareIdentity.disabled = false;
                    TrigSquareIdentity.allowSine = true;
                    TrigSquareIdentity.allowCosine = false;

                    step = evaluator.evaluate(eq);

                    TrigSquareIdentity.disabled = disabled;
                } else if ((TrigSubstitution.skipNonVariable || TrigSubstitution.sinusAllowed) &&
                            eq.containsChild(ExpressionType.SINUS, new Sine(eq.findChild(ExpressionType.VARIABLE))) &&
                            eq.containsChild(ExpressionType.SINUS, new Sine(new Product(new IntegerConstant(2), eq.findChild(ExpressionType.VARIABLE)))))
                {
                    // Used when both sin(v) and sin(2v) occur, with v the first variable found.
                    // Both switches are cleared before evaluating and are not set back in this
                    // method.
                    TrigSubstitution.skipNonVariable = false;
                    TrigSubstitution.sinusAllowed = false;

                    step = evaluator.evaluate(eq);
                }

                // Each branch below may replace the step found above; a branch that finds nothing
                // leaves it unchanged.
                Expression left = eq.getLeft();
                Expression right = eq.getRight();
                // By Java precedence this reads (right has a variable and is not a Constant) or
                // (left is not sin, cos, tan or cot). The else branches therefore see a bare trig
                // function on the left and a right side that is variable-free or a Constant.
                if (right.hasType(ExpressionType.VARIABLE) && !(right instanceof Constant) || left.getType() != ExpressionType.SINUS && left.getType() != ExpressionType.COSINUS && left.getType() != ExpressionType.TANGENT && left.getType() != ExpressionType.COTANGENT) {
                    // By precedence, the argument-equivalence test attaches only to the cos = sin
                    // alternative; sin = cos is chosen on the types alone.
                    if (ExpressionCompare.normalizeTerm(left).getType() == ExpressionType.SINUS && ExpressionCompare.normalizeTerm(right).getType() == ExpressionType.COSINUS ||
                        ExpressionCompare.normalizeTerm(left).getType() == ExpressionType.COSINUS && ExpressionCompare.normalizeTerm(right).getType() == ExpressionType.SINUS &&
                        ExpressionCompare.isEquivalent(ExpressionCompare.normalizeTerm(left).getChild(0), ExpressionCompare.normalizeTerm(right).getChild(0))) {
                        try {
                            // tes squares both sides through computeResult's variant 0, so sin x =
                            // cos x gives (sin x)^2 = (cos x)^2. The squared equation is passed
                            // back to create with the flag cleared.
                            simplifying = false;
                            TrigEquationSolver tes = new TrigEquationSolver(eq);
                            Equation next = (Equation) tes.advance();
                            Step s = create(next, evaluator);
                            if (s == null) {
                                // With no recursive step found, the square identity is switched on
                                // only for the function on the right, and SimplifyStep then works
                                // on the squared equation.
                                TrigSquareIdentity.disabled = false;
                                if (right.hasType(ExpressionType.COSINUS)) {
                                    TrigSquareIdentity.allowCosine = true;
                                    TrigSquareIdentity.allowSine = false;
                                } else {
                                    TrigSquareIdentity.allowSine = true;
                                    TrigSquareIdentity.allowCosine = false;
                                }
                                s = SimplifyStep.create(next, evaluator);
                            }
                            if (s != null) {
                                // A follow-up simplification joins the composite step only when it
                                // exists and is reversible; otherwise the composite holds just the
                                // squaring and its simplification.
                                Step step1 = SimplifyStep.create(s.advance(), evaluator);
                                step = ExpressionUtil.createFunction(eq,
                                        (step1 != null && step1.isReversible()) ? new Step[]{tes, s, step1} : new Step[]{tes, s},
                                        "Simplify");
                            }
                        } catch (StepException e) {
                            // keep the step found above
                        }
                    } else if (ExpressionCompare.normalizeTerm(left).getType() == ExpressionType.SINUS && (
                            right.getType() == ExpressionType.SUM && right.getChildCount() == 2 && right.getChild(0) instanceof Constant && ExpressionCompare.normalizeTerm(right.getChild(1)).getType() == ExpressionType.COSINUS ||
                            ExpressionCompare.normalizeTerm(right).getType() == ExpressionType.COSINUS) &&
                            ExpressionCompare.isEquivalent(eq.findChild(ExpressionType.SINUS).getChild(0), eq.findChild(ExpressionType.COSINUS).getChild(0))) {
                        try {
                            // A negated sine on the left is handled by FlipSignStep on the first
                            // variable found, not by squaring.
                            if (left.isNegative()) {
                                step = FlipSignStep.tryCreate(eq, (Variable) eq.findChild(ExpressionType.VARIABLE), evaluator);
                            } else {
                                TrigEquationSolver tes = new TrigEquationSolver(eq);
                                Expression s = tes.advance();
                                step = ExpressionUtil.createFunction(eq,
                                        new Step[]{tes, SimplifyStep.create(s, evaluator)}," Simplify");
                            }
                        } catch (StepException e) {
                            // keep the step found above
                        }
                    } else if (!right.hasType(ExpressionType.VARIABLE) && isSinCosPair(left)) {
                        // Saves the evaluator mode so it can be restored after both sides are
                        // evaluated in mode 2. The right side is evaluated only when the left
                        // side's step exists and is reversible.
                        int swapSide = evaluator.getMode();
                        evaluator.setMode(2);
                        Step[] steps = new Step[2];
                        steps[0] = evaluator.evaluate(left);
                        if (steps[0] != null && steps[0].isReversible()) {
                            steps[1] = evaluator.evaluate(right);
                            step = new SimplifyStep(eq, steps);
                        }
                        evaluator.setMode(swapSide);
                    } else if (isSinCosSumWith(left, right)) {
                        try {
                            // The term whose tree holds a cosine is moved to the right. For
                            // example, sin x + cos x = 1 becomes sin x = 1 - cos x, which the sin
                            // = c + cos branch can then square.
                            Expression cosTerm = left.getChild(0).hasType(ExpressionType.COSINUS) ? left.getChild(0) : left.getChild(1);
                            SubtractFromBothSides s1 = new SubtractFromBothSides(eq, cosTerm, 0);
                            SimplifyStep s2 = SimplifyStep.create(s1.advance(), evaluator);
                            step = new MoveTerm(eq, s1, s2);
                        } catch (StepException e) {
                            // keep the step found above
                        }
                    } else if (right.toString().equals("0") && left.getType() == ExpressionType.SUM && SinCosProductRule.skipTrigForms &&
                        ( left.getChild(0).getType() == left.getChild(1).getType() &&
                          (left.getChild(0).getType() == ExpressionType.SINUS || left.getChild(0).getType() == ExpressionType.COSINUS) ||
                          left.getChildCount() == 3 &&
                              left.getChild(1).getType() == left.getChild(2).getType() &&
                              (left.getChild(0).getType() == ExpressionType.SINUS || left.getChild(0).getType() == ExpressionType.COSINUS))) {
                        // Clears the switch before simplifying, so a later call takes this branch
                        // only if the switch has been set again.
                        SinCosProductRule.skipTrigForms = false;
                        SimplifyStep simplifyStep = SimplifyStep.create(eq, evaluator);
                        step = (simplifyStep != null && simplifyStep.isReversible()) ? simplifyStep : step;
                    }
                } else if (!evaluator.isUnsolved(right)) {
                    // When isUnsolved(right) is false, the left side is carried down unchanged and
                    // only the right side is evaluated.
                    CarryDownStep cds = new CarryDownStep(left);
                    step = new SimplifyStep(eq, new Step[]{cds, evaluator.evaluate(right)});
                } else if (right.getType() == ExpressionType.PLUSMINUS) {
                    // A ± on the right is replaced before any inverse function is applied.
                    step = ReplacePlusMinusStep.create(eq);
                } else if ((left.getType() == ExpressionType.SINUS || left.getType() == ExpressionType.COSINUS)
                    && !right.hasType(ExpressionType.PLUSMINUS) && Math.abs(right.getValue()) > 1) {
                    // sin or cos equal to a value of absolute size over 1, such as sin x = 2, gets
                    // a TrigBoundStep instead of arcsin or arccos.
                    step = new TrigBoundStep(eq);
                } else {
                    // Falls back to this class as the step, so computeResult applies an inverse
                    // function: for example, tan(2x) = 1 becomes 2x = arctan(1).
                    step = new TrigEquationSolver(eq);
                }
                // Callers treat null as "no step", so a step that cannot be reversed is never
                // offered.
                if (step != null && !step.isReversible()) {
                    step = null;
                }
                result = step;
                } finally {
                    // Reset only by the call that set the flag, also when the search throws.
                    simplifying = false;
                }
            }
        }
        return result;
    }

    /**
     * True for a two-term sum whose terms normalize to the same type and are both sine (or its
     * square) or both cosine (or its square).
     */
    private static boolean isSinCosPair(Expression expr) {
        return expr.getType() == ExpressionType.SUM && expr.getChildCount() == 2 &&
               ExpressionCompare.normalizeTerm(expr.getChild(0)).getType() == ExpressionCompare.normalizeTerm(expr.getChild(1)).getType() && (
               ExpressionUtil.isTypeOrSquare(expr.getChild(0), ExpressionType.SINUS) && ExpressionUtil.isTypeOrSquare(expr.getChild(1), ExpressionType.SINUS) ||
               ExpressionUtil.isTypeOrSquare(expr.getChild(0), ExpressionType.COSINUS) && ExpressionUtil.isTypeOrSquare(expr.getChild(1), ExpressionType.COSINUS));
    }

    /**
     * @param sinCos sum of sine and cosine, e.g. a*sin x + b*cos x
     * @param value  constant that sinCos is equal to
     * @return true if sum contains sine and cosine with equivalent arguments, e.g. sin x and a*cos x
     */
    public static boolean isSinCosSumWith(Expression sinCos, Expression value) {
        // Also requires exactly two terms, no CONSTANT in the sum, one term normalizing to sine
        // and the other to cosine, and equivalent arguments in the first sine and first cosine
        // found. For example, sin x + cos x with 1 gives true, but sin x + cos y gives false.
        return value instanceof Constant && sinCos.getType() == ExpressionType.SUM && sinCos.getChildCount() == 2 && !sinCos.hasType(ExpressionType.CONSTANT) &&
               (ExpressionCompare.normalizeTerm(sinCos.getChild(0)).getType() == ExpressionType.SINUS || ExpressionCompare.normalizeTerm(sinCos.getChild(1)).getType() == ExpressionType.SINUS) &&
               (ExpressionCompare.normalizeTerm(sinCos.getChild(0)).getType() == ExpressionType.COSINUS || ExpressionCompare.normalizeTerm(sinCos.getChild(1)).getType() == ExpressionType.COSINUS) &&
               ExpressionCompare.normalizeTerm(sinCos.getChild(0)).getType() != ExpressionCompare.normalizeTerm(sinCos.getChild(1)).getType() &&
               ExpressionCompare.isEquivalent(sinCos.findChild(ExpressionType.SINUS).getChild(0), sinCos.findChild(ExpressionType.COSINUS).getChild(0));
    }

    /**
     * True while an outer create call is running. Being static, it is shared by every instance and
     * every caller.
     */
    public static boolean simplifying = false;

    @Override
    public Step apply(StepContext sc) {
        Step step = null;
        Expression expr = sc.getExpression();
        // Only equation expressions are handled; any other expression yields null.
        if (expr.getType() == ExpressionType.EQUATION) {
            step = create((Equation) expr, sc.getEvaluator());
        }
        return step;
    }

    @Override
    protected Expression computeResult() {
        Expression arg = ((Equation)operands[0]).getLeft().copy();
        Expression val = ((Equation)operands[0]).getRight().copy();
        Equation result = null;
        // Same shape test as the squaring branches in create, without the check on argument
        // equivalence.
        if (ExpressionCompare.normalizeTerm(arg).getType() == ExpressionType.SINUS && ExpressionCompare.normalizeTerm(val).getType() == ExpressionType.COSINUS ||
            ExpressionCompare.normalizeTerm(arg).getType() == ExpressionType.COSINUS && ExpressionCompare.normalizeTerm(val).getType() == ExpressionType.SINUS ||
            ExpressionCompare.normalizeTerm(arg).getType() == ExpressionType.SINUS && (
                val.getType() == ExpressionType.SUM && val.getChildCount() == 2 && val.getChild(0) instanceof Constant && ExpressionCompare.normalizeTerm(val.getChild(1)).getType() == ExpressionType.COSINUS ||
                    ExpressionCompare.normalizeTerm(val).getType() == ExpressionType.COSINUS)) {
            result = new Equation(new Power(arg, 2), new Power(val, 2), Relation.EQ);
            variant = 0;
        } else if (arg.getType() == ExpressionType.SINUS) {
            // The sign of the trig term moves onto the value by XOR, because only arg's child is
            // kept. So -sin x = 1/2 gives x = arcsin(-1/2), and -sin x = -1/2 gives x =
            // arcsin(1/2). The same rule holds for cos, tan and cot below.
            result = new Equation(arg.getChild(0), new ArcSin(val.copy().withNegative(val.isNegative() ^ arg.isNegative())), Relation.EQ);
            variant = 1;
        } else if (arg.getType() == ExpressionType.COSINUS) {
            result = new Equation(arg.getChild(0), new ArcCos(val.copy().withNegative(val.isNegative() ^ arg.isNegative())), Relation.EQ);
            variant = 2;
        } else if (arg.getType() == ExpressionType.TANGENT) {
            result = new Equation(arg.getChild(0), new ArcTan(val.copy().withNegative(val.isNegative() ^ arg.isNegative())), Relation.EQ);
            variant = 3;
        } else if (arg.getType() == ExpressionType.COTANGENT) {
            result = new Equation(arg.getChild(0), new ArcCot(val.copy().withNegative(val.isNegative() ^ arg.isNegative())), Relation.EQ);
            variant = 4;
        }
        // Null when the left side matches none of the shapes above.
        return result;
    }

    /**
     * 0 means squaring, and 1 to 4 mean sin, cos, tan and cot. It is set only by computeResult.
     */
    private int variant;

    @Override
    public StatementText describe() {
        StatementText st = new StatementText();
        switch (variant) {
            case 0:
                // Only the squaring variant names the operand equation; the inverse-function
                // variants print fixed text with only the word "then" translated.
                st.appendTranslated("Raise both sides of", false, true);
                st.appendExpression(operands[0]);
                st.appendTranslated("to_pow2", true, false);
                break;
            case 1:
                st.appendText("sin x = c  " + Messages.translate("then", true, true) + "  x = arcsin x");
                break;
            case 2:
                st.appendText("cos x = c  " + Messages.translate("then", true, true) + "  x = arccos x");
                break;
            case 3:
                st.appendText("tan x = c  " + Messages.translate("then", true, true) + "  x = arctan x");
                break;
            case 4:
                st.appendText("cot x = c  " + Messages.translate("then", true, true) + "  x = arccot x");
                break;
            default:
                st.appendTranslated("Simplify", false, false);
                break;
        }
        return st;
    }
}
