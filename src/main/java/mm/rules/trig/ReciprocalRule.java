/*
 * Turns an inverse secant or cosecant into the inverse cosine or sine of the reciprocal argument,
 * as one solver step. The expression from a StepContext goes from apply to createFrom and then to
 * create. create accepts only ARCSEC and ARCCSC nodes and returns null for anything else, so the
 * engine gets no step. An accepted node is kept as the single operand, which computeResult
 * rewrites and describe states as a general identity.
 */
package mm.rules.trig;

import math.base.StatementText;
import app.solve.StepContext;
import math.expr.IntegerConstant;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Variable;
import math.expr.trig.TrigFunction;
import app.func.hyperbolic.Cosh;
import app.func.hyperbolic.Sinh;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcSin;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

// Rewrites arcsec(n) as arccos(1/n) and arccsc(n) as arcsin(1/n); sech and csch are mapped to cosh and sinh of 1/n alike.
public class ReciprocalRule extends BaseStep implements StepFactory {
	/**
	 * Holds no operand, so only apply and createFrom are usable on it; computeResult and describe
	 * both read operands[0].
	 */
	public ReciprocalRule() {
	}
	
	private ReciprocalRule(TrigFunction t) {
		super(new Expression[1]);
		operands[0] = t;
	}
	
	public static ReciprocalRule create(TrigFunction t) {
		switch (t.getType()) {
		case ARCSEC:
		case ARCCSC:
			return new ReciprocalRule(t);
		default:
			return null;
		}
	}
	
	@Override
	public Expression computeResult() {
		Expression result = null;
		switch (operands[0].getType()) {
		case SECANTH:
			// Builds 1 divided by the original argument and carries over the original node's
			// modifiers, e.g. arcsec(2) becomes arccos(1/2) in the ARCSEC case below.
			result = new Cosh(new Quotient(new IntegerConstant(1), operands[0].getChild(0))).withModifiers(operands[0].getModifiers());
			break;
		case COSECANTH:
			result = new Sinh(new Quotient(new IntegerConstant(1), operands[0].getChild(0))).withModifiers(operands[0].getModifiers());
			break;
		case ARCSEC:
			result = new ArcCos(new Quotient(new IntegerConstant(1), operands[0].getChild(0))).withModifiers(operands[0].getModifiers());
			break;
		case ARCCSC:
			result = new ArcSin(new Quotient(new IntegerConstant(1), operands[0].getChild(0))).withModifiers(operands[0].getModifiers());
			break;
		}
		// Stays null for any type outside the four cases.
		return result;
	}
	
	public ReciprocalRule createFrom(StepContext context) {
		Expression expression = context.getExpression();
		return expression instanceof TrigFunction ? create((TrigFunction) expression) : null;
	}
	
	@Override
	public Step apply(StepContext context) {
		return createFrom(context);
	}
	
	@Override
	public StatementText describe() {
		StatementText text = new StatementText();
		// The left side is the operand with its argument replaced by Θ, so the text reads
		// generically, e.g. arcsec(Θ) = arccos(1/Θ).
		Expression left = operands[0].copy();
		left.setChild(0, new Variable("Θ"));
		
		TrigFunction right;
		switch (operands[0].getType()) {
		case SECANTH:
			right = new Cosh(new Quotient(new IntegerConstant(1), new Variable("Θ")));
			break;
		case ARCSEC:
			right = new ArcCos(new Quotient(new IntegerConstant(1), new Variable("Θ")));
			break;
		case ARCCSC:
			right = new ArcSin(new Quotient(new IntegerConstant(1), new Variable("Θ")));
			break;
		default:
			// Any type not listed above, COSECANTH included, is shown with the sinh form.
			right = new Sinh(new Quotient(new IntegerConstant(1), new Variable("Θ")));
		}
		text.appendExpression(new Equation(left, right, Relation.EQ));
		return text;
	}
}
