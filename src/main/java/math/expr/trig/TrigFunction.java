package math.expr.trig;

import math.expr.CompositeExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.ExpressionVisitor;
import algebra.solver.ExpressionCompare;

/**
 * The base abstract class for creating trigonometry function classes like sine, cosine,
 * tangent, and so forth.
 *
 */
public abstract class TrigFunction extends CompositeExpression {

    /**
     * Set by the operand constructor to the same object as operands[0].
     */
    public Expression operand;
    private String functionName;

    /**
     * Leaves functionName null until setFunctionName is called, as the subclass no-arg
     * constructors do.
     */
    public TrigFunction() {
    }

    public TrigFunction(Expression operand, String functionName) {
        // Stores operand.copy() rather than the argument passed in.
        super(new Expression[]{operand.copy()});
        this.functionName = functionName;
        this.operand = this.operands[0];
    }
    
    
    /**
     * Returns radians for the given {@code Expression}. If the argument is in degrees
     * they are converted to radians before the value is returned.
     *
     * @param value the Expression being converted to radians.
     * @return the value after radians conversion.
     */
    public static float valueInRadians(Expression value) {
        if (value.type() == ExpressionType.DEGREE) {
            return (float) Math.toRadians(value.value());    
        }
        return value.value();
    }
 
    @Override
    public int intValue() {
        // The int cast truncates toward zero, so 1.7 gives 1 and -1.7 gives -1.
        return (int) value();
    }


    @Override
    public final Object accept(ExpressionVisitor visitor) {
        return visitor.visit(this);
    }


    public void setFunctionName(String theFunctionName) {
        functionName = theFunctionName;
    }

    /**
     * Evaluates this function and returns its evaluated value.
     *
     * @return the evaluated value of this function.
     */
    @Override
    public abstract float value();   
    
    /**
     * Returns 1, 2, 3 or 4 when the angle lies on 0, pi/2, pi or 3pi/2,
     * and 0 otherwise or when the expression contains a variable.
     */
    protected int quadrant(Expression expr) {
        if(expr.containsType(ExpressionType.VARIABLE))
           return  0;
        // The absolute value is taken, so the number's own sign is ignored here. Degrees become
        // radians, so 450 gives about 7.854.
        float n = Math.abs(expr.value());
        if (expr.type() == ExpressionType.DEGREE) {
            n = (float) Math.toRadians(n);      
        }
        // reduce the angle into [0, 2pi)
        n = (float) (n % (Math.PI * 2));
        // A negated expression is reflected to pi - n.
        if(expr.isNegated()) 
            n = (float) (Math.PI - n);        
        // nearlyEqual allows float rounding. For example 450 degrees reduces to pi/2, which gives
        // 2.
        if (ExpressionCompare.nearlyEqual(n,0)) {
            return 1;
        }
        if (ExpressionCompare.nearlyEqual(n,Math.PI / 2)) {
            return 2;
        }
        if (ExpressionCompare.nearlyEqual(n,Math.PI)) {
            return 3;
        }            
        if (ExpressionCompare.nearlyEqual(n,Math.PI * 3/ 2)) {
            return 4;
        }            
        return 0;
    }

    @Override
    public int signFactor() {
        // -1 when negated, otherwise 1.
        return (negative ? -1 : 1);
    }
    
    @Override
    public final int rank() {
        int n = getOperand(0).rank();
        // An operand rank beyond 100 in magnitude is scaled down and truncated, so 250 becomes 2
        // and -350 becomes -3.
        if (Math.abs(n) > 100) {
            n = (int) (n / 100.0);
        }
        
        // Each function type subtracts its own offset, so different functions of the same argument
        // rank differently. Any type not listed subtracts 132.
        switch (type()) {
        case TANGENT:
            n += -111;
            break;
        case SINUS:
            n += -109;
            break;
        case COSINUS:
            n += -110;
            break;
        case COTANGENT:
            n += -112;
            break;
        case SECANT:
            n += -113;
            break;
        case COSECANT:
            n += -114;
            break;
        case TANGENTH:
            n += -123;
            break;
        case SINUSH:
            n += -121;
            break;
        case COSINUSH:
            n += -122;
            break;
        case COTANGENTH:
            n += -124;
            break;
        case SECANTH:
            n += -125;
            break;
        case COSECANTH:
            n += -126;
            break;
        case ARCSIN:
            n += -115;
            break;
        case ARCCOS:
            n += -116;
            break;
        case ARCTAN:
            n += -117;
            break;
        case ARCCOT:
            n += -118;
            break;
        case ARCSEC:
            n += -119;
            break;
        case ARCCSC:
            n += -120;
            break;
        case ARCSINH:
            n += -127;
            break;
        case ARCCOSH:
            n += -128;
            break;
        case ARCTANH:
            n += -129;
            break;
        case ARCCOTH:
            n += -130;
            break;
        case ARCSECH:
            n += -131;
            break;
        default:
            n += -132;
            break;
        }
        return n;
    }
    

    /** Kind of the function; each subclass overrides type() or getType(). */
    @Override
    public ExpressionType getType() {
        return type();
    }

    /** The function name as written before its argument. */
    @Override
    public String symbol() {
        return functionName;
    }

    @Override
    protected void operandsChanged() {
        if (operands.length > 0)
            operand = operands[0];
    }
    
    @Override
    public String format() {
        String s = functionName;
        // A bare variable follows the function name without parentheses, and an operand already in
        // parentheses keeps only its own. Any other operand is wrapped in parentheses.
        if (operands[0].type() != ExpressionType.VARIABLE && operands[0].type() != ExpressionType.PARENTHESES) {
            s += "(" + operands[0].format() + ")";
        } else {
            s += operands[0].format();
        }
        if (isNegated())
            return "-" + s;
        else
            return s;
    }

    
    @Override
    public int textLength() {
        // Adds the length of the type's string form, so SINUS adds 5.
        return (type()+"").length() + super.textLength();
    }

    
    /**
     * Text of the argument for toString. The function writes the brackets itself, so brackets
     * the parser kept around the argument are not written twice.
     */
    protected String argumentText() {
        Expression a = operands[0];
        if (a.getType() == ExpressionType.PARENTHESES && !a.isNegative())
            return a.getChild(0).toString();
        return a.toString();
    }

    public String getFunctionName() {
        return functionName;
    }


    @Override
    public String toString() {
        String s = symbol() + "(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }
    
}
