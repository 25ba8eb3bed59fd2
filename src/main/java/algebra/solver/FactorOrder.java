/*
 * Compares one factor of a product against a second expression held in the shared comparator
 * context, and returns an Integer whose sign gives their relative order. Each visit switches on
 * the type of context.expr, so the visited expression is the left side and context.expr is the
 * right side. Products, parentheses, quotients and sums recurse through compareTerms, which sets
 * context.expr to each operand of the right side before visiting the matching operand of the left
 * side. compareTerms and visit(Root) overwrite context.expr, so a caller must set it before every
 * call. Equations, conjunctions, disjunctions, ranges and solution sets throw instead of
 * comparing.
 */
package algebra.solver;

import math.expr.AbsoluteValue;
import math.expr.Conjunction;
import math.expr.Disjunction;
import math.expr.Constant;
import math.expr.IntegerConstant;
import math.expr.Pi;
import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.EulerConstant;
import math.expr.Equation;
import math.expr.LimitExpression;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.ExpressionVisitor;
import math.expr.Infinity;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.Negation;
import math.expr.Parentheses;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Root;
import math.expr.SolutionSet;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.TrigFunction;

/**
 * Orders the factors of a product: each visit compares the visited expression
 * with context.expr and returns a negative, zero or positive Integer.
 */
class FactorOrder implements ExpressionVisitor {
	
	/**
	 * Holds the right-hand expression of the current comparison; the visits read it, and
	 * compareTerms and visit(Root) overwrite it.
	 */
	final ExpressionComparator context;

	FactorOrder(ExpressionComparator ctx){
		context = ctx;	
	}
	
	// Compares by operand count first, then operand by operand.
	private int compareTerms(Expression expr1, Expression expr2){
		int comp = 0;
		int n1 = expr1.operandCount();
		// Operand count decides first: a two-factor product against a three-factor product gives 2
		// - 3 = -1 without looking at any operand.
		comp = n1 - expr2.operandCount();
		if(comp == 0){
			for(int i=0; i < n1; i++){
				// The right-hand operand replaces context.expr, so after the loop context.expr
				// points at an operand of expr2, not at expr2 itself.
				context.expr = expr2.getOperand(i);
				comp = (Integer)expr1.getOperand(i).accept(this);
				if(comp != 0) break;
			}
		}
		return comp;
	}

	@Override
	public Object visit(Variable v) {
		Integer comp = 0;
		// Two CONSTANT-typed variables tie, and a Symbol returns -1 against a plain variable
		// before any names are compared.
		if(v.getType() == ExpressionType.CONSTANT && context.expr.getType() == ExpressionType.CONSTANT) comp = 0;
		else if(v instanceof Symbol && context.expr.getType() == ExpressionType.VARIABLE) comp = -1;
		else switch(context.expr.getType()){
		case CONSTANT:
		case DEGREE:
		case E:
		case PI:
		case DECIMAL:
		case INFINITY:
		case INTEGER:
			comp = 1;
			break;
		case VARIABLE:
			// Plain variables fall back to String.compareTo on their names, which returns a
			// character difference rather than only -1 or 1; for example "a" against "c" gives -2.
			comp = v.getName().compareTo(((Variable) context.expr).getName());
			break;
		case LOGARITHM:
			// A logarithm that contains a variable returns -1, and a logarithm of constants only
			// returns 1.
			comp = context.expr.containsType(ExpressionType.VARIABLE)? -1 : 1;
			break;
		default: 
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(Constant c) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case E:
		case PI:
		case INFINITY:
		case INTEGER:
			comp = 1;
			break;
		case DECIMAL:
			// A constant and a decimal tie at 0, so neither is moved relative to the other.
			comp = 0;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(Decimal d) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case E:
		case PI:
		case INFINITY:
		case INTEGER:
			comp = 0;
			break;
		case DEGREE:
			comp = 0;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(IntegerConstant c) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case INTEGER:
			comp = 0;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(Pi c) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case DECIMAL:
		case INFINITY:
		case INTEGER:
			comp = 1;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(Power p) {
		Integer comp = 0;
		if(context.expr instanceof TrigFunction) comp = -1;
		else switch(context.expr.getType()){
		case CONSTANT:
		case DEGREE:
		case DECIMAL:
		case E:
		case INFINITY:
		case INTEGER:
		case PI:
		case VARIABLE:
			comp = 1;
			break;
		case LOGARITHM:
			comp = context.expr.containsType(ExpressionType.VARIABLE)? -1 : 1;
			break;
		case PARENTHESES:
		case PRODUCT:
		case ABSOLUTEVALUE:
			comp = -1;
			break;
		default:
			// Against any type not listed, powers compare by degree: equal degrees give 0, and the
			// higher degree returns -1, so degree 3 against degree 2 gives -1.
			comp = p.getDegree() == context.expr.getDegree()? 0 : (p.getDegree() >= context.expr.getDegree()? -1 : 1);
		}
		return comp;
	}

	@Override
	public Object visit(Logarithm l) {
		Integer comp = 0;
		if(context.expr instanceof TrigFunction) comp = 1;
		else switch(context.expr.getType()){
		case SUM:
			comp = -1;
			break;
		case CONSTANT:
		case DEGREE:
		case DECIMAL:
		case E:
		case INFINITY:
		case INTEGER:
		case PI:
			comp = 1;
			break;
		default:
			// Between two logarithms, the one with the greater or equal degree returns -1, so two
			// logarithms of equal degree return -1 whichever is visited.
			if(context.expr.getType() == ExpressionType.LOGARITHM) comp = l.getDegree() >= context.expr.getDegree()? -1 : 1;
			else comp = !l.containsType(ExpressionType.VARIABLE) && context.expr.containsType(ExpressionType.VARIABLE)? -1 : 1;
		}
		return comp;
	}

	@Override
	public Object visit(Infinity i) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case E:
		case PI:
		case INTEGER:
			comp = 1;
			break;
		case DEGREE:
			comp = 0;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(Differentiation d) {
		// Derivatives, integrals and limits return 1 whatever context.expr holds.
		return 1;
	}

	@Override
	public Object visit(Integral i) {
		return 1;
	}

	@Override
	public Object visit(Parentheses p) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case PARENTHESES:
			comp = compareTerms(p, context.expr);
			break;
		case SUM:
		case PRODUCT:
		case ABSOLUTEVALUE:
			comp = -1;
			break;
		case ROOT:
			comp = -1;
			break;
		default:
			comp = 1;
		}
		return comp;
	}

	@Override
	public Object visit(Product p) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case PRODUCT:
			comp = compareTerms(p, context.expr);
			break;
		case SUM:
			comp = -1;
			break;
		default: 
			comp = 1;
		}
		return comp;
	}

	@Override
	public Object visit(Quotient q) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case QUOTIENT:
			comp = compareTerms(q, context.expr);
			break;
		case ROOT:
		case ABSOLUTEVALUE:
		case PARENTHESES:
		case DIFFERENTATION:
		case INTEGRAL:
		case LIMITEXPRESSION:
		case SUM:
			comp = -1;
			break;
		default:
			comp = 1;
		}
		return comp;
	}

	@Override
	public Object visit(Sum s) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case SUM:
			int n1 = compareTerms(s, context.expr);
			int n2 = compareTerms(context.expr, s);
			// Sums are compared in both directions. If each side reports exactly -1 against the
			// other, the result is a tie (0); otherwise the forward result n1 stands.
			comp = n1 == -1 && n2 == -1? 0 : n1;
			break;
		default:
			comp = 1;
		}
		return comp;
	}

	@Override
	public Object visit(Root r) {
		Integer comp = 0;
		// context.expr is unwrapped in place, so the unwrapped form stays in the context after
		// this visit returns.
		context.expr = context.expr.unwrap();
		switch(context.expr.getType()){
		case INFINITY:
		case PRODUCT:
			comp = -1;
			break;
		case LOGARITHM:
			comp = -1;
			break;
		case ROOT:
		case ABSOLUTEVALUE:
			comp = 0;
			break;
		case PLUSMINUS:
		case SUM:
			comp = 1;
			break;
		default:
			// As with logarithms, equal degrees return -1 here rather than 0.
			comp = r.getDegree() >= context.expr.getDegree()? -1: 1;
		}
		return comp;
	}

	@Override
	public Object visit(Negation n) {
		Integer comp = 0;
		if(context.expr instanceof TrigFunction) comp = -1;
		else switch(context.expr.getType()){
		case ROOT:
			comp = -1;
			break;
		default:
			comp = 1;
		}
		return comp;
	}

	@Override
	public Object visit(AbsoluteValue av) {
		Integer comp = 0;
		if(context.expr instanceof TrigFunction) comp = -1;
		else switch(context.expr.getType()){
		case ROOT:
		case ABSOLUTEVALUE:
			comp = 0;
			break;
		default:
			comp  = 1;
	
		}
		return comp;
	}

	@Override
	public Object visit(Equation e) {
		// Equations and logical expressions cannot be factors, so these visits throw an unchecked
		// exception instead of returning an order.
		throw new RuntimeException("Attempt to make equation a factor in a product");
	}

	@Override
	public Object visit(LimitExpression e) {
		return 1;
	}

	@Override
	public Object visit(Conjunction c) {
		throw new RuntimeException("Attempt to make conjunction a factor in a product");
	}

	@Override
	public Object visit(Disjunction disjunction) {
		throw new RuntimeException("Attempt to make disjunction a factor in a product");
	}

	@Override
	public Object visit(Range d) {
		throw new RuntimeException("Attempt to make a range a factor in a product");
	}

	@Override
	public Object visit(EulerConstant e) {
		Integer comp = 0;
		switch(context.expr.getType()){
		case DECIMAL:
		case INTEGER:
			comp = 1;
			break;
		default:
			comp = -1;
		}
		return comp;
	}

	@Override
	public Object visit(SolutionSet s) {
		throw new RuntimeException("Attempt to make a Universal statement a factor in a product");
	}

	@Override
	public Object visit(TrigFunction t) {
		Integer comp = 0;
		if(context.expr.getType() == ExpressionType.ROOT ||
				context.expr.getType() == ExpressionType.SUM ||
				context.expr.getType() == ExpressionType.PARENTHESES) comp = -1;
		else if(context.expr instanceof TrigFunction){
			// Two trig functions of the same degree tie; the lower degree returns 1 and the higher
			// degree returns -1.
			comp = t.getDegree() == context.expr.getDegree()? 0: (t.getDegree() < context.expr.getDegree()? 1 : -1);
		}
		else switch(context.expr.getType()){
		case LOGARITHM:
			comp = -1;
			break;
		default: 
			// Any other right-hand type returns the positive value 10 rather than 1.
			comp = 10;
		}
		return comp;
	}
}
