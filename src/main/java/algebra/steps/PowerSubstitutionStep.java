/*
 * Solves an equation by substitution. It finds a power whose base holds no variable and whose
 * exponent normalises to a variable, and replaces base^variable with a new variable u. The
 * resulting equation is solved with EquationSolver, and the original power is then put back in the
 * solution. The solver's first cached step list is placed between the two Substitute steps. Any
 * other qualifying power, any power that does not qualify, or a bare variable makes tryCreate
 * return null, as does any exception.
 */
package algebra.steps;

import java.util.ArrayList;
import java.util.Collection;

import math.base.StatementText;
import algebra.solver.ExpressionCompare;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Variable;
import app.solve.EquationSolver;
import app.solve.StepContext;
import app.model.CompositeStep2;
import app.model.Step;
import app.model.StepFactory;

public class PowerSubstitutionStep extends CompositeStep2 implements StepFactory {

    public PowerSubstitutionStep() {
	    }

	public PowerSubstitutionStep(Equation e, Step[] substeps) {
	    super(e, substeps);
	    }

	/**
	 * Searches depth first, left to right, and stops at the first power child at any level even
	 * when it does not qualify; in x^2 + 2^x the search stops at x^2 and returns null.
	 */
	private static Power findPowerTerm(Expression e) {
	    if (e.type() == ExpressionType.RAISEDEXPRESSION) {
		return isVariableBase((Power) e) ? (Power) e : null;
	    }
	    Power pow = null;

	    for (int i = 0; i < e.childCount(); i++) {
		if (e.getChild(i).type() == ExpressionType.RAISEDEXPRESSION) {
		    pow = isVariableBase((Power) e.getChild(i)) ? (Power) e.getChild(i)
			    : null;
			    break;
		} else {
		    pow = findPowerTerm(e.getChild(i));
		    if (pow != null) {
			break;
		    }
		}
	    }

	    return pow;
	    }

	public static PowerSubstitutionStep tryCreate(Equation e) {
	    final Power p1 = findPowerTerm(e);

		if (p1 != null) {
		    // Builds base^v from p1's base and the first variable inside p1; this is the pattern
		    // that u replaces.
		    final Power p2 = new Power(p1.base(), p1
			    .findFirst(ExpressionType.VARIABLE));

		    // Rejects the equation when anything other than the chosen power still involves the
		    // variable.
		    if (containsNestedPower(e, p2)) {
			return null;
		    }

		    final ArrayList<Step> steps = new ArrayList<Step>();

		    final Variable uVar = new Variable("u");

		    final Step subStep = new Substitute(e, p2, uVar);
		    
		    try {
		    final Expression newEq = subStep.advance();

		    final EquationSolver solver = new EquationSolver(newEq, null, uVar);
		    if (solver.isSolvable()) {
				steps.add(subStep);
				// Takes the solver's first cached value as the list of steps it used to solve for
				// u.
				steps.addAll((Collection<Step>)solver.getCacheValues().get(0));
				final Expression solution = solver.getSolution();

				// Puts p2 back in place of u in the solver's solution, ending the chain of steps.
				steps.add(new Substitute(solution, uVar, p2));

				return new PowerSubstitutionStep(e, steps
					.toArray(new Step[0]));
		    }
		    } catch( Exception ex ) {
		    	}
		}

		return null;
	    }

	/**
	 * True when the base has no variable and the normalised exponent is a variable.
	 */
	public static boolean isVariableBase(Power p) {
	    return !p.base().contains(ExpressionType.VARIABLE)
		    && ExpressionCompare.normalizeTerm(p.exponent()).type() == ExpressionType.VARIABLE;
	    }

	/**
	 * True when the bases differ or the exponent does not normalise to a variable.
	 */
	private static boolean isDistinctPower(Power p1, Power p2) {
	    return !ExpressionCompare.isEquivalent(p1.base(), p2.base())
		    || ExpressionCompare.normalizeTerm(p1.exponent()).type() != ExpressionType.VARIABLE;
	    }

	/**
	 * A bare variable makes this true. Unlike findPowerTerm, the scan goes on past a power child
	 * that matches.
	 */
	private static boolean containsNestedPower(Expression e, Power p) {
	    // Powers are judged with isDistinctPower and not searched inside, so the variable in the
	    // exponent of a matching power such as 2^x does not count as bare, while 2^x + x = 3 is
	    // rejected because of the lone x.
	    boolean present = false;
	    if (e.type() == ExpressionType.RAISEDEXPRESSION) {
		present = isDistinctPower((Power) e, p);
    } else if (e.type() == ExpressionType.VARIABLE) {
	present = true;
    } else {
	for (int i = 0; i < e.childCount(); i++) {
	    if (e.getChild(i).type() == ExpressionType.RAISEDEXPRESSION) {
		present = isDistinctPower((Power) e.getChild(i), p);
		if (present) {
		    break;
		}
		} else {
		present = containsNestedPower(e.getChild(i), p);
		if (present) {
		    break;
		}
	    }
	}

    }
    return present;
	}

	public PowerSubstitutionStep tryApply(StepContext c) {
	    final Expression exp = c.getExpression();
	    if (exp.type() != ExpressionType.EQUATION) {
		return null;
	    }

	    return tryCreate((Equation) exp);
	}

	@Override
	public Step apply(StepContext c) {
	    return tryApply(c);
	}

	@Override
	public StatementText describe() {
	    final StatementText s = new StatementText();
	    s.appendTranslated("Collect", false, true);
	    s.appendText(" (a^n)/(b^n) = (a/b)^n ");
	    return s;
	}
}
