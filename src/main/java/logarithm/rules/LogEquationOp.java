/*
 * Removes the logarithm from an equation whose left side is a logarithm. tryCreate accepts an
 * equality whose left side is a non-negated logarithm and whose right side is a logarithm or
 * unsolved. It declines while the shared static flag applied is set, which LogCommonBaseOp sets
 * after taking logs of both sides. computeResult handles three cases and stores the case index,
 * which describe reads afterwards.
 */
package logarithm.rules;

import algebra.solver.ExpressionCompare;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.base.StatementText;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Relation;
import math.expr.Variable;

public class LogEquationOp extends BaseStep implements StepFactory {

    /**
     * 免重複操作
     */
    public static boolean applied = false;
    /**
     * The case index means: 0 moves a negated right logarithm's sign into its argument, 1 equates
     * the arguments of equal-base logarithms, and 2 rewrites log_b x = a as x = b^a. It is -1
     * until a result is computed.
     */
    private int caseIndex = -1;
    private Evaluator domain;

    public LogEquationOp() {
    }

    private LogEquationOp(Expression exp, Evaluator domain) {
        super(new Expression[1]);
        operands[0] = exp;
        this.domain = domain;
    }

    public static LogEquationOp tryCreate(Equation e, Evaluator domain) {

        return e.getRelation() == Relation.EQ && !LogEquationOp.applied && e.getLeft().getType() == ExpressionType.LOGARITHM
                && !e.getLeft().isNegative()
                && (e.getRight().getType() == ExpressionType.LOGARITHM || domain.isUnsolved(e.getRight())) ?
                new LogEquationOp(e, domain) : null;
    }

    @Override
    public Expression computeResult() {

        // The sides are taken from a copy of the operand and placed into the new equation.
        final Equation eq = (Equation) operands[0].copy();
        final Expression lhs = eq.getLeft();
        final Expression rhs = eq.getRight();

        Equation res;//實際回傳的結果

        if (lhs.getType() == ExpressionType.LOGARITHM && rhs.getType() == ExpressionType.LOGARITHM && ExpressionCompare.isEquivalent(((Logarithm) lhs).getBase(), ((Logarithm) rhs).getBase())) {
            //lhs、rhs 皆是 logarithm 形式，且底数相等
            if (rhs.isNegative()) {
                caseIndex = 0;
                LogRaisedToProductRule.disabled = true;
                res = new Equation(lhs, new Logarithm(((Logarithm) rhs).getBase(),
                        new Power(((Logarithm) rhs).getArgument(), new IntegerConstant(-1))), eq.getRelation());
            } else {
                caseIndex = 1;
                // With equal bases and no sign, the arguments are equated: log_2(x+1) = log_2 5
                // gives x+1 = 5.
                res = new Equation(((Logarithm) lhs).getArgument(), ((Logarithm) rhs).getArgument(), eq.getRelation());
            }
        } else if (eq.getLeft().getType() == ExpressionType.LOGARITHM) {
            //etc. log2 x = 4 or ln x = y
            this.caseIndex = 2;
            final Logarithm logarithm = (Logarithm) lhs.copy();
            // The base is raised to the whole right side, so log_2 x = 4 gives x = 2^4. A right
            // logarithm with a different base also lands here: log_2 x = log_3 y gives x =
            // 2^(log_3 y).
            res = new Equation(logarithm.getArgument(), new Power(logarithm.getBase(), rhs), eq.getRelation());//同時移項，並將lhs合併
        } else {
            // This is reached only when the left side is not a logarithm.
            res = null;
        }

        return res;
    }

    public LogEquationOp tryCreate(StepContext context) {

        Expression exp = context.getExpression();
        if (exp.getType() != ExpressionType.EQUATION) {
            return null;
        }
        return LogEquationOp.tryCreate((Equation) exp, context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context) {
        return tryCreate(context);
    }

    @Override
    public StatementText describe() {
        StatementText text = new StatementText();
        switch (this.caseIndex) {
            case 0:
                text.appendExpression(new Equation(new Logarithm(new EulerConstant(), new Variable("x")).setNegative(true),
                        new Logarithm(new EulerConstant(), new Power(new Variable("x"), new IntegerConstant("-1"))), Relation.EQ));
                break;
            case 1:
                text.appendText("ln x = ln y");
                text.appendTranslated("then", true, true);
                text.appendText("x = y");
                break;
            case 2:
                text.appendExpression(new Equation(new Logarithm(new Variable("b"), new Variable("x")),
                        new Variable("a"), Relation.EQ));

                text.appendTranslated("then", true, true);
                text.appendExpression(new Equation(new Variable("x"), new Power(new Variable("b"), new Variable("a")), Relation.EQ));
                break;
            default:
                text.appendTranslated("Simplify", false, false);
        }
        return text;
    }
}
