/*
 * Builds one chain-rule step for differentiating a composite expression: a power, an absolute
 * value, a logarithm, or a function that is an instance of TrigFunction (arcsecant and arccosecant
 * are refused). The static create checks the normalized argument of a Differentiation and returns
 * a step, or null when the rule does not apply; apply is the factory entry point that passes
 * Differentiation expressions to create. computeResult then rebuilds the result from the stored
 * Differentiation, producing the outer derivative times a Differentiation of the inner argument.
 * It also fills the equation and description fields, so describe only shows the rule's formula
 * after computeResult has run.
 */
package mm.e.chainrule;

import math.base.Messages;
import math.base.StatementText;
import math.expr.AbsoluteValue;
import math.expr.IntegerConstant;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Logarithm;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.hyperbolic.Cosech;
import app.func.hyperbolic.Cosh;
import app.func.hyperbolic.Coth;
import app.func.hyperbolic.Sech;
import app.func.hyperbolic.Sinh;
import app.func.hyperbolic.Tanh;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcCot;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;
import app.func.inversehyperbolic.ArcCosh;
import app.func.inversehyperbolic.ArcCoth;
import app.func.inversehyperbolic.ArcSech;
import app.func.inversehyperbolic.ArcSinh;
import app.func.inversehyperbolic.ArcTanh;
import app.solve.Evaluator;
import app.solve.StepContext;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;

public class ChainRuleDerivative extends BaseStep implements StepFactory {

	/**
	 * Generic formula shown by describe, such as d/dx sin(f(x)) = f'(x)cos(f(x)); it stays null
	 * until computeResult reaches a case that sets it.
	 */
	private Equation equation;
	/**
	 * Extra text placed after the heading in describe; it stays empty unless computeResult takes
	 * the u^v branch or the arccotangent case.
	 */
	private String description = "";
	/**
	 * Differentiation variable taken from the source at construction; computeResult reads its own
	 * copy from operands[0] instead.
	 */
	private Expression variable;
	/**
	 * Copy of the differentiated expression, taken from the source Differentiation at
	 * construction.
	 */
	private Expression inner;
	
	/* (non-javadoc)
	 * This class is not intended to be instantiated without parameters.  Only through the factory method.
	 */
	public ChainRuleDerivative() {
		// Only for factory instance
	}

	/**
	 * This is for the actual results of the step.
	 * @param origSource the Differentiation that is the source expression
	 * @param variable the differentiation variable.
	 * @param normalized the normalized version of the argument.
	 */
	private ChainRuleDerivative(Differentiation origSource, Expression variable, 
			Expression normalized) {
		// A one-slot operand array holds the source Differentiation, and computeResult reads both
		// its child and its sign from that slot.
		super(new Expression[1]);
		operands[0] = origSource;
		this.variable = variable;
		inner = origSource.getChild(0).copy();
	}


	/**
	 * Applies the power rule to e, which must be a Power or the cast throws ClassCastException,
	 * building exponent·base^(exponent + (-1)). For example, x^3 gives 3·x^(3+(-1)) with
	 * simplification left to later steps, and the copies keep the new tree from sharing nodes with
	 * e.
	 */
	static Expression wrapDerivative(Expression e) {
		Product p = new Product(((Power) e).getExponent().copy(),
							    new Power(((Power) e).getBase().copy(),
							    		new Sum(((Power) e).getExponent().copy(),
							    				(new IntegerConstant(-1)))));
		
		// A negated power keeps its sign on the derivative, so -x^3 gives -(3·x^(3+(-1))).
		return p.withNegation(e.isNegative());
	}
	
	
	/** Finds the Chain Rule derivative.  Sets all the description and equations used.
	 * 
	 * @param origSource  The Derivation expression
	 * @param eval  The evaluator that calls the step factory
	 * @return  A chain rule derivation step if the Differentiation expression specifies a rule that would use the chain rule 
	 */
	public static Step create(Differentiation origSource, Evaluator eval) {
		// Null means the factory does not apply, and the evaluator is then free to try other
		// rules.
		Step theResult = null;
		Expression variable = origSource.getVariable();
		// The classification works on a normalized copy so that the source Differentiation itself
		// is left unchanged.
		Expression normalized = origSource.getChild(0).copy().normalize();
		switch (normalized.getType()) {
			// Powers, absolute values and logarithms are accepted directly.
			case RAISEDEXPRESSION:
			case ABSOLUTEVALUE:
			case LOGARITHM:
				break;
			// Inverse secant and inverse cosecant are refused even though they would pass the
			// TrigFunction test below.
			case ARCSEC:
			case ARCCSC:
				return theResult;
			// For any type not named above, the class of the normalized node decides: TrigFunction
			// instances are accepted and everything else yields null.
			default:
				// any other trigonometric function is handled as well
				if (normalized instanceof TrigFunction)
					break;
				return theResult;
		}
		
		// Only the source is kept; the derivative itself is built later by computeResult.
		theResult = new ChainRuleDerivative(origSource, variable, normalized);
		return theResult;
	}

	@Override
	public Expression computeResult() {
		// Stays null for any type that no case below handles.
		Expression result = null;
		// The variable and argument are rebuilt from operands[0] instead of the constructor
		// fields, so this method depends only on the stored Differentiation.
		Expression variable = ((Differentiation) operands[0]).getVariable().copy();
		Expression normalized = operands[0].getChild(0).copy().normalize();
		// In most cases below the sign comes from normalized.isNegative() ^
		// operands[0].isNegative(): the result is negated when exactly one of the inner function
		// and the outer Differentiation carries a minus. Cases whose derivative is inherently
		// negative invert that value.
		switch (normalized.getType()) {
			// The branch order matters: a base of e contains no variable, so it must be tested
			// before the constant-base branch, which would otherwise add a needless ln(e) factor.
			case RAISEDEXPRESSION:
				
				// When both base and exponent depend on a variable, neither the power rule nor the
				// exponential rule fits, so u^v is rewritten as e^(v·ln u). The result is a new
				// Differentiation, which is handled by later steps through the e^f branch.
				if (((Power)normalized).getBase().containsType(ExpressionType.VARIABLE) &&
					((Power)normalized).getExponent().containsType(ExpressionType.VARIABLE)) {
					// u^v is rewritten as e^(v*ln u)
					description = Messages.getMessage("Use", true, true) + ":";
					// The description here reads "Use:", followed by this identity.
					equation = new Equation(new Power(new Variable("u"), new Variable("v")),
											new Power(new Variable("e"), new Variable("v*lnu")),
											Relation.EQ);
					// The sign combines the power's own negation with the outer Differentiation's
					// negation, so -(x^x) differentiated gives -d/dx e^(x·ln x).
					result = new Differentiation(variable, 
												new Power(new EulerConstant(),
			 										new Product(((Power)normalized).getExponent(), 
										   							new Logarithm(new EulerConstant(),
										   									((Power)normalized).getBase())))
									).withNegation(normalized.isNegative() ^ operands[0].isNegative());
				
				} else if (((Power)normalized).getBase().getType() == ExpressionType.E
							&& normalized.containsType(ExpressionType.VARIABLE)) {
					// d/dx [e^f(x)] => f'(x)e^f(x) (copy of expression) 
					equation = new Equation(new Differentiation(new Symbol("x"), new Power(new Symbol("e"), new Symbol("f(x)"))), 
							new Product(new Differentiation(new Symbol("x"),new Symbol("f(x)")), 
									new Power(new Symbol("e"), new Symbol("f(x)"))), 
							Relation.EQ);
					// The normalized power is reused as the e^f(x) factor, so for e^(2x) the
					// result is d/dx(2x)·e^(2x).
					result = new Product(new Differentiation(variable, ((Power)normalized).getExponent()), normalized)
							.withNegation(operands[0].isNegative());
				} else if (!((Power)normalized).getBase().containsType(ExpressionType.VARIABLE) && normalized.containsType(ExpressionType.VARIABLE)) {
					// d/dx [a^f(x)] => f'(x)a^f(x)ln(a) (copy of expression) 
					equation = new Equation(new Differentiation(new Symbol("x"), new Power(new Symbol("a"), new Symbol("f(x)"))), 
							new Product(new Product(new Differentiation(new Symbol("x"),new Symbol("f(x)")), 
								 new Power(new Symbol("a"), new Symbol("f(x)"))),
								 new Logarithm(new EulerConstant(), new Symbol("a"))), 
							Relation.EQ);
					// For 2^(3x) this gives d/dx(3x)·2^(3x)·ln(2). The outer Differentiation's
					// sign is carried on the ln(a) factor only.
					result = new Product(new Product(new Differentiation(variable, ((Power)normalized).getExponent()), normalized),
							new Logarithm(new EulerConstant(), ((Power)normalized).getBase().copy())
							.withNegation(operands[0].isNegative()));
			
				} else {

					
					// The remaining powers, including powers with no variable at all, use the
					// power rule times the derivative of the base. For example, (x²+1)^3 gives
					// 3·(x²+1)^(3+(-1))·d/dx(x²+1), and no equation is shown.
					result = new Product(wrapDerivative(normalized), 
						new Differentiation(variable, ((Power)normalized).getBase().copy())
						).withNegation(operands[0].isNegative());
					
				}
				break;
			case ABSOLUTEVALUE:
				equation = new Equation(new Differentiation(new Symbol("x"), new AbsoluteValue(new Symbol("f(x)"))), 
									new Product(new Differentiation(new Symbol("x"), new Symbol("f(x)")), 
										new Quotient(new Symbol("f(x)"),new AbsoluteValue(new Symbol("f(x)")))), 
									Relation.EQ);
				// The normalized |f| node is reused as the denominator, so |2x| gives
				// d/dx(2x)·(2x/|2x|).
				result = new Product(new Differentiation(variable, normalized.getChild(0)),
									new Quotient(normalized.getChild(0),normalized))
					.withNegation(operands[0].isNegative());
				break;
			case LOGARITHM:
				// d/dx ln(f(x))=> 1/f(x)*f'(x)
				result = (((Logarithm)normalized).getBase().getType() == ExpressionType.E ?					
						new Product(DerivativeRule.logDerivativeExpression((Logarithm) normalized),
								new Differentiation(variable, ((Logarithm)normalized).getArgument())
								).withNegation(normalized.isNegative() ^ operands[0].isNegative())
						:new Product(DerivativeRule.logDerivativeExpression((Logarithm) normalized),
								new Differentiation(variable, ((Logarithm)normalized).getArgument())
								).withNegation(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case TANGENT:
		equation = new Equation(new Differentiation(new Variable("x"), new Tangent(new Variable("f(x)"))), 
								new Quotient(new IntegerConstant(1), 
											 new Power(new Cosine(new Variable("f(x)")),new IntegerConstant(2))), 
								Relation.EQ);
				// tan(3x) gives d/dx(3x)·1/cos²(3x); the sign is carried on the quotient factor.
				result = new Product(new Differentiation(variable, normalized.getChild(0)),
						new Quotient(new IntegerConstant(1), 
										new Power(new Cosine(normalized.getChild(0)),
										new IntegerConstant(2)))
				.withNegation(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case SINUS:
				equation = new Equation(new Differentiation(new Variable("x"), new Sine(new Variable("f(x)"))), 
										new Product(new Differentiation(new Variable("x"), new Variable("f(x)")), 
													new Cosine(new Variable("f(x)"))), 
										Relation.EQ);
				// The sign is carried on the cosine factor, so -sin(f) gives f'·(-cos f).
				result = new Product(new Differentiation(variable, normalized.getChild(0)), new Cosine(normalized.getChild(0))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case COSINUS:
				//d/dx cos(f(x)) = f'(x)*(-sin(f(x))
				equation = new Equation(new Differentiation(new Variable("x"), new Cosine(new Variable("f(x)"))), 
										new Product(new Differentiation(new Variable("x"), new Variable("f(x)")), 
													new Sine(new Variable("f(x)")).withNegation(true)), 
										Relation.EQ);
				// The negation is inverted because d/dx cos = -sin: cos(2x) with no minus anywhere
				// gives d/dx(2x)·(-sin(2x)), while -cos(2x) gives a positive sine.
				result = new Product(new Differentiation(variable, normalized.getChild(0)), new Sine(normalized.getChild(0))
					.withNegation(!(normalized.isNegative() ^ operands[0].isNegative())));
				break;
			case COTANGENT:
				equation = new Equation(new Differentiation(new Variable("x"), new Cotangent(new Variable("f(x)"))), 
						new Product(new Differentiation(new Variable("x"), new Variable("f(x)")), 
									new Quotient(new IntegerConstant(1), 
												 new Power(new Sine(new Variable("f(x)")),new IntegerConstant(2)).withNegation(true))), 
						Relation.EQ);
				// Inverted like the cosine case, since d/dx cot = -1/sin²; the minus sits on the
				// 1/sin² quotient.
				result = new Product(new Differentiation(variable, normalized.getChild(0)),
							new Quotient(new IntegerConstant(1), 
								new Power(new Sine(normalized.getChild(0)), new IntegerConstant(2)))
					.withNegation(!(normalized.isNegative() ^ operands[0].isNegative())));
				break;
			case SECANT:
				// d/dx sec(f(x)) = f'(x)sec(f(x))tan(f(x))
				equation = new Equation(new Differentiation(new Variable("x"), new Secant(new Variable("f(x)"))), 
						new Product(new Differentiation(new Variable("x"), new Variable("f(x)")), 
									new Secant(new Variable("f(x)")), 
									new Tangent(new Variable("f(x)"))), 
						Relation.EQ);
				// Three factors: the inner derivative, sec(f) and tan(f), with no inversion
				// because the derivative of sec is positive.
				result = new Product(new Differentiation(variable, normalized.getChild(0)), 
								new Secant(normalized.getChild(0)),
								new Tangent(normalized.getChild(0)))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case COSECANT:
				//f(x) = csc(x)
				//f'(x)=-csc(x)cot(x)d/dx
				equation = new Equation(new Differentiation(variable, new Cosecant(new Variable("x"))), 
						new Product(new Differentiation(variable, new Variable("f(x)")),
								new Cosecant(new Variable("f(x)")).withNegation(true),
								new Cotangent(new Variable("f(x)"))),
						Relation.EQ);
				// Inverted because d/dx csc = -csc·cot; the minus is applied to the whole product.
				result = new Product(new Differentiation(variable, normalized.getChild(0)),
						new Cosecant(normalized.getChild(0)).copy(),
						new Cotangent(normalized.getChild(0))
						).withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case TANGENTH:
				equation = new Equation(new Differentiation(new Variable("u"), new Tanh(new Variable("x"))), 
										new Power(new Sech(new Variable("x")), new IntegerConstant(2)), 
										Relation.EQ);
				// For the hyperbolic cases the outer derivative comes first and the
				// Differentiation of the argument comes last in the product.
				result = new Product(new Power(new Sech(normalized.getChild(0)), new IntegerConstant(2)), new Differentiation(null, normalized.getChild(0)))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case SINUSH:
				equation = new Equation(new Differentiation(new Variable("u"), new Sinh(new Variable("x"))), 
										new Cosh(new Variable("x")), 
										Relation.EQ);
				// d/dx sinh = cosh, so no inversion.
				result = new Product(new Cosh(normalized.getChild(0)), new Differentiation(null, normalized.getChild(0)))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case COSINUSH:
				equation = new Equation(new Differentiation(new Variable("u"), new Cosh(new Variable("x"))), 
						new Sinh(new Variable("x")), 
						Relation.EQ);
				// d/dx cosh = sinh, so no inversion.
				result = new Product(new Sinh(normalized.getChild(0)), new Differentiation(null, normalized.getChild(0)))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case COTANGENTH: 
				equation = new Equation(new Differentiation(new Variable("u"), new Coth(new Variable("x"))), 
						new Power(new Cosech(new Variable("x")), new IntegerConstant(2)).withNegation(true),
						Relation.EQ);
				// Inverted because d/dx coth = -csch².
				result = new Product(new Power(new Cosech(normalized.getChild(0)), new IntegerConstant(2)), 
						new Differentiation(null, normalized.getChild(0))
						).withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				
				break;
			case SECANTH:
				equation = new Equation(new Differentiation(new Variable("u"), new Sech(new Variable("x"))), 
						new Product(
							new Sech(new Variable("x")),
							new Tanh(new Variable("x"))).withNegation(true), 
						Relation.EQ);
				// Inverted because d/dx sech = -sech·tanh.
				result = new Product(
								new Product(new Sech(normalized.getChild(0)),
											new Tanh(normalized.getChild(0))),
								new Differentiation(null, normalized.getChild(0))
							).withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case COSECANTH:
				equation = new Equation(new Differentiation(new Variable("u"), new Cosech(new Variable("x"))), 
						new Product(
							new Cosech(new Variable("x")),
							new Coth(new Variable("x"))).withNegation(true), 
						Relation.EQ);
				// Inverted because d/dx csch = -csch·coth.
				result = new Product(
								new Product(new Cosech(normalized.getChild(0)),
											new Coth(normalized.getChild(0))),
								new Differentiation(null, normalized.getChild(0))
							).withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case ARCSIN:
				equation = new Equation(new Differentiation(variable, new ArcSin(new Variable("f(x)"))), 
										new Product(new Differentiation(variable, new Variable("f(x)")), 
													new Quotient(new IntegerConstant(1), 
				 										new Root(new Sum(
        				 										new IntegerConstant(1), 
        				 										new Power(new Variable("(x)"), 
        				 												  new IntegerConstant(2)).withNegation(true))))), 
										Relation.EQ);
				// Built as a quotient rather than a product: the inner derivative over sqrt(1 -
				// f²); for arcsin(2x) that is d/dx(2x)/sqrt(1 - (2x)²).
				result = new Quotient(new Differentiation(variable, normalized.getChild(0)),
									new Root(new Sum(
												new IntegerConstant(1),
												new Power(normalized.getChild(0), new IntegerConstant(2)).copy().withNegation(true))))
					.withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case ARCCOS:
				equation = new Equation(new Differentiation(variable, new ArcCos(new Variable("x"))), 
										new Product(new Differentiation(variable, new Variable("f(x)")), 
													new Quotient(new IntegerConstant(1), 
																new Root(new Sum(
																new IntegerConstant(1),
																new Power(new Variable("x"), new IntegerConstant(2)).withNegation(true)))).withNegation(true)), 
										Relation.EQ);
				// Same tree as arcsin with the negation inverted, because d/dx arccos = -d/dx
				// arcsin.
				result = new Quotient(new Differentiation(variable, normalized.getChild(0)),
									new Root(new Sum(
												new IntegerConstant(1),
												new Power(normalized.getChild(0), new IntegerConstant(2)).copy().withNegation(true))))
					.withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));					
				break;
			case ARCTAN:
				equation = new Equation(new Differentiation(variable, new ArcTan(new Variable("x"))), 
										new Quotient(new IntegerConstant(1), 
													new Sum(new Power(new Variable("x"), new IntegerConstant(2)),new IntegerConstant(1))), 
										Relation.EQ);
				// Built as f'/(f² + 1); for arctan(x²) that is d/dx(x²)/((x²)² + 1).
				result = new Quotient(new Differentiation(variable, normalized.getChild(0)),
									new Sum(new Power(normalized.getChild(0).copy(), new IntegerConstant(2)),new IntegerConstant(1))
									).withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case ARCCOT:
				// Arccotangent is the only inverse-function case that also sets a description.
				description = Messages.getMessage("use_deriv_inverse", false, true);
				equation = new Equation(new Differentiation(variable, new ArcCot(new Variable("x"))), 
										new Quotient(new IntegerConstant(1), 
													new Sum(new Power(new Variable("x"), new IntegerConstant(2)),new IntegerConstant(1))
													).withNegation(true), 
										Relation.EQ);
				// Same tree as arctan with the negation inverted, because d/dx arccot = -1/(f² +
				// 1).
				result = new Quotient(new Differentiation(variable, normalized.getChild(0)),
									new Sum(new Power(normalized.getChild(0).copy(), new IntegerConstant(2)),new IntegerConstant(1))
									).withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case ARCSINH:
				equation = new Equation(new Differentiation(new Variable("u"), new ArcSinh(new Variable("x"))), 
										new Quotient(
											new IntegerConstant(1), 
 											new Root(new Sum(
												new Power(new Variable("x"), 2), 
												new IntegerConstant(1)))), 
										Relation.EQ);
				// f'/sqrt(f² + 1), with the sign handled as in the other cases.
				result = new Quotient(new Differentiation(null, normalized.getChild(0)), 
									  new Root(new Sum(
											  new Power(normalized.getChild(0), 2), 
											  new IntegerConstant(1)))).
						  withNegation(normalized.isNegative() ^ operands[0].isNegative());	
				break;
			case ARCCOSH:
				equation = new Equation(new Differentiation(new Variable("u"), new ArcCosh(new Variable("x"))), 
										new Quotient(
											new IntegerConstant(1), 
											new Root(new Sum(new Power(new Variable("x"), 2),new IntegerConstant(-1)))), 
										Relation.EQ);
				
				// f'/sqrt(f² + (-1)), the arcosh counterpart of the arsinh tree above.
				result = new Quotient(new Differentiation(null, normalized.getChild(0)), 
									  new Root(new Sum(
											  new Power(normalized.getChild(0), 2), 
											  new IntegerConstant(-1)))).
						  withNegation(normalized.isNegative() ^ operands[0].isNegative());
				break;
			case ARCTANH: 
				equation = new Equation(new Differentiation(new Variable("u"), new ArcTanh(new Variable("x"))), 
						new Quotient(
							new IntegerConstant(1), 
 							new Sum(
								new Power(new Variable("x"), 2).withNegation(true), 
								new IntegerConstant(1))), 
						Relation.EQ);
				// falls through: the result is computed the same way as for ARCCOTH
			case ARCCOTH:
				// After falling through from ARCTANH the equation is already set, so this check
				// keeps the arctanh formula; only a direct ARCCOTH match builds the arccoth one.
				if (equation == null)
					equation = new Equation(new Differentiation(new Variable("u"), new ArcCoth(new Variable("x"))), 
							new Quotient(
								new IntegerConstant(1), 
								new Sum(
									new Power(new Variable("x"), 2).withNegation(true), 
									new IntegerConstant(1))), 
							Relation.EQ);
				
				// Both inverse functions share the result f'/(1 - f²), built as a sum of -f² and
				// 1.
				result = new Quotient(new Differentiation(null, normalized.getChild(0)), 
									  new Sum(
										new Power(normalized.getChild(0), 2).withNegation(true), 
										new IntegerConstant(1))).
						withNegation(normalized.isNegative() ^ operands[0].isNegative());
				
				break;

			case ARCSECH:
				// This equation is built from the actual argument rather than the placeholder x.
				equation = new Equation(new Differentiation(new Variable("u"), new ArcSech(new Variable("x"))), 
										new Quotient(
											new IntegerConstant(1), 
 											new Product(
 	 		 					                normalized.getChild(0), 
				 								new Root(new Sum(
				 									new Power(normalized.getChild(0), 2).withNegation(true), 
				 									new IntegerConstant(1))))).
				 						withNegation(true), 
										Relation.EQ);
				// Inverted because d/dx arsech f = -f'/(f·sqrt(1 - f²)).
				result = new Quotient(new Differentiation(null, normalized.getChild(0)), 
									  new Product(normalized.getChild(0),
													new Root(new Sum(new Power(normalized.getChild(0), 2).withNegation(true), 
															new IntegerConstant(1)))))
				 						.withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
			case ARCCSCH:
				equation = new Equation(new Differentiation(new Variable("u"), new ArcSech(new Variable("x"))), 
						new Quotient(
							new IntegerConstant(1), 
								new Product(
				                  new AbsoluteValue(new Variable("x")),
								  new Root(new Sum(
									new Power(new Variable("x"), 2),
									new IntegerConstant(1))))).
										withNegation(true), 
						Relation.EQ);
				// Inverted because d/dx arcsch f = -f'/(|f|·sqrt(f² + 1)); the absolute value
				// wraps the argument.
				result = new Quotient(new Differentiation(null, normalized.getChild(0)), 
						    new Product(
						    		new AbsoluteValue(normalized.getChild(0)),
									new Root(new Sum(new Power(normalized.getChild(0), 2),
											new IntegerConstant(1)))))
										.withNegation(!(normalized.isNegative() ^ operands[0].isNegative()));
				break;
		}
		// Null when the normalized type matched no case.
		return result;
	}	
	

	@Override
	public Step apply(StepContext context) {
		// Any expression other than a Differentiation gives null without calling create.
		Step result = null;
		Expression source = context.getExpression();
		if (source.getType() == ExpressionType.DIFFERENTATION)
			result = create((Differentiation) source, context.getEvaluator());
		return result;
	}
	

	@Override
	public StatementText describe() {
		// The translated "ChainRule" heading comes first, then the description text, which may be
		// empty.
		StatementText result = new StatementText();
		result.appendTranslated("ChainRule", false, true);
		result.appendText(description);
		// No formula is appended when computeResult has not run or the matched case set no
		// equation, as for logarithms and plain power-rule powers.
		if (equation != null)
			result.appendExpression(equation);
		return result;
	}
}
