/*
 * A single step that multiplies both sides of an equation by the integer −1 and flips the relation
 * with Equation.flip. The finished equation is built in create and returned by computeResult.
 * describe adds a note about flipping only when the relation is not equality.
 */
package algebra.steps;

import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Relation;

class MultiplyByNegOneStep extends EquationStepBase {
    private MultiplyByNegOneStep(Equation equation) {
	super(equation);
    }

    public static MultiplyByNegOneStep create(Equation equation) {
	final MultiplyByNegOneStep st = new MultiplyByNegOneStep(equation);

	final Expression e1 = equation.getChild(0);
	final Expression e2 = equation.getChild(1);

	// term holds the original left side; FlipSignStep reads it back through getTerm for its
	// description.
	st.term = e1;
	st.copy = new IntegerConstant(-1);

	st.negation = st.copy.copy();
	// For example, x − 3 = 5 becomes (x − 3)·(−1) = 5·(−1), with the relation passed through
	// Equation.flip.
	st.newEquation = new Equation(new Product(e1.copy(), st.copy),
		new Product(e2.copy(), st.negation), Equation.flip(equation
			.relation()));
	return st;

    }

    @Override
    public Expression computeResult() {
	return newEquation;
    }

    @Override
    public StatementText describe() {
	final StatementText s = new StatementText();
	s.appendTranslated("Multiply both sides by -1.", false, false);
	if (originalEquation.relation() != Relation.EQ) {
	    s.appendTranslated("Also, flip the inequality.", true, false);
	    }
	return s;
	}
}
