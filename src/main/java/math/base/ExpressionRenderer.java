/*
 * Turns an expression tree into a sequence of text pieces and child views, as a visitor with one
 * visit method per node type. Each visit emits its signs, symbols and brackets through small
 * builders and recurses into children with renderNode. renderNode hands a node with an attached
 * step to that step, and otherwise draws it through renderWithBounds. Shared state (container,
 * text, position, statementIndex and highlightColor) changes as rendering proceeds, so the order
 * of the calls decides offsets and indices.
 */
package math.base;

import android.content.Context;

import app.solve.MathSymbols;
import app.solve.StepSequence;
import mm.component.ExpressionTextView;
import mm.component.ExpressionView;
import math.expr.AbsoluteValue;
import math.expr.Conjunction;
import math.expr.Constant;
import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.Disjunction;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.ExpressionVisitor;
import math.expr.Infinity;
import math.expr.IntegerConstant;
import math.expr.Integral;
import math.expr.LimitExpression;
import math.expr.Logarithm;
import math.expr.Negation;
import math.expr.NumberFilter;
import math.expr.Parentheses;
import math.expr.Pi;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Relation;
import math.expr.Root;
import math.expr.SolutionSet;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.TrigFunction;
import app.model.Step;
import app.model.StepException;

public class ExpressionRenderer implements ExpressionVisitor {
    /**
     * Receives child views when their builders run; when it is null, those views are not added.
     */
    ExpressionView container;
    Context context;
    boolean isInline;
    boolean statementMode = false;
    /**
     * Handed to each statement pane made for a styled integer and incremented after use, so the
     * first pane gets 0.
     */
    int statementIndex = 0;
    StatementText text;
    /**
     * Offset in text where the next piece goes; every TextBuilder advances it by its length.
     */
    int position;
    /**
     * Written into each drawn node's style after the node is visited; it stays 0 unless set
     * elsewhere.
     */
    int highlightColor = 0;


    public ExpressionRenderer(Context context, ExpressionView container) {
        this.context = context;
        this.container = container;
    }

    public ExpressionRenderer(Context context, ExpressionView container, boolean isInline) {
        this(context, container);
        this.container = container;
        this.isInline = isInline;
    }

    public ExpressionRenderer(Context context, ExpressionView container, boolean isInline, boolean statementMode) {
        this(context, container, isInline);
        this.statementMode = statementMode;
        this.statementIndex = 0;
    }

    /**
     * Each relation is padded with a space on both sides. A relation not listed here adds no text,
     * which leaves the two sides touching.
     */
    private void renderRelation(Relation rel) {
        switch (rel) {
            case EQ:
                new TextBuilder(this, " = ").submit();
                return;
            case LT:
                new TextBuilder(this, " < ").submit();
                return;
            case GT:
                new TextBuilder(this, " > ").submit();
                return;
            case LTE:
                new TextBuilder(this, " \u2264 ").submit();
                return;
            case GTE:
                new TextBuilder(this, " \u2265 ").submit();
                return;
            default:
                return;
        }
    }

    @Override
    public Object visit(TrigFunction func) {
        // A negative function prints a minus before its name, and needsParentheses decides whether
        // its argument is bracketed.
        if (func.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new SpannableTextBuilder(this, func.getFunctionName(), func.getStyle()).submit();
        if (needsParentheses(func.getChild(0).getType())) {
            new TextBuilder(this, "(").submit();
        }
        renderNode(func.getChild(0));
        if (needsParentheses(func.getChild(0).getType())) {
            new TextBuilder(this, ")").submit();
        }
        return func;
    }

    @Override
    public Object visit(AbsoluteValue node) {
        if (node.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new TextBuilder(this, "|").submit();
        renderNode(node.getChild(0));
        new TextBuilder(this, "|").submit();
        return node;
    }

    @Override
    public Object visit(Product product) {
        Expression[] operands = product.getOperands();
        int n = operands.length;
        if (product.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        // operands[0] is read unconditionally, so a product needs at least one operand. A negated
        // first operand is wrapped in a Parentheses node before it is drawn.
        Expression prevOperand = operands[0];
        if (prevOperand.isNegated()) {
            Parentheses parens = new Parentheses(prevOperand);
            if (prevOperand.hasStyle()) {
                prevOperand.setStyle(prevOperand.getStyle());
            }
            renderNode(parens);
        } else {
            renderNode(prevOperand);
        }
        for (int i = 1; i < n; i++) {
            Expression operand = operands[i];
            // For a nested product, the dot depends on that product's first factor. Operands x and
            // y print as xy with no dot, while x followed by a Constant prints x, a dot, and then
            // the constant.
            Expression factor = operand.getType() == ExpressionType.PRODUCT ? operand.getChild(0) : operand;
            // a multiplication dot keeps adjacent numbers apart
            if ((factor instanceof Constant) || factor.isNegative() || ((factor.getType() == ExpressionType.RAISEDEXPRESSION && (factor.getChild(0) instanceof Constant)) || (factor.getType() == ExpressionType.PRODUCT && (factor.getChild(0) instanceof Constant)))) {
                new TextBuilder(this, MathSymbols.dotSymbol).submit();
            }
            // As with the first operand, each negated later operand is drawn inside a Parentheses
            // node.
            if (operand.isNegated()) {
                Parentheses parens2 = new Parentheses(operand);
                if (operand.hasStyle()) {
                    operand.setStyle(operand.getStyle());
                }
                renderNode(parens2);
            } else {
                renderNode(operand);
            }
        }
        return product;
    }

    @Override
    public Object visit(Quotient quotient) {
        new SpacedNegationBuilder(this, quotient).submit();
        return quotient;
    }

    @Override
    public Object visit(Power power) {
        if (power.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        Expression base = power.getChild(0);
        // A negative base is always bracketed. Otherwise brackets come from the switch for
        // composite bases, so base a+b with exponent 2 prints (a+b) followed by an exponent view
        // holding 2, while a variable base x gets none.
        boolean parentheses = base.isNegative();
        if (!(base instanceof TrigFunction) || base.isNegative()) {
            switch (base.getType()) {
                case SUM:
                case PRODUCT:
                case RAISEDEXPRESSION:
                case QUOTIENT:
                case ROOT:
                case INTEGRAL:
                case DIFFERENTATION:
                case LOGARITHM:
                case LIMITEXPRESSION:
                    parentheses = true;
                    break;
            }
            // A trig base only reaches this branch when it is negative, and then it is always
            // bracketed.
            if (base instanceof TrigFunction) {
                parentheses = true;
            }
            if (parentheses) {
                new TextBuilder(this, "(").submit();
            }
            renderNode(base);
            if (parentheses) {
                new TextBuilder(this, ")").submit();
            }
            new SubexpressionView(this, power.getChild(1)).submit();
        } else {
            // a trig function's exponent goes between its name and its argument
            Expression name = new Symbol(((TrigFunction) base).getFunctionName());
            renderNode(name);
            // The base then takes the style given to the name symbol.
            base.setStyle(name.getStyle());
            new SubexpressionView(this, power.getChild(1)).submit();
            // sin squared of variable x prints sin, the exponent, then x with no brackets; a
            // constant argument would be bracketed.
            if (needsParentheses(base.getChild(0).getType())) {
                new TextBuilder(this, "(").submit();
            }
            renderNode(base.getChild(0));
            if (needsParentheses(base.getChild(0).getType())) {
                new TextBuilder(this, ")").submit();
            }
        }
        return power;
    }

    @Override
    public Object visit(Range o) {
        // Prints lower bound, first relation, middle, second relation and upper bound, for example
        // 0 < x ≤ 1.
        renderNode(o.getChild(0));
        renderRelation(o.getRelation());
        renderNode(o.getChild(1));
        renderRelation(o.getSecondRelation());
        renderNode(o.getChild(2));
        return o;
    }

    @Override
    public Object visit(Root root) {
        new OperatorBuilder(this, root).submit();
        return root;
    }

    @Override
    public Object visit(Sum sum) {
        Expression[] operands = sum.getOperands();
        int n = operands.length;
        // The first term gets no joining sign, so any sign it has comes from its own visit. Terms
        // a, negated b and c show as a - b + c.
        renderNode(operands[0]);
        for (int i = 1; i < n; i++) {
            Expression operand = operands[i];
            boolean signBack = false;
            // A PLUSMINUS term gets only a space and leaves its sign to its own rendering.
            if (operand.getType() == ExpressionType.PLUSMINUS) {
                new TextBuilder(this, " ").submit();
            } else if (operand.isNegated()) {
                new TextBuilder(this, " - ").submit();
                // The term is drawn without its sign; one that carries no step is drawn from a copy,
                // one drawn by its step gets its sign back once drawn, so the sum (and the texts of
                // later steps) keep it.
                if (operand.getStep() == null) operand = operand.copy();
                signBack = operand.getStep() != null;
                operand.setNegated(false);
            } else {
                new TextBuilder(this, " + ").submit();
            }
            renderNode(operand);
            if (signBack) {
                final Expression term = operand;
                new RenderBuilder(this) { public void run() { term.setNegated(true); } }.submit();
            }
        }
        return sum;
    }

    @Override
    public Object visit(SolutionSet set) {
        String string;
        // NONUMBERS selects the no-solution message; every other filter selects the
        // identically-true message.
        if (set.getNumberFilter() == NumberFilter.NONUMBERS) {
            string = Messages.get("No solution", false, true);
            new TextBuilder(this, string).submit();
        } else {
            string = Messages.get("Equation identically true", false, false);
            new TextBuilder(this, string).submit();
        }
        return set;
    }

    @Override
    public Object visit(Variable o) {
        if (o.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        String txt = o.getName();
        new TextBuilder(this, txt, o.getStyle()).submit();
        return o;
    }

    @Override
    public Object visit(Conjunction conjunction) {
        int n = conjunction.getChildCount();
        for (int i = 0; i < n; i++) {
            renderNode(conjunction.getChild(i));
            // The joining word goes only between children, so three children get two of them. It
            // carries an empty text range at -1, -1 in place of a node's style.
            if (i + 1 < n) {
                new SpannableTextBuilder(this, Messages.get("and", true, true), new TextRange(new StatementText(""), -1, -1)).submit();
            }
        }
        return conjunction;
    }

    @Override
    public Object visit(Constant con) {
        // Unless the node reports itself negative, the absolute value is printed, so a stored -2.5
        // on a non-negative node shows as 2.5. The text comes from a fresh Constant's toString.
        float i;
        if (con.isNegative()) {
            i = con.getDecimal();
        } else {
            i = Math.abs(con.getDecimal());
        }
        String conValue = new Constant(i).toString();
        new TextBuilder(this, conValue, con.getStyle()).submit();
        // With sign notation on, a superscript constant also gets a raised plus when its sign is 1
        // and a raised minus otherwise.
        if (con.isSuperscript() && StepSequence.isSignNotationEnabled()) {
            new TextBuilder(this, con.getSign() == 1 ? "⁺" : "⁻").submit();
        }
        return con;
    }

    @Override
    public Object visit(Decimal t) {
        float i;
        if (t.isNegative()) {
            i = t.getDecimal();
        } else {
            i = Math.abs(t.getDecimal());
        }
        // Follows the same sign rule as constants, with a degree sign appended to the constant
        // text.
        new TextBuilder(this, new Constant(i).toString() + "°", t.getStyle()).submit();
        return t;
    }

    @Override
    public Object visit(Differentiation differentiation) {
        new VariableView(this, differentiation).submit();
        return differentiation;
    }

    @Override
    public Object visit(Disjunction disjunction) {
        int n = disjunction.getChildCount();
        for (int i = 0; i < n; i++) {
            renderNode(disjunction.getChild(i));
            if (i + 1 < n) {
                new SpannableTextBuilder(this, Messages.get("or", true, true), new TextRange(new StatementText(""), -1, -1)).submit();
            }
        }
        return disjunction;
    }

    @Override
    public Object visit(EulerConstant o) {
        if (o.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new SpannableTextBuilder(this, "e", o.getStyle()).submit();
        return o;
    }

    @Override
    public Object visit(Equation eq) {
        renderNode(eq.getChild(0));
        renderRelation(eq.getRelation());
        renderNode(eq.getChild(1));
        return eq;
    }

    @Override
    public Object visit(Infinity infinity) {
        if (infinity.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new TextBuilder(this, "∞", infinity.getStyle()).submit();
        return infinity;
    }

    @Override
    public Object visit(IntegerConstant constant) {
        int i;
        if (constant.isNegative()) {
            i = constant.getIntValue();
        } else {
            i = Math.abs(constant.getIntValue());
        }
        String numString = new Integer(i).toString();
        new TextBuilder(this, numString, constant.getStyle()).submit();
        if (constant.isSuperscript() && StepSequence.isSignNotationEnabled()) {
            new TextBuilder(this, constant.getSign() == 1 ? "⁺" : "⁻").submit();
        }
        // This is the only visit that can return something other than its node. A styled integer
        // yields a statement pane numbered by statementIndex in statement mode, and otherwise a
        // text view carrying the style id.
        if (!constant.hasStyle()) {
            return constant;
        }
        return statementMode ? new StatementPane(context, numString, statementIndex++, -1) : new ExpressionTextView(context, numString, constant.getStyle().getId());
    }

    @Override
    public Object visit(Integral integral) {
        new ParenthesizedBuilder(this, integral).submit();
        return integral;
    }

    @Override
    public Object visit(LimitExpression limit) {
        new NegationBuilder(this, limit).submit();
        return limit;
    }

    @Override
    public Object visit(Logarithm log) {
        new ExponentOrFractionBuilder(this, log).submit();
        return log;
    }

    @Override
    public Object visit(Parentheses parentheses) {
        if (parentheses.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new TextBuilder(this, "(").submit();
        renderNode(parentheses.getChild(0));
        new TextBuilder(this, ")").submit();
        return parentheses;
    }

    @Override
    public Object visit(Pi constant) {
        if (constant.isNegative()) {
            new TextBuilder(this, "-").submit();
        }
        new SpannableTextBuilder(this, "π", constant.getStyle()).submit();
        return constant;
    }

    @Override
    public Object visit(Negation negation) {
        // The child follows the ± sign with no brackets.
        new TextBuilder(this, "±").submit();
        renderNode(negation.getChild(0));
        return negation;
    }

    public final Expression renderNode(Expression node) {
        // a node that carries a step is rendered by that step
        Step step = node.getStep();
        if (step != null) {
            try {
                // The expression the step returns replaces the node as this method's result. A
                // StepException is rethrown unchecked, which ends the whole render.
                node = step.solve(this);
            } catch (StepException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            renderWithBounds(node);
        }
        return node;
    }

    /**
     * Every type except parentheses and variables is bracketed: a constant argument prints as
     * sin(2), while variable x prints as sinx.
     */
    public boolean needsParentheses(ExpressionType type) {
        return (type == ExpressionType.PARENTHESES || type == ExpressionType.VARIABLE) ? false : true;
    }

    /**
     * The registering builder goes in before the node's own pieces and the colour update goes in
     * after them, so each node's pieces sit between the two.
     */
    public final Expression renderWithBounds(Expression expr) {
        new RegisteringBuilder(this, expr).submit();
        expr.accept(this);
        new NodeBoundsUpdater(this, expr).submit();
        return expr;
    }
}
