/*
 * Rewrites a limit whose approach point is a sum ending in the integer 1 or -1 into a limit taken
 * at the first term of that sum. create checks the point with matches. simplify then moves the
 * sign of the trailing term onto the first term, records it in the static sign and sets the static
 * simplified flag. computeResult builds the new limit from the first child of the point. The
 * static fields are shared state that LHopitalRule reads.
 */
package app.calc.limit;

import math.base.StatementText;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Sum;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import mm.ui.ExpressionScreen;

public class InternalSubstitutionRule extends BaseStep implements StepFactory {

    /**
     * Set to true by simplify and never reset in this class; LHopitalRule checks it before running
     * its zero-derivative give-up test.
     */
    public static boolean simplified = false;
    
    /**
     * Sign of the trailing term of the last point passed to simplify, either -1 or 1.
     */
    public static byte sign = 1;

    public InternalSubstitutionRule() {

    }

    private InternalSubstitutionRule(LimitExpression expression) {
        super(expression);
    }
    
    /**
     * Expects a SUM with at least two children, as matches ensures. For a point a + (-1), child 0
     * gets sign -1 and is returned; for a + 1 it gets sign 1.
     */
    public static Expression simplify(Expression point) {
        
        /* Carry the sign of the +1/-1 term over to the first term */
        if(point.getChild(1).getIntValue() == -1) {
            sign = -1;
            point.getChild(0).setSign(-1);
        }
        else if(point.getChild(1).getIntValue() == 1) {
            sign = 1;
            point.getChild(0).setSign(1);
        }
        
        ExpressionScreen.setActive(true);
        
        simplified = true;
        return point.getChild(0);
    }

    /**
     * Returns null when the point does not match. The return value of simplify is discarded, so
     * the step depends only on its side effects on the point's first child and on the static
     * fields.
     */
    public static InternalSubstitutionRule create(LimitExpression expression, Evaluator evaluator) {
        
        Expression point = expression.getPoint();
                
        if(!matches(point)) return null;  
        
        /* Simplify point */
        simplify(point);
        
        return new InternalSubstitutionRule(expression);
    }
    
    /**
     * Only a SUM whose second child is the INTEGER 1 or -1 matches. For example, a+1 and a+(-1)
     * match, but a+2 or a product do not. Children after the second are not inspected.
     */
    public static boolean matches(Expression point) {
        
        if(point.getType() == ExpressionType.SUM) {
            
            /* The second term must be the integer 1 or -1 */
            if(point.getChild(1).getType() != ExpressionType.INTEGER || (!(point.getChild(1).getIntValue() == 1) && !(point.getChild(1).getIntValue() == -1)))
                return false;
            
            return true;
        }
        return false;
    }
    
    private Sum hint;
    
    @Override
    protected Expression computeResult() {

    	Expression expression = ((LimitExpression)operands[0]).getExpression();
    	
    	// Takes child 0 of the point, so any sign that simplify placed on that term is carried
    	// into the new limit.
    	Expression point = ((LimitExpression)operands[0]).getPoint().getChild(0).copy();
    	
        // The variable is reused, while the point and the expression are copied, so the resulting
        // limit does not share those subtrees with the operand.
        LimitExpression sub = new LimitExpression(((LimitExpression)operands[0]).getVariable(), point.copy(), expression.copy());
    	
    	return sub;
    	
    }

    /**
     * Non-limit expressions are rejected here; everything else goes through create and its point
     * check.
     */
    public InternalSubstitutionRule createFromArgs(StepContext context) {
        Expression e = context.getExpression();
        if (e.getType() != ExpressionType.LIMITEXPRESSION) {
            return null;
        }
        return create((LimitExpression) e, context.getEvaluator());
    }

    @Override
    public Step apply(StepContext context) {
        return createFromArgs(context);
    }

    @Override
    public StatementText describe() {
        StatementText statement = new StatementText();
        // The hint expression is appended only when one has been set.
        statement.appendTranslated("InternalSubstituionsOp", false, true);
        if(hint != null) {
        	statement.appendExpression(hint);
        }
        return statement;
    }

}
