/*
 * Differentiates a product or a quotient as one solver step. apply goes through createFromContext
 * to fromExpression, which checks the normalized operand to decide whether the rule applies and
 * wraps the Differentiation in a new step. computeResult normalizes the operand again and builds
 * the derivative. It also sets ruleName and ruleResult, the general formula that describe shows,
 * so describe gives its full text only after computeResult has run on the same instance.
 */
package mm.e.chainrule;

import java.util.ArrayList;

import app.solve.StepContext;
import math.base.Messages;
import math.base.StatementText;
import math.expr.IntegerConstant;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Sum;
import math.expr.Variable;
import app.model.BaseStep;
import app.model.Step;
import app.model.StepFactory;
import algebra.solver.ExpressionUtil;

/**
 * Applies the product or quotient rule to a Differentiation. The rule name and the formula that
 * describe shows are set only when computeResult runs.
 */
public class ProductQuotientRule extends BaseStep implements StepFactory {
	
	/**
	 * Translated rule name, null until computeResult picks the product or the quotient case.
	 */
	private String ruleName;
	/**
	 * The general formula in u and v that describe shows, not the derivative of the actual
	 * operand.
	 */
	private Expression ruleResult;
	
	/**
	 * An instance built here holds no operands; its createFromContext and apply return separate
	 * steps built by fromExpression.
	 */
	public ProductQuotientRule() {
		
	}
	
	/**
	 * Only the Differentiation is kept, as the single operand; computeResult works out the
	 * variable and the normalized operand from it again.
	 */
	private ProductQuotientRule(Differentiation diff, Expression var, Expression operand) {
		super(new Expression[1]);
		this.operands[0]=diff;
	}
	/**
	 * Normalizes a copy of the operand. Returns null unless it is a quotient, or a product with
	 * more than one factor and more than one variable as counted by countVariables.
	 */
	public static ProductQuotientRule fromExpression(Differentiation expression) {
		
		// Stays null for every operand type except product and quotient.
		ProductQuotientRule simplifyDerivative=null;
		Expression dV = expression.getVariable();
		Expression c = expression.getOperand(0).copy();
		 c=c.normalize();
		 
		 // Create potential result
		switch(c.getType()) {
			case PRODUCT:
				Product c_1=(Product) c;
				// A product of one factor, or with at most one variable as countVariables counts
				// them, is left to other rules.
				if (c_1.operandCount()>1 && ExpressionUtil.countVariables((Product) c)>1 ) {
					simplifyDerivative=new ProductQuotientRule(expression,dV,c);
				} else {
					return null;
				}
				break;
			case QUOTIENT:
				// Any quotient qualifies, whatever variables it holds.
				simplifyDerivative=new ProductQuotientRule(expression,dV,c);
				break;
		default:
			return null;		
			
		}
		// Return
		return simplifyDerivative;
	}
	
	@Override
	public Expression computeResult() {
		// The variable and operand are read back from the stored Differentiation, so the
		// normalization done in fromExpression is repeated here.
		Expression dV = ((Differentiation)operands[0]).getVariable();
		Expression c = operands[0].getOperand(0).copy();
		 c=c.normalize();
		 Expression solution = null;
		 
		 // Create output
		 
		switch(c.getType()) {
		case PRODUCT:
			 ruleName = Messages.translate("use_drv_rule_prod", false, true);
			 // The displayed formula d(u·v) = du·v + u·dv is fixed; the actual derivative is built
			 // below from the operand's factors.
			 ruleResult =new Equation(
						new Differentiation(dV, new Product(
								new Variable("u"),
								new Variable("v")
							)),
						new Sum(
							new Product(
								new Differentiation(dV,new Variable("u")),
								new Variable("v")
							), 
							new Product(
								new Variable("u"),
								new Differentiation(dV,new Variable("v"))
						)), Relation.EQ
					); 
				// compute result
			Product c_1=(Product) c;
			ExpressionUtil.countVariables(c_1);
			ArrayList<Expression> alteredFactors=new ArrayList<Expression>();
			ArrayList<Expression> fixedFactors =new ArrayList<Expression>();
			ArrayList<Expression> varfactors =new ArrayList<Expression>();
			// Variable factors are differentiated in turn and all other factors are kept as one
			// outer multiplier. For example, x*y*3 becomes 3*(dx*y + x*dy).
			for (int i=0;i<c.operandCount();i++) {
				// A factor counts as variable when a variable occurs anywhere inside it, so sin(x)
				// or (x+1) is differentiated while 3 stays in the outer multiplier.
				if (c_1.getOperand(i).containsType(ExpressionType.VARIABLE)) {
					varfactors.add(c_1.getOperand(i).withFlag(c_1.getOperand(i).getFlag()));
				} else {
					fixedFactors.add(c_1.getOperand(i).withFlag(c_1.getOperand(i).getFlag()));
				}
			}
			
			// One product per variable factor, with that factor differentiated
			for (int i=0;i<varfactors.size();i++) {
				// Each new product starts from a clone, so varfactors keeps its original factors
				// for later iterations. Only slot i is replaced.
				ArrayList<Expression> newprod= (ArrayList<Expression>) varfactors.clone();
				// Slot i of the copy holds the derivative of the i-th variable factor: for x*y*z
				// the three products are dx*y*z, x*dy*z and x*y*dz.
				newprod.set(i, new Differentiation(dV, varfactors.get(i)));
				alteredFactors.add(new Product(newprod.toArray(new Expression[newprod.size()])));
			}
			
			// The result flag is the XOR of the product's flag and the derivative's flag, so two
			// set flags cancel.
			if (fixedFactors.size()==0)
				return new Sum(alteredFactors.toArray(new Expression[alteredFactors.size()])).withFlag(c_1.getFlag()^operands[0].getFlag());
			else
				return (new Product(
							new Product(fixedFactors.toArray(new Expression[fixedFactors.size()])),
							new Sum(alteredFactors.toArray(new Expression[alteredFactors.size()]))
						)).withFlag(c_1.getFlag()^operands[0].getFlag());
		case QUOTIENT:
			 ruleName = Messages.translate("use_drv_rule_qut", false, true);
			 // Displayed formula d(u/v) = (v·du − dv·u)/v², with the flagged product shown as the
			 // subtracted term.
			 ruleResult =new Equation(
					new Differentiation(dV, new Quotient(
							new Variable("u"),
							new Variable("v")
						)),
					new Quotient(
						new Sum(
							new Product(
								new Variable("v"),
								new Differentiation(dV,new Variable("u"))
							), 
							new Product(
								new Differentiation(dV,new Variable("v")),
								new Variable("u")
							).withFlag(true)
						),
						new Power(
							new Variable("v"),
							new IntegerConstant(2)
						)
					), Relation.EQ
				); 
			// compute result
			Quotient c_1q=(Quotient) c;
			Expression numerator=c_1q.getNumerator();
			Expression denominator=c_1q.getDenominator();
			
			// Pos1 is the denominator times the derivative of the numerator, and Neg1 is the
			// derivative of the denominator times the numerator: x/(x+1) gives ((x+1)·dx −
			// d(x+1)·x)/(x+1)².
			Product Pos1=new Product(denominator.copy(),new Differentiation(dV, numerator.copy()));
			Expression Neg1=new Product(new Differentiation(dV, denominator.copy()),numerator);
			// The flag marks Neg1 as the subtracted term, like the flagged term in the displayed
			// formula.
			Sum numeratorTot=new Sum(Pos1, Neg1.withFlag(true));
			// The denominator squared, as a power with exponent 2.
			Quotient res=new Quotient(numeratorTot,new Power(denominator, new IntegerConstant(2)));
			// return solution
			return (res).withFlag((c).getFlag()^operands[0].getFlag());
	}
		
		// Reached only for types other than product or quotient, and then returns null.
		return solution;
	}


	/**
	 * Only an expression of type DIFFERENTATION is handed to fromExpression; every other type
	 * gives null.
	 */
	public ProductQuotientRule createFromContext(StepContext ctx) {
		Expression expr=ctx.getExpression();
		if (expr.getType()!=ExpressionType.DIFFERENTATION)
			return null;
		else {
			return ProductQuotientRule.fromExpression((Differentiation) expr);
		}
	}


	/**
	 * Returns null when the expression is not a Differentiation or fromExpression rejects it.
	 */
	@Override
	public Step apply(StepContext ctx) {
		
		return createFromContext(ctx);
	}


	/**
	 * ruleName stays null until computeResult has run, and the formula is appended only once it
	 * has been set.
	 */
	@Override
	public StatementText describe() {
		StatementText text=new StatementText();
		text.appendText(ruleName);
		if (ruleResult!=null)
			text.appendExpression(ruleResult);
		return text;
	}

}
