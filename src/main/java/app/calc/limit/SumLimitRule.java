/*
 * Evaluates a limit of a quotient or sum in three stages. A first step, NRootLimitRule when it
 * applies and otherwise SubstitutionStep, produces a limit. The evaluator then simplifies that
 * limit's inner expression until it gives no step or a CarryDownStep, and ReturnLimit rewraps the
 * result for further simplification. The rule is built only if the final expression's point
 * matches the point of the first step's limit, checked with LimitExpression.isSamePoint. Any
 * exception gives null.
 */
package app.calc.limit;

import java.util.ArrayList;
import math.base.StatementText;
import app.schedule.Chained;
import app.solve.Evaluator;
import app.solve.StepContext;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.model.CarryDownStep;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepFactory;

public class SumLimitRule extends CompositeStep2 implements Chained, StepFactory, LimitOperation {

	/**
	 * Factory
	 */
	public SumLimitRule() { 
		//factory only 
	}
	
	private SumLimitRule(LimitExpression equation, Step[] steps) {
		super(equation, steps);
	}
	
	public static SumLimitRule create(LimitExpression expression, Evaluator evaluator) {
		
		/* Only applies to quotients and sums */
		if(expression.getExpression().getType() == ExpressionType.QUOTIENT || expression.getExpression().getType() == ExpressionType.SUM) {
		
			ArrayList<Step> steps = new ArrayList<Step>();
			
			try {
				
				// Tries the nth-root rule first and falls back to plain substitution of the point.
				Step firstStep = NRootLimitRule.create(expression, evaluator);
				if(firstStep == null) {
					firstStep = new SubstitutionStep(expression, evaluator);
				}
				
				LimitExpression equation = (LimitExpression)firstStep.advance();
				if(equation == null)return null;
				steps.add(firstStep);
				Expression root = equation.getExpression();
				if(root == null) {
					
					return null;
					
				}
				
				Expression point = equation.getPoint();
				Step step;
				// Only the inner expression is simplified here, outside the limit; each productive
				// step is recorded.
				while((step = evaluator.evaluate(root)) != null && !(step instanceof CarryDownStep)) {
					
					steps.add(step);
					
					root = step.advance();
					
				}
				
				Step returnPoint = new ReturnLimit(equation.getVariable(), point, root);
				steps.add(returnPoint);
				
				root = returnPoint.advance();
				
				while(true) {
					
					// When root is a limit whose first child the evaluator considers solved,
					// SimplifyStep.create is used; otherwise general evaluation picks the step.
					if(root instanceof LimitExpression && !evaluator.isUnsolved(root.getChild(0))) {
						step = SimplifyStep.create(root, evaluator);
					}
					else {
						step = evaluator.evaluate(root);
					}
					
					if(step == null || step instanceof CarryDownStep) {
						break;
					}
					
				    steps.add(step);
                    root = step.advance();
				}
				
				// Results whose point differs from the first step's point are rejected.
				if(!LimitExpression.isSamePoint(root, point)) {
				    return null;
				}
				
				return new SumLimitRule(expression, steps.toArray(new Step[steps.size()]));
			
			} catch(Exception e) {
				return null;
			}
		}
		return null;
	}
	
    public SumLimitRule createFromArgs(StepContext context) {
        Expression e = context.getExpression();
        if(e.getType() != ExpressionType.LIMITEXPRESSION) return null;
        return create((LimitExpression) e, context.getEvaluator());
    }
    
    @Override
    public Step apply(StepContext context) {
        return createFromArgs(context);
    }

	@Override
	public StatementText describe() {
		return null;
	}

	

}
