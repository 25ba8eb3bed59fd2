/*
 * Declares one visit overload per expression class, each returning Object so that callers cast the
 * result to whatever a given visitor produces. Because an interface method must be implemented,
 * adding an expression kind means adding an overload here and implementing it in every visitor.
 */
package math.expr;

import math.expr.trig.TrigFunction;

/**
 * Visitor over the expression kinds. Each kind's accept calls the overload for its own class.
 */
public interface ExpressionVisitor {
    Object visit(TrigFunction o);
    Object visit(AbsoluteValue o);
    Object visit(Product o);
    Object visit(Quotient o);
    Object visit(Power o);
    Object visit(Range o);
    Object visit(Root o);
    Object visit(Sum o);
    Object visit(SolutionSet o);
    Object visit(Variable o);
    Object visit(Conjunction o);
    Object visit(Constant o);
    Object visit(Decimal o);
    Object visit(Differentiation o);
    Object visit(Disjunction o);
    Object visit(EulerConstant o);
    Object visit(Equation o);
    Object visit(Infinity o);
    Object visit(IntegerConstant o);
    Object visit(Integral o);
    Object visit(LimitExpression o);
    Object visit(Logarithm o);
    Object visit(Parentheses o);
    Object visit(Pi o);
    Object visit(Negation o);
}
