/*
 * Models the cotangent as the cosine over the sine of the same operand; its sign handling depends
 * on which axis a constant angle reduces to.
 */
package math.expr.trig;

import math.expr.Expression;
import math.expr.ExpressionType;
import mm.rules.trig.TrigRules;

/**
 * Represents cotangent of an {@code Expression}.
 *
 */
 
public class Cotangent extends TrigFunction {

    public Cotangent() {
        setFunctionName("cot");
    }

    public Cotangent(Expression theValue) {
        super(theValue, "cot");
    }
    
    @Override
    public float value() {
        Cosine cos = new Cosine(operands[0]);
        Sine sin = new Sine(operands[0]);
        float n = (float) (cos.value() / sin.value()) * signFactor();
        Expression e = TrigRules.exactValue(n);
        if (e != null) {
            // This applies only to a constant angle whose sine and cosine both report a nonzero
            // sign; at 0 or pi the exact magnitude takes the product of those two signs, so signs
            // 1 and -1 give a negative result.
            if(operands[0].isConstant() && cos.sign()!=0 && sin.sign()!=0) {
                int q = quadrant(operands[0]);
                if (q == 1 || q == 3) {
                    return Math.abs(e.value()) * cos.sign() * sin.sign();
                }
            }
                 
            return e.value();
        }
        return n;    
    }
   
    @Override
    public ExpressionType type() {
        return ExpressionType.COTANGENT;
    }
    
    @Override
    public String toString() {
        String s = "cot(" + argumentText() + ")";
        if (isNegated())
            return "-" + s;
        else
            return s;
    }
    
    @Override
    public int sign() {
        if (super.sign() == 0 && operands[0].isConstant()) {
            int q = quadrant(operands[0]);            
            if (q == 1 || q == 3) {
                setSign(0);
                return super.sign();
            }           
            // Away from the 0 and pi cases, the cotangent takes the operand's own sign.
            setSign(operands[0].sign());
        }
        return super.sign();
    }      
}
