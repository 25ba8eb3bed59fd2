/*
 * Eliminates a root on the left side of an equation by raising both sides to that root's integer
 * index, but only when EliminateBothRoots does not apply. After the raise, the left side is
 * simplified with CombineRootPower, or with the evaluator if that returns null, and the right side
 * with the evaluator. The first side that yields an index is used. The raise and the
 * simplification are wrapped in a new instance, and otherwise the result is null.
 */
package algebra.steps;

import math.base.StatementText;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Root;
import math.expr.Variable;
import app.solve.Evaluator;
import app.solve.InvalidInputException;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.StepFactory;
import mm.rules.algebra.CombineRootPower;

public class RootEliminationStep extends CompositeStep2 implements StepFactory {

    public RootEliminationStep() {
	    }

	private RootEliminationStep(Equation equation, RaiseToPower raise, SimplifyStep simplify) {
	    super(equation, new Step[2]);
	    subSteps[0] = raise;
	    subSteps[1] = simplify;
	    }

	public static RootEliminationStep tryCreate(Equation equation,
			Variable variable, Evaluator evaluator) {
		// raise both sides to the integer index of a root found on either side
		if( equation.getChild(0).type() == ExpressionType.ROOT ) {
			// If EliminateBothRoots can handle the equation, this step declines and returns null.
			if( EliminateBothRoots.create(equation, variable, evaluator) == null ) {
				
			// Each side is tried in turn, left first; a side with no usable index is skipped.
			for( int i = 0; i < 2; i++ ) {
				Expression side = equation.getChild(i);
				int n = 0;
				if( side.type() == ExpressionType.ROOT 
					&& ((Root)side).index().type() == ExpressionType.INTEGER ) {
					n = ((Root)side).index().intValue();
				} else {
					// In a product the last root factor with an integer index decides n, so √x·∛y
					// gives 3; a side with no such root leaves n at 0.
					if( side.type() == ExpressionType.PRODUCT ) {
						Expression[] terms = ( (Product )side ).children();
						for( Expression f : terms ) {
							n = f.type() == ExpressionType.ROOT
								&& ((Root)f).index().type() == ExpressionType.INTEGER ? ((Root)f).index().intValue() : n;
							}
						}
					if( n == 0 ) {
						continue;
						}
					}
				RaiseToPower r = new RaiseToPower(equation, n );
				try { 
					Equation e = (Equation)r.advance();
					Step[] substeps = new Step[2];
					
					// After raising, the left side is cast to Power so that CombineRootPower can
					// try to cancel the root.
					substeps[0] = CombineRootPower.create( (Power)e.left() );
					if( substeps[0] == null ) {
					    substeps[0] = evaluator.evaluate(e.left());
						}
					substeps[1] = evaluator.evaluate(e.right());
					SimplifyStep s = new SimplifyStep( e, substeps );
					return new RootEliminationStep( equation, r, s ); 
					} catch( StepException ex) {
						// A failed advance returns null at once without trying the other side.
						return null;
						}
					}
				}
		}
		return null;
		}

	public RootEliminationStep tryApply(StepContext c) throws InvalidInputException {
	    final Expression exp = c.getExpression();
	    if (exp.type() != ExpressionType.EQUATION) {
		return null;
		}
	    return tryCreate((Equation) exp, c.getVariable(), c.getEvaluator());
		}

	@Override
	public Step apply(StepContext c) throws InvalidInputException {
	    return tryApply(c);
		}

	@Override
	public StatementText describe() {
	    final StatementText s = new StatementText();
	    s.appendTranslated("Eliminate the root in", false, true);
	    s.appendExpression(firstInput);
	    return s;
		}

	}
