/*
 * Factors the left side of an equation whose right side holds no variable and is still unsolved,
 * recording the work as one composite step. FactorStep is applied again and again, with its own
 * evaluator in mode 2, until it returns null; a SimplifyStep follows if one applies. The result is
 * accepted only when the left side is no longer a sum and at most one of its factors holds the
 * variable, that factor being the bare variable or its square. Every other path returns null.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.List;

import math.base.StatementText;
import math.expr.CompositeExpression;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.FactorStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;

public class FactorQuadraticStep extends CompositeStep2 implements StepFactory {

    public FactorQuadraticStep() {
	    }

	private FactorQuadraticStep(Expression exp, Step[] substeps) {
	    super(exp, substeps);
	    }

	@Override
	public Step apply(StepContext c) {
	    final Expression e =  c.getExpression().copy();
	    final Expression e2= c.getExpression().copy();
		if( e.type() != ExpressionType.EQUATION) {
			return null;
			}
		final Expression equals = e.getChild(1);
		final List<Step> steps = new ArrayList<Step>();
		if( e.getChild(0).type() == ExpressionType.SUM 
			&& !equals.contains(ExpressionType.VARIABLE) 
			&& c.getEvaluator().isUnsolved( equals) ){
			// A separate evaluator does the factoring, so the caller's evaluator keeps its mode
			// while still deciding whether a side is unsolved.
			final Evaluator evaluator = new Evaluator().setMode(2);
			Step s = FactorStep.create((CompositeExpression)e2, evaluator);
			if( s != null && c.getEvaluator().isUnsolved( e2.getChild(0) ) ) {
				
				try {
					Equation f = null;
					// s is non-null on entry, so the loop runs at least once and f is set before
					// it is used below.
					while( s != null ) {
						steps.add(s);
						f = (Equation)s.advance();
						s = FactorStep.create((CompositeExpression)f, evaluator);
				 		} 
					s = SimplifyStep.create( f, evaluator );
					if( s != null ) {
						steps.add( s );
						f = (Equation)s.advance();
						}
					// If the left side is still a sum, no factored form was reached.
					if( f.getChild(0).type() == ExpressionType.SUM ) {
						return null;
						}
					// only one factor may hold the variable, and it must be the variable or its square
					int mark = 0;
					// For example, 2·x passes because only x holds the variable, while x·(x−3)
					// fails at its second factor.
					for( int i = 0; i < f.getChild(0).childCount(); i++ ) {
						if( f.getChild(0).getChild(i).contains(ExpressionType.VARIABLE) ) {
							if( mark != 0) {
								return null;
								}
							// The square test compares text: a factor whose string is the first
							// variable's string plus "^2", such as "x^2", is allowed.
							if( f.getChild(0).getChild(i).type() == ExpressionType.VARIABLE 
						    || f.getChild(0).getChild(i).toString().equals( f.findFirst( ExpressionType.VARIABLE).toString()+"^2") ) {
						    } else {
						    return null;
						    }
							// Remembers that a variable factor was seen, so any later factor
							// holding the variable rejects the equation.
							mark = 1;
							}
						}
					return new FactorQuadraticStep( e, steps.toArray( new Step[0] ) );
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
	    return s;
	}
}
