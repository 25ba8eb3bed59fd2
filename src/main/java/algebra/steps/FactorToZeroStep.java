/*
 * Solves an equation by factoring its left side against a zero right side and then applying a
 * zero-product rule. A sum equal to a nonzero integer is first moved into zero form with
 * SubtractFromBothSides and a simplification. FactorStep then runs repeatedly with a mode-2
 * evaluator, followed by a SimplifyStep. Last comes EvenPowerBaseZero, or ZeroFactorPrinciple if
 * that one does not apply. Each sub-step's advance feeds the next, and null is returned whenever a
 * stage does not apply.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Constant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.FactorStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

public class FactorToZeroStep extends CompositeStep2 implements StepFactory {

    public FactorToZeroStep() {
	    }

	private FactorToZeroStep(Expression exp, Step[] substeps) {
	    super(exp, substeps);
	    }

	@Override
	public Step apply(StepContext c) throws InvalidInputException {
	    final Expression e = c.getExpression().copy();
	    Expression e2 = c.getExpression().copy();
		if( e.type() != ExpressionType.EQUATION) {
			return null;
			}
		Expression equals = e.getChild(1);
		final List<Step> steps = new ArrayList<Step>();
		// a nonzero integer right side is subtracted from both sides first
		final Expression lhs = e.getChild(0);
		final Expression rhs = e.getChild(1);
		if( lhs.type() == ExpressionType.SUM && rhs.type() == ExpressionType.INTEGER
			&& rhs.intValue() != 0 ) {
			// For example, x^2 + x = 6 becomes x^2 + x − 6 = 0 after the subtraction and the
			// simplification.
			final SubtractFromBothSides sfbs = new SubtractFromBothSides( (Equation)e, rhs, 1 );
			steps.add(sfbs);
			// If either advance throws, equals still holds the nonzero integer, so the zero test
			// below rejects the equation.
			try {
				e2 = sfbs.advance();
				e2 = SimplifyStep.create(e2, c.getEvaluator()).advance();
				equals = e2.getChild(1);
				} catch( StepException se ) {}
			}		
		// Continues only when the right side is a Constant whose int value is 0.
		if( equals instanceof Constant && equals.intValue() == 0 ){
			final Evaluator evaluator = new Evaluator().setMode(2);
			Step s = FactorStep.create((CompositeExpression)e2, evaluator);
			if( s != null && c.getEvaluator().isUnsolved( e2.getChild(0) ) ) {
				
				try {
					Equation f = null;
					// Repeats until FactorStep finds nothing more to factor; f then holds the most
					// factored equation.
					while( s != null ) {
						steps.add(s);
						f = (Equation)s.advance();
						s = FactorStep.create((CompositeExpression)f, evaluator);
				 		} 
					//first simplify
					s = SimplifyStep.create( f, evaluator );
					if( s != null ) {
						steps.add( s );
						f = (Equation)s.advance();
						}
					//then even power treatment
					s = EvenPowerBaseZero.create(f);
					if (s == null) {
						//finally try zero factor treatment
					    s = ZeroFactorPrinciple.create(f, c.getVariable());
					}
					// Neither the even-power rule nor the zero-factor rule applied, so the
					// factoring alone is not offered as a step.
					if (s == null) {
					    return null;
					}
					steps.add(s);
					return new FactorToZeroStep( e, steps.toArray( new Step[0] ) );
					} catch( StepException se ) {}
				}
			}
				
		
		return null;
		}

	@Override
	public StatementText describe() {
	    final StatementText s = new StatementText();
	    s.appendTranslated("Factor the left side of", false, true);
	    s.appendExpression(firstInput);
	    s.appendTranslated("and set the factors equal to zero", true, false);
	    return s;
	}
}
