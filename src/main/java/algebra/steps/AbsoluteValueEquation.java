/*
 * Rewrites an equation or inequality whose left side is an absolute value, |A| op r, into
 * statements without the absolute value. create and trySolve return null for anything else. The
 * constructor takes A and r out of the equation, computeResult picks the rewrite from r and the
 * relation, and describe explains it. computeResult must run before describe for the no-solution
 * wording to appear, since only computeResult sets that flag.
 */
package algebra.steps;

import app.solve.InvalidInputException;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Conjunction;
import math.expr.Disjunction;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.NumberFilter;
import math.expr.Relation;
import math.expr.SolutionSet;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

/**
 * A step for splitting an equation or inequality whose left side is an absolute
 * value into the cases for its right side and the negation of its right side.
 *
 */
public class AbsoluteValueEquation extends BaseStep implements StepFactory {
    /**
     * Set by computeResult when r is a negative number and the relation is neither GT nor GTE;
     * describe reads it to choose its wording.
     */
    private boolean noSolution;
    private Variable variable;
    private Expression absArgument;
    private Expression rightSide;

    /** Creates an AbsoluteValueEquation step. */
    public AbsoluteValueEquation() {}

    private AbsoluteValueEquation(Equation abs, Variable former) {
        super(abs);
        this.variable = former;
        // The left child is the absolute value node, so its first child is the argument A; create
        // checks that the left side is ABSOLUTEVALUE before calling here.
        this.absArgument = this.operands[0].getChild(0).getChild(0);
        this.rightSide = this.operands[0].getChild(1);
    }

    public static AbsoluteValueEquation create(Equation abs, Variable variable) {
        if (abs.getChild(0).getType() == ExpressionType.ABSOLUTEVALUE) {
            return new AbsoluteValueEquation(abs, variable);
        }
        else {
            return null;
        }
    }

    @Override
    protected Expression computeResult() {
        CompositeExpression result;
        // A plus-or-minus right side already covers both signs, so only the bars are dropped and
        // the relation is kept.
        if (this.rightSide.getType() == ExpressionType.PLUSMINUS) {
            result = new Equation(this.absArgument.copy(), this.rightSide.copy(),
                    ((Equation) this.operands[0]).getRelation());
        }
        else if (this.rightSide.isNumeric() && this.rightSide.getNumericValue() < 0
                && ((Equation) this.operands[0]).getRelation() != Relation.GT
                && ((Equation) this.operands[0]).getRelation() != Relation.GTE) {
            // With a negative number on the right, any relation but GT or GTE can never hold, e.g.
            // |x| = -2 or |x| < -2, so the result is the empty solution set for the variable. |x|
            // > -2 instead reaches the switch.
            this.noSolution = true;
            result = new SolutionSet((Variable) this.variable.copy(), NumberFilter.NONUMBERS);
        }
        else {
            Relation op = ((Equation) this.operands[0]).getRelation();
            switch (op) {
                // Greater-than splits into an either-or: |x-1| > 3 gives x-1 > 3 or x-1 < -3. GTE
                // does the same with non-strict relations.
                case GT:
                    Equation greater = new Equation(this.absArgument.copy(),
                            this.rightSide.copy(), Relation.GT);
                    Equation greater2 = new Equation(this.absArgument.copy(),
                            this.rightSide.copy().negate(), Relation.LT);
                    result = new Disjunction(greater, greater2);
                    break;
                // Less-than keeps A between -r and r, so both parts must hold: |x-1| < 3 gives x-1
                // < 3 and x-1 > -3. LTE is the same with non-strict relations.
                case LT:
                    Equation lesser = new Equation(this.absArgument.copy(),
                            this.rightSide.copy(), Relation.LT);
                    Equation lesser2 = new Equation(this.absArgument.copy(),
                            this.rightSide.copy().negate(), Relation.GT);
                    result = new Conjunction(lesser, lesser2);
                    break;
                case GTE:
                    Equation greaterEquals = new Equation(this.absArgument.copy(),
                            this.rightSide.copy(), Relation.GTE);
                    Equation greaterEquals2 = new Equation(this.absArgument.copy(),
                            this.rightSide.copy().negate(), Relation.LTE);
                    result = new Disjunction(greaterEquals, greaterEquals2);
                    break;
                case LTE:
                    Equation lesserEquals = new Equation(this.absArgument.copy(),
                            this.rightSide.copy(), Relation.LTE);
                    Equation lesserEquals2 = new Equation(this.absArgument.copy(),
                            this.rightSide.copy().negate(), Relation.GTE);
                    result = new Conjunction(lesserEquals, lesserEquals2);
                    break;
                default:
                    // EQ and any other relation land here. An integer zero on the right gives one
                    // equation, |x| = 0 becoming x = 0, since r and -r coincide. The test checks
                    // for INTEGER type, so other forms of zero take the two-case path.
                    if (this.rightSide.getType() == ExpressionType.INTEGER
                            && this.rightSide.getNumericValue() == 0) {
                        result = new Equation(this.absArgument.copy(), this.rightSide.copy(), op);
                    }
                    else {
                        // Otherwise both signs get the same relation, e.g. |x| = 5 gives x = 5 or
                        // x = -5.
                        Equation greaterEquals3 = new Equation(this.absArgument.copy(),
                                this.rightSide.copy(), op);
                        Equation greaterEquals4 = new Equation(this.absArgument.copy(),
                                this.rightSide.copy().negate(), op);
                        result = new Disjunction(greaterEquals3, greaterEquals4);
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Returns null when the context holds something other than an equation, or when create finds
     * no absolute value on the left; apply delegates here.
     */
    public AbsoluteValueEquation trySolve(StepContext context) throws InvalidInputException {
        Expression eq = context.getExpression();
        if (eq.getType() != ExpressionType.EQUATION) {
            return null;
        }
        else {
            return create((Equation) eq, context.getVariable());
        }
    }

    @Override
    public Step apply(StepContext context) throws InvalidInputException {
        return trySolve(context);
    }

    /**
     * Returns a description of what an absolute value equation step does, naming
     * the argument of the absolute value and both values it could take.
     *
     * @return a description of what an absolute value equation step does
     */
    @Override
    public StatementText describe() {
        StatementText s = new StatementText();
        // The second text names r and then a negated copy of r, so the stored right side is not
        // altered.
        if (this.noSolution) {
            s.appendTranslated(
                    "Absolute value cannot equal a negative number so equation cannot be solved",
                    false, false);
        }
        else {
            s.appendTranslated("The value of", false, true);
            s.appendExpression(this.absArgument);
            s.appendTranslated("could be either", true, true);
            s.appendExpression(this.rightSide);
            s.appendTranslated("or", true, true);
            s.appendExpression(this.rightSide.copy().negate());
        }
        return s;
    }
}
