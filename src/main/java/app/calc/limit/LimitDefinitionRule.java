/*
 * Evaluates a limit by chaining steps. It starts with LimitStep.create, then keeps advancing and
 * asking the evaluator for the next step while the result still contains a limit, collecting every
 * step. It returns null if there is no first step, if the chain comes back to an equivalent of the
 * original limit, if a nested logarithm case appears, or if any exception occurs. A single step is
 * returned as is; several steps are wrapped in this composite.
 */
package app.calc.limit;

import java.util.ArrayList;
import algebra.solver.ExpressionCompare;
import math.base.StatementText;
import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;

public class LimitDefinitionRule extends CompositeStep2 implements Chained, StepFactory, LimitOperation {

	public LimitDefinitionRule() {
		//factory only
	}
	
	private LimitDefinitionRule(LimitExpression expression, Step[] children) {
		super(expression, children);
	}
	
	public static Step create(LimitExpression expression, Evaluator evaluator) {
		
		Step step = LimitStep.create(expression, evaluator);
		
		if(step == null) return null;
		
		ArrayList<Step> steps = new ArrayList<Step>();
		
		try {
			
			Expression result = step.advance();
			steps.add(step);

			// The loop ends at a null step, at a CarryDownStep, or when the result no longer
			// contains any limit.
			while(step != null && !(step instanceof CarryDownStep) &&  result.hasType(ExpressionType.LIMITEXPRESSION)) {
				
				/* Stop when the original limit comes back */
				if(ExpressionCompare.isEquivalent(expression, result)) return null;
				
				/* Toss out complicated cases */
	            if(result.getType() == ExpressionType.LOGARITHM) {
	                // A logarithm result is rejected when its inner limit is itself of a
	                // logarithm, unless the original expression is a logarithm whose base is a
	                // logarithm.
	                if(!(expression.getExpression().getType() == ExpressionType.LOGARITHM && ((Logarithm)expression.getExpression()).getBase().getType() == ExpressionType.LOGARITHM)) {
	                    LimitExpression limit = (LimitExpression) result.findChild(ExpressionType.LIMITEXPRESSION);
	                    if(limit != null) {
	                        if(limit.getExpression().getType() == ExpressionType.LOGARITHM) {
	                            return null;
	                        }
	                    }
	                }
	            }
	            
				step = evaluator.evaluate(result);
				steps.add(step);
				result = step.advance();
			} 
			
		} catch(Exception exc) {
			
			// Any exception prints its stack trace and makes the rule decline.
			exc.printStackTrace();
			return null;
			
		}
		
		// With only the first step collected, no composite wrapper is needed.
		if(steps.size() == 1) {
			return steps.get(0);
		}
		return new LimitDefinitionRule(expression, steps.toArray(new Step[steps.size()]));
		
	}
	
	@Override
	public Step apply(StepContext context) {
		Expression expression = context.getExpression();
		if(expression.getType() == ExpressionType.LIMITEXPRESSION) {
			return LimitDefinitionRule.create((LimitExpression) expression, context.getEvaluator());
		}
		return null;
	}
	
	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();
		statement.appendTranslated("LimitDefinition", false, false);
		return statement;
	}

}
