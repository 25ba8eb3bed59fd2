/*
 * The common node of a mutable expression tree. It holds the operand array, the minus flag, the
 * one-sided trend marker and transient links to the parent, the source text range, the step and a
 * tag, and it provides the searches, tests, copies and text output shared by every kind. Concrete
 * kinds supply getType, accept, and floatValue or value; most other members are recursive walks
 * over the operands that skip null slots. setOperand, setOperands and copy keep parent links
 * current and call operandsChanged, so subclasses can re-link fields derived from operands.
 * normalized and simplify work on a deep copy, while setNegative, negate and setSign change the
 * node in place and return it for chaining.
 */
package math.expr;

import java.io.Serializable;

import algebra.solver.ExpressionCompare;
import app.model.Step;
import math.base.TextRange;

/**
 * Root of the expression tree. A node has a kind (getType), its operands (none for a leaf), a
 * negative flag that puts a minus in front of it, and a one-sided trend marker (-1, 0 or +1)
 * that tells from which side a value is approached, as in a limit x -> 2+.
 * <p>
 * Several members are called under more than one name; each group has one body and one-line
 * aliases for the other names.
 */
public abstract class Expression implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Operands of the node; empty for a leaf. */
    protected Expression[] operands = new Expression[0];
    /** A minus sign in front of the node. */
    protected boolean negative;
    /** One-sided marker: -1 from below, +1 from above, 0 none. */
    protected int trend;
    /** Size of the one-sided offset used when a node approaches its value from one side. */
    protected double infinitesimal = 1.0E-6;

    /**
     * Transient fields are not serialized, so a deserialized tree has no parent links, text
     * ranges, steps, tags or sources until they are set again.
     */
    private transient Expression parent;
    private transient TextRange textRange;
    private transient Step step;
    private transient Object tag;
    private transient Object source;
    /**
     * Serialized with the node; bit 0 is kept in step with negative by withModifiers and
     * getModifiers.
     */
    private int modifiers;
    private int properties;
    /**
     * info and mark are not transient, so serializing a node also serializes the trees they point
     * to, and copy shares them with the original because clone copies them shallowly.
     */
    private Expression info;
    private Expression mark;

    // ---------------------------------------------------------------- kind

    /** The node kind. */
    public abstract ExpressionType getType();

    public ExpressionType type() {
        return getType();
    }

    /** True when this node or a node below it is of kind t. */
    public boolean isOfType(ExpressionType t) {
        // Despite its name, this searches the whole subtree like containsType; it does not check
        // only this node's kind.
        return containsType(t);
    }

    public boolean hasTypeAt(ExpressionType t, int i) {
        // Both the bounds and null are checked, so any index is allowed and one out of range gives
        // false.
        return i >= 0 && i < operands.length && operands[i] != null && operands[i].getType() == t;
    }

    public abstract Object accept(ExpressionVisitor visitor);

    // ---------------------------------------------------------------- operands

    public Expression getChild(int i) {
        // There is no bounds check; an index outside the operands throws
        // ArrayIndexOutOfBoundsException.
        return operands[i];
    }

    public Expression getOperand(int i) {
        return getChild(i);
    }

    public Expression operand(int i) {
        return getChild(i);
    }

    public Expression getTerm(int i) {
        return getChild(i);
    }

    public Expression get(int i) {
        return getChild(i);
    }

    public Expression getArgument(int i) {
        return getChild(i);
    }

    public int getChildCount() {
        return operands.length;
    }

    public int getOperandCount() {
        return getChildCount();
    }

    public int size() {
        return getChildCount();
    }

    public int operandCount() {
        return getChildCount();
    }

    public int childCount() {
        return getChildCount();
    }

    public int getTermCount() {
        return getChildCount();
    }

    public Expression[] getOperands() {
        // Returns the live array, so writing into it changes this node without updating parent
        // links or calling operandsChanged.
        return operands;
    }

    public Expression[] getFactors() {
        return getOperands();
    }

    public Expression[] getChildren() {
        return getOperands();
    }

    public Expression[] getTerms() {
        return getOperands();
    }

    public Expression[] children() {
        return getOperands();
    }

    public void setOperand(int i, Expression e) {
        // The slot is overwritten; the operand that was there keeps its parent link to this node.
        operands[i] = e;
        if (e != null)
            e.parent = this;
        // Only a write to slot 0 calls operandsChanged; writes to the other slots do not.
        if (i == 0)
            operandsChanged();
    }

    public void setChild(int i, Expression e) {
        setOperand(i, e);
    }

    public void setTerm(int i, Expression e) {
        setOperand(i, e);
    }

    public void setOperands(Expression[] operands) {
        // The given array is stored, not copied, so later writes by the caller into that array
        // change this node.
        this.operands = operands;
        adoptOperands();
        operandsChanged();
    }

    public void setChildren(Expression[] operands) {
        setOperands(operands);
    }

    public void setFactors(Expression[] operands) {
        setOperands(operands);
    }

    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    public boolean isComposite() {
        return getChildCount() > 0;
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    // ---------------------------------------------------------------- search

    /** True when this node or any node below it is of kind t. */
    public boolean containsType(ExpressionType t) {
        // Pre-order check: this node's kind first, then each non-null operand in turn, stopping at
        // the first match.
        if (getType() == t)
            return true;
        for (Expression e : operands)
            if (e != null && e.containsType(t))
                return true;
        return false;
    }

    public boolean contains(ExpressionType t) {
        return containsType(t);
    }

    public boolean hasType(ExpressionType t) {
        return containsType(t);
    }

    /** The first node of kind t in pre-order (this node first), or null. */
    public Expression findFirst(ExpressionType t) {
        if (getType() == t)
            return this;
        for (Expression e : operands) {
            if (e == null)
                continue;
            Expression r = e.findFirst(t);
            if (r != null)
                return r;
        }
        return null;
    }

    public Expression find(ExpressionType t) {
        return findFirst(t);
    }

    public Expression findChild(ExpressionType t) {
        return findFirst(t);
    }

    public Expression findOfType(ExpressionType t) {
        return findFirst(t);
    }

    public Expression findTerm(ExpressionType t) {
        return findFirst(t);
    }

    public Expression findType(ExpressionType t) {
        return findFirst(t);
    }

    public Expression findFirstOfType(ExpressionType t) {
        return findFirst(t);
    }

    /** True when a node of kind t equivalent to e (same structure and sign) lies in the subtree. */
    public boolean contains(ExpressionType t, Expression e) {
        // Equivalence is decided by ExpressionCompare.isEquivalent and is checked only for nodes
        // of kind t, so t filters candidates before the comparison.
        if (getType() == t && ExpressionCompare.isEquivalent(this, e))
            return true;
        for (Expression o : operands)
            if (o != null && o.contains(t, e))
                return true;
        return false;
    }

    public boolean hasMatchingChild(ExpressionType t, Expression e) {
        return contains(t, e);
    }

    public boolean containsChild(ExpressionType t, Expression e) {
        return contains(t, e);
    }

    public boolean containsExpression(ExpressionType t, Expression e) {
        return contains(t, e);
    }

    public boolean hasOperand(ExpressionType t, Expression e) {
        return contains(t, e);
    }

    /**
     * Replaces the first node of kind t (the one findFirst gives) by a copy of e, in this tree,
     * and returns the tree; the result is the copy when this node itself is of kind t.
     */
    public Expression replace(ExpressionType t, Expression e) {
        // When this root matches, the tree is left as it is and only the copy is returned, so the
        // caller must use the return value.
        if (getType() == t)
            return e.copy();
        replaceFirst(t, e);
        return this;
    }

    /**
     * Checks each operand's own kind before descending into it, so the order is the same pre-order
     * as findFirst; the replacement goes through setOperand, so the new node's parent link is set.
     */
    private boolean replaceFirst(ExpressionType t, Expression e) {
        for (int i = 0; i < operands.length; i++) {
            if (operands[i] == null)
                continue;
            if (operands[i].getType() == t) {
                // Each replacement is a fresh copy, so e itself is never linked into the tree.
                setOperand(i, e.copy());
                return true;
            }
            if (operands[i].replaceFirst(t, e))
                return true;
        }
        return false;
    }

    public boolean containsPi() {
        return containsType(ExpressionType.PI);
    }

    /** True when a function (trig, hyperbolic, logarithm, root, absolute value) is in the subtree. */
    public boolean containsFunction() {
        // The same pre-order walk as containsType, but it matches any kind that isFunctionType
        // accepts.
        if (isFunctionType(getType()))
            return true;
        for (Expression e : operands)
            if (e != null && e.containsFunction())
                return true;
        return false;
    }

    static boolean isFunctionType(ExpressionType t) {
        // Every kind from SINUS onward in enum declaration order counts as a function, so the enum
        // order is part of this rule, and a kind placed after SINUS becomes a function here.
        return t.ordinal() >= ExpressionType.SINUS.ordinal() || t == ExpressionType.LOGARITHM || t == ExpressionType.ROOT || t == ExpressionType.ABSOLUTEVALUE;
    }

    /** Constant of levels in the tree below and including this node. */
    public int getDepth() {
        // A leaf gives 1; x+2*y as sum(x, product(2, y)) gives 3, because the product adds one
        // level below the sum.
        int d = 0;
        for (Expression e : operands)
            if (e != null)
                d = Math.max(d, e.getDepth());
        return d + 1;
    }

    /** Constant of nodes in the tree. */
    public int getComplexity() {
        // Counts this node and every non-null descendant, so sum(x, product(2, y)) counts 5.
        int c = 1;
        for (Expression e : operands)
            if (e != null)
                c += e.getComplexity();
        return c;
    }

    public int complexity() {
        return getComplexity();
    }

    // ---------------------------------------------------------------- negative flag

    public boolean isNegative() {
        return negative;
    }

    public boolean isNegated() {
        return isNegative();
    }

    public boolean getFlags() {
        return isNegative();
    }

    public boolean getFlag() {
        return isNegative();
    }

    public boolean isHidden() {
        return isNegative();
    }

    /** Sets the minus in front of this node and returns the node. */
    public Expression setNegative(boolean b) {
        // Sets the flag on this node only; operands keep their own flags.
        negative = b;
        return this;
    }

    public Expression withNegation(boolean b) {
        return setNegative(b);
    }

    public Expression withNegative(boolean b) {
        return setNegative(b);
    }

    public Expression withSign(boolean b) {
        return setNegative(b);
    }

    public Expression withFlags(boolean b) {
        return setNegative(b);
    }

    public Expression negate(boolean b) {
        return setNegative(b);
    }

    public Expression markNegative(boolean b) {
        return setNegative(b);
    }

    public Expression setNegated(boolean b) {
        return setNegative(b);
    }

    public Expression withFlag(boolean b) {
        return setNegative(b);
    }

    /** Applies a sign: a true b flips the minus in front of the node (as dividing by -1 does). */
    public Expression applySign(boolean b) {
        // Flips rather than sets, so applySign(true) on -x gives x, and applySign(false) changes
        // nothing.
        return b ? negate() : this;
    }

    /** Flips the minus when b is true, as applySign (callers flip a fraction's sign with it). */
    public Expression negateIf(boolean b) {
        return applySign(b);
    }

    public Expression setInverted(boolean b) {
        return setNegative(b);
    }

    public Expression signed(boolean b) {
        return setNegative(b);
    }

    public Expression applyFlag(boolean b) {
        return setNegative(b);
    }

    public Expression applyFlags(boolean b) {
        return setNegative(b);
    }

    /**
     * Gives the node the sign asked for by its value: with b false a negative value is turned
     * positive (|x| of a number, so 2-5 becomes -(2-5)), with b true a positive value negative.
     * A node without a value just takes the minus flag b.
     */
    public Expression abs(boolean b) {
        // The value already includes the current flag, so comparing its sign with b decides
        // whether one negate is needed.
        float v = floatValue();
        if (Float.isNaN(v))
            return setNegative(b);
        // Zero is left alone for either b. For 2-5 the value is -3 and, with b false, -3 < 0
        // differs from b, so the node is negated to -(2-5) with value 3.
        if (v != 0 && (v < 0) != b)
            negate();
        return this;
    }

    public void setHidden(boolean b) {
        setNegative(b);
    }

    /** Flips the minus in front of this node and returns the node. */
    public Expression negate() {
        // A toggle: calling it twice restores the original flag.
        return setNegative(!isNegative());
    }

    public Expression flipSign() {
        return negate();
    }

    /** -1 when the negative flag is set, 1 otherwise. */
    public int signFactor() {
        // Depends only on the flag, not on the value; a negative literal built by Constant carries
        // its minus in this flag.
        return isNegative() ? -1 : 1;
    }

    public int scale() {
        return signFactor();
    }

    /** True when the node carries no minus and its value is not below zero. */
    public boolean isPositive() {
        if (isNegative())
            return false;
        float v = floatValue();
        // A node without a value (NaN) counts as positive unless it carries a minus.
        return Float.isNaN(v) || v >= 0;
    }

    // ---------------------------------------------------------------- values

    /**
     * Numeric value, NaN where undefined or where a variable is unknown. Every concrete kind
     * overrides this or value().
     */
    public float floatValue() {
        // floatValue and value delegate to each other, so a kind must override one of them to end
        // the chain of calls.
        return value();
    }

    public float value() {
        return floatValue();
    }

    public float getValue() {
        return floatValue();
    }

    public float getFloatValue() {
        return floatValue();
    }

    public float numericValue() {
        return floatValue();
    }

    public float evaluate() {
        return floatValue();
    }

    public float getDecimalValue() {
        return floatValue();
    }

    public float getNumericValue() {
        return floatValue();
    }

    /** The value as an int, truncated toward zero. */
    public int intValue() {
        // Java's float-to-int rule applies: -2.7 gives -2, and NaN gives 0.
        return (int) floatValue();
    }

    public int getIntValue() {
        return intValue();
    }

    /** The value in double precision. */
    public double doubleValue() {
        // Widens the float, so a kind that does not override this gets only float precision.
        return floatValue();
    }

    /** A second evaluation of the value, compared with value() to find the trend. */
    public double alternateValue() {
        return doubleValue();
    }

    /**
     * -1, 0 or 1 by the sign of the value; 0 only for a value of zero. A node without a value
     * (one with a variable) counts by its minus sign.
     */
    public int signum() {
        // x has no value, so x gives 1 and -x gives -1; 0 comes back only for an actual value of
        // zero.
        float v = floatValue();
        if (Float.isNaN(v))
            return isNegative() ? -1 : 1;
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    // ---------------------------------------------------------------- trend (one-sided marker)

    public int getTrend() {
        return trend;
    }

    public int sign() {
        return getTrend();
    }

    public int getSign() {
        return sign();
    }

    public int getDirection() {
        return sign();
    }

    /** Stores the one-sided marker and returns the node. */
    public Expression setSign(int s) {
        // Any int is stored, and isInfinitesimal treats every non-zero value as one-sided.
        trend = s;
        return this;
    }

    public Expression setTrend(int s) {
        return setSign(s);
    }

    public Expression setSide(int s) {
        return setSign(s);
    }

    public Expression setDirection(int s) {
        return setSign(s);
    }

    /**
     * This overload takes an int and sets the trend, while applySign(boolean) flips the minus
     * flag.
     */
    public Expression applySign(int s) {
        return setSign(s);
    }

    /**
     * Also an overload: scale() reads the sign factor, while scale(int) sets the trend.
     */
    public Expression scale(int s) {
        return setSign(s);
    }

    /** True when the node approaches its value from one side. */
    public boolean isInfinitesimal() {
        // Any non-zero trend counts, not only -1 and +1, unlike Constant.isSuperscript.
        return trend != 0;
    }

    public boolean isDirectional() {
        return isInfinitesimal();
    }

    /** The side from which the value is approached; its sign gives the direction of infinity. */
    public int infinitesimalOrder() {
        return trend;
    }

    // ---------------------------------------------------------------- tests

    /** True when the subtree has no variable and no named constant, so it has a numeric value. */
    public boolean isConstant() {
        // Two subtree walks; E and PI are not unknowns, so 2*pi counts as constant.
        return !containsType(ExpressionType.VARIABLE) && !containsType(ExpressionType.CONSTANT);
    }

    public boolean isKnown() {
        return isConstant();
    }

    public boolean isNumeric() {
        return isConstant();
    }

    public boolean isEvaluable() {
        return isConstant();
    }

    /** True for a plain number literal. */
    public boolean isNumber() {
        // Tests the Java class, so every Constant subclass counts, Decimal included, whatever its
        // kind.
        return this instanceof Constant;
    }

    public boolean isInteger() {
        // Tests the kind, not the class, so a whole-valued Constant of kind DECIMAL is not an
        // integer here.
        return getType() == ExpressionType.INTEGER;
    }

    public boolean isFraction() {
        return getType() == ExpressionType.QUOTIENT;
    }

    public boolean isParenthesized() {
        return getType() == ExpressionType.PARENTHESES;
    }

    /** True when the value is known exactly: every operand is exact. */
    public boolean isExact() {
        // A leaf has no operands and counts as exact unless it overrides this, as EulerConstant
        // does; a null operand makes the node inexact.
        for (Expression e : operands)
            if (e == null || !e.isExact())
                return false;
        return true;
    }

    public boolean isSimplified() {
        // A null operand is skipped here, unlike in isExact, where it makes the node inexact.
        for (Expression e : operands)
            if (e != null && !e.isSimplified())
                return false;
        return true;
    }

    /** True for a constant expression whose value is undefined (NaN), such as 1/0. */
    public boolean isInvalid() {
        // Only constant subtrees can be invalid, so a NaN that comes from an unknown variable does
        // not count.
        return isConstant() && Float.isNaN(floatValue());
    }

    public boolean isUndefined() {
        return isInvalid();
    }

    public boolean isZero() {
        // 3-3 is zero, while x-x is not, because it is not constant.
        return isConstant() && floatValue() == 0;
    }

    public boolean isRealNumber() {
        if (!isConstant())
            return false;
        float v = floatValue();
        // Both NaN and infinity fail, so a constant that evaluates to either is not real.
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    /** True when e, pi or a named constant is in the subtree. */
    public boolean isSymbolic() {
        // Unlike isConstant, E and PI count here, which makes foldInPlace keep them symbolic.
        return containsType(ExpressionType.E) || containsType(ExpressionType.PI) || containsType(ExpressionType.CONSTANT);
    }

    /** True for a variable, a number or a power of a variable, optionally times a number. */
    public boolean isSimple() {
        switch (getType()) {
            case VARIABLE:
            case CONSTANT:
            case INTEGER:
            case DECIMAL:
            case E:
            case PI:
                return true;
            case RAISEDEXPRESSION:
                // A power is simple when its base is a leaf and its exponent is constant, such as
                // x^2 or 2^3, but not (x+1)^2.
                return getChild(0).getChildCount() == 0 && getChild(1).isConstant();
            case PRODUCT:
                // Every factor must be simple, and a factor with operands must be a power, so
                // 3*x^2 passes and 3*(x+1) fails.
                for (Expression e : operands)
                    if (e.getChildCount() > 0 && e.getType() != ExpressionType.RAISEDEXPRESSION || !e.isSimple())
                        return false;
                return true;
            default:
                return false;
        }
    }

    /** True for a node that is not a sum, product or quotient. */
    public boolean isSingleFactor() {
        ExpressionType t = getType();
        // A power, a function or a bracketed group counts as one factor, since only the three
        // listed kinds are excluded.
        return t != ExpressionType.SUM && t != ExpressionType.PRODUCT && t != ExpressionType.QUOTIENT;
    }

    /** True for sums, products and powers of variables and numbers with whole non-negative exponents. */
    public boolean isPolynomial() {
        switch (getType()) {
            case VARIABLE:
            case CONSTANT:
            case INTEGER:
            case DECIMAL:
            case E:
            case PI:
                return true;
            case SUM:
            case PRODUCT:
            case PARENTHESES:
                for (Expression e : operands)
                    if (!e.isPolynomial())
                        return false;
                return true;
            case RAISEDEXPRESSION:
                // Only an INTEGER exponent without a minus flag is accepted, so x^2 passes while
                // x^-1 and x^0.5 fail.
                return getChild(0).isPolynomial() && getChild(1).getType() == ExpressionType.INTEGER && !getChild(1).isNegative();
            case QUOTIENT:
                // Dividing by a constant keeps a polynomial, so (x^2+1)/2 passes while x/x fails.
                return getChild(0).isPolynomial() && getChild(1).isConstant();
            default:
                return false;
        }
    }

    /** True when no parentheses, nested sums or nested products remain. */
    public boolean isNormalized() {
        for (Expression e : operands) {
            if (e == null)
                continue;
            // Brackets are allowed only directly under a product, as in 2(x+1); anywhere else they
            // make the tree unnormalized.
            if (e.getType() == ExpressionType.PARENTHESES && getType() != ExpressionType.PRODUCT)
                return false;
            // A sum inside a sum, or a product inside a product, counts as nested unless it
            // carries a minus, because that minus applies to the whole group.
            if ((getType() == ExpressionType.SUM || getType() == ExpressionType.PRODUCT) && e.getType() == getType() && !e.isNegative())
                return false;
            if (!e.isNormalized())
                return false;
        }
        return true;
    }

    public boolean isLocked() {
        return locked;
    }

    public Expression setLocked(boolean b) {
        locked = b;
        return this;
    }

    /**
     * Not transient, so the lock survives serialization, and clone carries it to copies.
     */
    private boolean locked;

    public boolean isMarked() {
        // Tests only whether a mark node is set, not what it holds.
        return mark != null;
    }

    /** True when a graph of this expression needs a finer grid: periodic functions change fast. */
    public boolean needsFineSampling() {
        // Runs one subtree walk for each kind from SINUS to COSECANT in enum order, so the cost is
        // one tree walk per such kind.
        for (ExpressionType t : ExpressionType.values())
            if (t.ordinal() >= ExpressionType.SINUS.ordinal() && t.ordinal() <= ExpressionType.COSECANT.ordinal() && containsType(t))
                return true;
        return false;
    }

    /**
     * True when the graph analysis cannot handle this kind (limits, integrals, derivatives,
     * relations). An equation is graphed as one curve per side, not as one function f.
     */
    public boolean isAnalysisUnsupported() {
        return containsType(ExpressionType.EQUATION) || containsType(ExpressionType.LIMITEXPRESSION) || containsType(ExpressionType.INTEGRAL) || containsType(ExpressionType.DIFFERENTATION)
                || containsType(ExpressionType.RANGE) || containsType(ExpressionType.PLUSMINUS);
    }

    // ---------------------------------------------------------------- copies

    /** Deep copy: the same kind, flags and marker over copies of the operands. */
    public Expression copy() {
        Expression c;
        try {
            // Object.clone copies every field shallowly, including the flags, trend, text range,
            // tag, source, info and mark; the lines below replace the fields that must not be
            // shared.
            c = (Expression) super.clone();
        } catch (CloneNotSupportedException e) {
            // Expression implements Cloneable, so this exception is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        // A fresh array is needed; otherwise the copy and the original would share slots, and
        // setOperand on one would change the other.
        c.operands = new Expression[operands.length];
        for (int i = 0; i < operands.length; i++)
            c.operands[i] = operands[i] == null ? null : operands[i].copy();
        // The step is not carried over to the copy, while the text range, tag and source are.
        c.step = null;
        // adoptOperands makes the copied operands point to the copy as their parent, and
        // operandsChanged then lets a subclass re-link fields that still refer to the original's
        // operands.
        c.adoptOperands();
        c.operandsChanged();
        return c;
    }

    /**
     * Called after the operands are replaced (and on a fresh copy, whose own fields may still
     * point into the original), to re-link fields that refer to operands or hold copies.
     */
    protected void operandsChanged() {
    }

    public Expression getCopy() {
        return copy();
    }

    public Expression deepCopy() {
        return copy();
    }

    /** The same node, flags included, with its operand slots empty. */
    public Expression emptyCopy() {
        // The operands are swapped out for a moment so that copy clones no subtree, and they are
        // restored before returning, so this node ends up unchanged.
        Expression[] saved = operands;
        operands = new Expression[0];
        Expression c = copy();
        operands = saved;
        // The slots keep the original count but hold null, to be filled with setOperand.
        c.operands = new Expression[saved.length];
        c.operandsChanged();
        return c;
    }

    /** The node that last took this node as an operand, or null. */
    public Expression getParent() {
        // Set only by adoptOperands and setOperand; a fresh copy keeps the original's parent value
        // from clone until it is adopted.
        return parent;
    }

    /** Records this node as the parent of each of its operands. */
    protected void adoptOperands() {
        // Sets links downward only; a node removed from the operands keeps its old parent link.
        for (Expression e : operands)
            if (e != null)
                e.parent = this;
    }

    // ---------------------------------------------------------------- forms

    /** This node without any parentheses around it; the minus of the brackets moves inside. */
    public Expression unwrap() {
        return this;
    }

    public Expression stripParentheses() {
        return unwrap();
    }

    public Expression getCore() {
        return unwrap();
    }

    public Expression getInnerExpression() {
        return unwrap();
    }

    /** The base of a power, or the node itself, without brackets. */
    public Expression getBaseTerm() {
        if (getType() == ExpressionType.RAISEDEXPRESSION)
            return getChild(0).unwrap();
        return unwrap();
    }

    /**
     * Normal form, built on a copy so this tree is left as it is: parentheses that only grouped
     * are removed, nested sums and products are flattened, and a one-operand sum or product
     * becomes its operand.
     */
    public Expression normalized() {
        // Copies first, so normalizeInPlace can rewrite nodes without changing this tree.
        return copy().normalizeInPlace();
    }

    /** Puts this tree, which the caller owns, into normal form and returns the result. */
    protected Expression normalizeInPlace() {
        // Children are normalized bottom-up and replaced by whatever they return, since a subclass
        // may return a different node; the base version returns this node itself.
        for (int i = 0; i < operands.length; i++)
            if (operands[i] != null)
                operands[i] = operands[i].normalizeInPlace();
        // Parent links are re-set because the loop writes into the array directly instead of going
        // through setOperand.
        adoptOperands();
        return this;
    }

    public Expression normalize() {
        return normalized();
    }

    public Expression normalize(boolean deep) {
        // deep is ignored; the whole tree is always normalized.
        return normalized();
    }

    public Expression toCanonical() {
        return normalized();
    }

    public Expression canonical() {
        return normalized();
    }

    /**
     * The normal form with every numeric part that has a whole value worked out, so 2*3+x gives
     * 6+x; parts with e, pi, a named constant or a fraction are kept as they are. Built on a copy.
     */
    public Expression simplify() {
        // Normalizes a copy and then folds that copy in place, so this tree is unchanged.
        return normalized().foldInPlace();
    }

    private Expression foldInPlace() {
        if (operands.length == 0)
            return this;
        // A subtree is folded as a whole only when it has no variable, named constant, e, pi,
        // infinity or degree; otherwise the walk goes down to fold smaller parts.
        if (isConstant() && !isSymbolic() && !containsType(ExpressionType.INFINITY) && !containsType(ExpressionType.DEGREE)) {
            float v = floatValue();
            // Only whole results are folded, so 2*3 gives 6 while 1/3 stays a quotient, and the
            // bound keeps the cast within the int range.
            if (!Float.isNaN(v) && !Float.isInfinite(v) && v == (int) v && Math.abs(v) < Integer.MAX_VALUE) {
                Expression c = new IntegerConstant((int) v);
                // The new integer takes over the source range of the subtree it replaces.
                c.setTextRange(getTextRange());
                return c;
            }
        }
        for (int i = 0; i < operands.length; i++)
            if (operands[i] != null)
                operands[i] = operands[i].foldInPlace();
        return this;
    }

    public Expression expand() {
        return normalized();
    }

    public Expression prepareForDisplay() {
        return normalized();
    }

    /** 1/this. */
    public Expression reciprocal() {
        // This node itself becomes the denominator, not a copy.
        return new Quotient(new IntegerConstant(1), this);
    }

    /** Copies e's content (kind stays) into this node: its operands and flags. */
    public Expression replaceWith(Expression e) {
        // Nothing happens when e's class differs, so a sum never takes a product's content; the
        // operands come from a copy of e, and this node's text range, tag and other metadata stay
        // as they were.
        if (e.getClass() == getClass()) {
            operands = e.copy().operands;
            negative = e.negative;
            trend = e.trend;
            operandsChanged();
        }
        return this;
    }

    // ---------------------------------------------------------------- degree and order

    /** Polynomial degree in the variables: x is 1, x^3 is 3, 2x^2*y is 3, a sum takes its highest term. */
    public int getDegree() {
        // In 2x^2*y the product adds its factors' degrees: 0 + 2 + 1 = 3.
        switch (getType()) {
            case VARIABLE:
                return 1;
            case SUM:
            case PARENTHESES:
            case ABSOLUTEVALUE: {
                int d = 0;
                for (Expression e : operands)
                    d = Math.max(d, e.getDegree());
                return d;
            }
            case PRODUCT: {
                int d = 0;
                for (Expression e : operands)
                    d += e.getDegree();
                return d;
            }
            case QUOTIENT:
                // A quotient subtracts degrees, so x/x^2 gives -1.
                return getChild(0).getDegree() - getChild(1).getDegree();
            case RAISEDEXPRESSION:
                // A constant exponent multiplies the base degree, truncated to int, so (x^2)^1.5
                // gives 3; a non-constant exponent leaves the base degree.
                return getChild(1).isConstant() ? (int) (getChild(0).getDegree() * getChild(1).floatValue()) : getChild(0).getDegree();
            default:
                // Numbers, functions and every other kind count as degree 0, including sin x.
                return 0;
        }
    }

    public int getPriority() {
        return precedence();
    }

    /** Ordering weight; by default the degree. */
    public int precedence() {
        return getDegree();
    }

    public int rank() {
        return precedence();
    }

    /** Length of the text of the node. */
    public int textLength() {
        return toString().length();
    }

    /** The number in front of a term: 3 for 3x^2, -2 for -2x, 1 otherwise. */
    public int getCoefficient() {
        int c = 1;
        // A literal gives its magnitude and the node's flag supplies the sign; in a product the
        // integer factors multiply with their own signs, so 2*3*x gives 6, and the product's own
        // minus then negates it.
        if (getType() == ExpressionType.INTEGER)
            c = Math.abs(intValue());
        else if (getType() == ExpressionType.PRODUCT)
            for (Expression e : operands)
                if (e.getType() == ExpressionType.INTEGER)
                    c *= e.intValue();
        return isNegative() ? -c : c;
    }

    /** Sets the sign multiplier of the node to the sign of c, as abs does: c &gt; 0 makes the value positive. */
    public void setCoefficient(int c) {
        // Only the sign of c is used, so setCoefficient(5) turns a value of -3 into 3.
        abs(c < 0);
    }

    /** The exponent of a power, 1 otherwise. */
    public Expression getExponent() {
        // Base kinds report the exponent 1, and each call returns a new literal.
        return new IntegerConstant(1);
    }

    /** The function a node applies: the node itself without brackets, or the operand of a derivative. */
    public Expression getFunction() {
        return unwrap();
    }

    /** The term of highest degree of a sum; the node itself otherwise. */
    public Expression dominantTerm() {
        if (getType() != ExpressionType.SUM)
            return this;
        // A tie keeps the earlier term, since only a strictly higher degree replaces best; an
        // empty sum throws at operands[0].
        Expression best = operands[0];
        for (Expression e : operands)
            if (e.getDegree() > best.getDegree())
                best = e;
        return best;
    }

    public Expression leadingTerm() {
        return dominantTerm();
    }

    /**
     * The highest power of the variable in this expression, the part a limit at infinity
     * factors out: x^2 for 3x^2+x+1, x for 2x+1, and 1 when there is no variable.
     */
    public Expression getHighestVariable() {
        // Uses the first variable found in pre-order, so with several variables only that one is
        // raised; 3x^2+x+1 has degree 2 and gives x^2.
        Expression v = findFirst(ExpressionType.VARIABLE);
        int d = getDegree();
        if (v == null || d <= 0)
            return new IntegerConstant(1);
        // The copy's minus is cleared, so a -x in the input still gives x.
        v = v.copy().setNegative(false);
        return d == 1 ? v : new Power(v, d);
    }

    /** The radicand when this is a root, the node otherwise. */
    public Expression stripRadical() {
        return this;
    }

    // ---------------------------------------------------------------- text

    /** Display form of the node. */
    public String format() {
        return toString();
    }

    public String toDisplayString() {
        return format();
    }

    /** Set while toText writes, so that nodes toString names for the parser write what the worksheet draws. */
    private static final ThreadLocal<Boolean> asText = new ThreadLocal<Boolean>();

    /** The text of the node for the user (step texts): toString, with d/dx, ∫ and translated words. */
    public String toText() {
        // The previous flag is saved and restored in finally, so nested toText calls and
        // exceptions leave the outer state intact; the flag is thread-local, so other threads keep
        // writing parser text.
        Boolean was = asText.get();
        asText.set(true);
        try {
            return toString();
        } finally {
            asText.set(was);
        }
    }

    protected static boolean isText() {
        // Boolean.TRUE.equals treats the unset null state as false.
        return Boolean.TRUE.equals(asText.get());
    }

    public String getText() {
        return toString();
    }

    /** Text of an operand for toString (fmt false) or format (fmt true). */
    protected static String text(Expression e, boolean fmt) {
        // A null operand is written as empty text.
        return e == null ? "" : fmt ? e.format() : e.toString();
    }

    /**
     * Text of a function argument that the caller writes inside its own brackets: brackets the
     * parser kept around the argument are not written twice.
     */
    protected static String argText(Expression e, boolean fmt) {
        // Only brackets without a minus are dropped, because in -(x+1) the minus applies to the
        // whole group, so that one keeps its brackets.
        if (e != null && e.getType() == ExpressionType.PARENTHESES && !e.isNegative())
            e = e.getChild(0);
        return text(e, fmt);
    }

    // ---------------------------------------------------------------- source range and metadata

    public TextRange getTextRange() {
        return textRange;
    }

    public TextRange getStyle() {
        return getTextRange();
    }

    public TextRange getRange() {
        return getTextRange();
    }

    public TextRange getReference() {
        return getTextRange();
    }

    public void setTextRange(TextRange r) {
        textRange = r;
    }

    public void setStyle(TextRange r) {
        setTextRange(r);
    }

    public void setRange(TextRange r) {
        setTextRange(r);
    }

    public boolean hasStyle() {
        return textRange != null;
    }

    public boolean hasReference() {
        return hasStyle();
    }

    public boolean hasRange() {
        return hasStyle();
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step s) {
        step = s;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object t) {
        tag = t;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object s) {
        source = s;
    }

    public int getModifiers() {
        // Bit 0 always reflects the current negative flag, whatever withModifiers stored; the
        // other bits come back as stored.
        return (negative ? 1 : 0) | (modifiers & ~1);
    }

    /** Takes the modifier bits; bit 0 is the negative flag. */
    public Expression withModifiers(int m) {
        modifiers = m;
        // Keeps the negative flag in step with bit 0; the stored value still holds bit 0, which
        // getModifiers replaces with the flag.
        negative = (m & 1) != 0;
        return this;
    }

    public int getProperties() {
        return properties;
    }

    public void setProperties(int p) {
        properties = p;
    }

    public Expression getInfo() {
        return info;
    }

    public Expression setInfo(Expression e) {
        info = e;
        return this;
    }

    public Expression getMark() {
        return mark;
    }

    public void setMark(Expression e) {
        mark = e;
    }
}
