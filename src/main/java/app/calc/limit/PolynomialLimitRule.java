/*
 * Evaluates the limit of a sum, optionally wrapped in parentheses, in stages. It factors out the
 * highest term with HighestTermOp and simplifies the result for up to five rounds. It then rewraps
 * it as a limit with ReturnLimit and solves that limit with LimitStep. The collected steps form
 * this composite. A missing HighestTermOp result, a missing LimitStep or any exception yields
 * null.
 */
package app.calc.limit;

import java.util.ArrayList;
import math.base.StatementText;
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

public class PolynomialLimitRule extends CompositeStep2 implements StepFactory, LimitOperation {

	/**
	 * Static, so it holds the limit of the most recently constructed rule; only the constructor
	 * sets it.
	 */
	private static LimitExpression limitExpression;
	
	private PolynomialLimitRule(LimitExpression limit, Step[] steps) {
		super(limit, steps);
		PolynomialLimitRule.limitExpression = limit;
	}
	
	public static PolynomialLimitRule create(LimitExpression expression, Evaluator evaluator) {
		
		if(expression.hasType(ExpressionType.DIFFERENTATION)) return null;
		
		boolean valid = true;
		
		ArrayList<Step> steps = new ArrayList<Step>();
		
		Expression copy = expression.getExpression().copy();
		
		if(copy.getType() == ExpressionType.PARENTHESES) {
			copy = copy.getChild(0);
		}
		
		if(copy.getType() != ExpressionType.SUM) return null;
		
		try {
		
			// The loop below treats root as a node whose first child is evaluated on its own and
			// whose second child's first child holds the list of remaining terms.
			Step highestTermStep = new HighestTermOp(copy, evaluator);
			
			Expression root = highestTermStep.advance();
			
			if(root == null) return null;
			
			steps.add(highestTermStep);
			
			// At most five simplification rounds, each recorded as one SimplifyStep.
			for(int i = 0; i < 5; i++) {
				
				Step[] reduceValues = new Step[2];
				
				reduceValues[0] = new SimplifyStep(root, new Step[] {
					evaluator.evaluate(root.getChild(0))
				});
				
				/* Evaluate every term; stop when none of them changes */
				byte count = 0;
				Step[] operations = new Step[root.getChild(1).getChild(0).size()];
				for(int j = 0; j < operations.length; j++) {
					// If every term evaluates to a CarryDownStep, nothing would change. For
					// example, three terms all carried down give count 3, which equals the length,
					// so the loop stops.
					operations[j] = evaluator.evaluate(root.getChild(1).getChild(0).getChild(j));
					if(operations[j] instanceof CarryDownStep) {
						count++;
					}
				}
				if(count == operations.length) {
					break;
				}
				
				reduceValues[1] = new SimplifyStep(root.getChild(1).getChild(0), operations);
				
				// Combines the first-child step and the per-term steps into a single step for this
				// round.
				SimplifyStep simplify = new SimplifyStep(root, reduceValues);
				
				root = simplify.advance();
				
				steps.add(simplify);
				
			}
			
			// Rewraps the simplified root as a limit with the original variable and point, so
			// LimitStep can finish it.
			Step returnToStep = new ReturnLimit(expression.getVariable(), expression.getPoint(), root);
			steps.add(returnToStep);
			
			root = returnToStep.advance();
			
			Step sub = LimitStep.create((LimitExpression) root, evaluator);
			
			if(sub == null) return null;
			
			root = sub.advance();
			
			steps.add(sub);
			
		} catch(Exception e) {
			// Any failure in any stage makes the rule decline instead of producing a partial
			// composite.
			valid = false;
		}
		
		if(valid) {
			return new PolynomialLimitRule(expression, steps.toArray(new Step[steps.size()]));
		}
		
		return null;
	}
	
	@Override
	public Step apply(StepContext context) {
		Expression expression = context.getExpression();
		if(expression.getType() == ExpressionType.LIMITEXPRESSION) {
			return PolynomialLimitRule.create((LimitExpression) expression, context.getEvaluator());
		}
		return null;
	}

	@Override
	public StatementText describe() {
		StatementText statement = new StatementText();
		statement.appendTranslated("PolynomialLimitOp", false, true);
		return statement;
	}

}
