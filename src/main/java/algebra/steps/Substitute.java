package algebra.steps;

import java.util.ArrayList;
import java.util.List;
import app.schedule.LoopTask;
import math.base.StatementText;
import app.schedule.LoadHandler;
import math.expr.CompositeExpression;
import math.expr.IntegerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Constant;
import math.expr.Power;
import app.model.Step;
import algebra.solver.ExpressionCompare;
import algebra.solver.ExpressionUtil;

/**
 * A step for substituting a replacement for each place a pattern matches in an expression.
 *
 */
public class Substitute extends Step {
    /**
     * Raw lists filled in pairs: matches[i] was replaced by replacements[i]. Each computeResult
     * call appends again, so a second run adds another pair for every match.
     */
    private final List matches = new ArrayList();
    private final List replacements = new ArrayList();
    private final Expression expression;
    private final Expression pattern;
    private final Expression replacement;

    /**
     * Creates a Substitute step to perform the substitution
     * on each place the pattern matches in the expression.
     *
     * @param expression The expression on which to substitute
     * @param pattern The expression of what gets substituted
     * @param replacement The expression that gets substituted
     */
    public Substitute(Expression expression, Expression pattern, Expression replacement) {
        super();
        this.expression = expression;
        this.pattern = pattern;
        this.replacement = replacement;
    }

    private Expression substitute(Expression current) {
        Expression subst;
        if (ExpressionCompare.isStructurallyEqual(current, this.pattern)) {
            this.matches.add(current);
            // The whole matched node is replaced; a minus on the matched node applies on top of
            // the replacement's own sign (x → -2 in -x gives 2).
            subst = this.replacement.copy().setNegated(current.isNegated() != this.replacement.isNegated());
            this.replacements.add(subst);
        }
        else if (this.pattern.getType() == ExpressionType.RAISEDEXPRESSION
                && current.getType() == ExpressionType.RAISEDEXPRESSION
                && ((Power)this.pattern).getBase().getType() != ExpressionType.VARIABLE
                && ExpressionCompare.isStructurallyEqual(
                        ((Power)current).getBase(), ((Power)this.pattern).getBase())
                && ((Power)this.pattern).getExponent().getType() == ExpressionType.VARIABLE
                && ExpressionCompare.isStructurallyEqual(
                        this.pattern.findFirst(ExpressionType.VARIABLE),
                        current.findFirst(ExpressionType.VARIABLE))
                && ExpressionCompare.normalizeTerm(((Power)current).getExponent()).getType()
                        == ExpressionType.VARIABLE) {
            // A power of the pattern's base: raise the replacement to the exponent's coefficient,
            // its sign flipped for a pattern like e^(-t) (e^t = u^(-1) for u = e^(-t)).
            this.matches.add(current);
            Expression e = this.replacement.copy();
            subst = new Power(e,
                    ExpressionUtil.extractCoefficient(
                    ((Power)current).getExponent()).applySign(((Power)this.pattern).getExponent().isNegative())
                    ).copy().setNegated(current.isNegated());
            this.replacements.add(subst);
        }
        else if (this.pattern.getType() == ExpressionType.RAISEDEXPRESSION
                && current.getType() == ExpressionType.RAISEDEXPRESSION
                && ((Power)this.pattern).getBase().getType() == ExpressionType.VARIABLE
                && ExpressionCompare.isStructurallyEqual(((Power)current).getBase(), ((Power)this.pattern).getBase())
                && ((Power)this.pattern).getExponent().getType() == ExpressionType.INTEGER
                && ((Power)current).getExponent().getType() == ExpressionType.INTEGER
                && ((Power)current).getExponent().intValue() % ((Power)this.pattern).getExponent().intValue() == 0) {
            // A multiple of the pattern's exponent: x^4 = u^2 for u = x^2.
            this.matches.add(current);
            subst = new Power(this.replacement.copy(), new IntegerConstant(((Power)current).getExponent().intValue()
                    / ((Power)this.pattern).getExponent().intValue())).setNegated(current.isNegated());
            this.replacements.add(subst);
        }
        else if (current instanceof CompositeExpression) {
            // Nodes with children are rebuilt with their children substituted recursively, so the
            // input expression is left untouched.
            subst = current.emptyCopy();
            int children = current.getChildCount();
            Expression[] replacements = new Expression[children];
            for (int i = 0; i < children; i++) {
                replacements[i] = substitute(current.getChild(i));
            }
            ((CompositeExpression)subst).setChildren(replacements);
        }
        else {
            // Leaves (numbers, other variables, constants) that do not match are copied as they are.
            subst = current.copy();
        }
        return subst;
    }

    @Override
    public Expression computeResult() {
        return substitute(this.expression);
    }

    @Override
    public StatementText describe() {
        StatementText s = new StatementText();
        s.appendTranslated("For", false, true);
        s.appendExpression(this.expression);
        s.appendTranslated("substitute", true, true);
        s.appendExpression(this.replacement);
        s.appendTranslated("for", true, true);
        s.appendExpression(this.pattern);
        return s;
    }

    public LoopTask toTree() {
        return new LoopTask(this);
    }

    /**
     * @return the replacement
     */
    public Expression getReplacement() {
        return this.replacement;
    }

    /**
     * @return the replacements
     */
    public Expression[] getReplacements() {
        return (Expression[]) this.replacements.toArray(new Expression[0]);
    }

    /**
     * @return the matches
     */
    public Expression[] getMatches() {
        return (Expression[]) this.matches.toArray(new Expression[0]);
    }

    @Override
    public LoadHandler createSolver() {
        return toTree();
    }
}
