package algebra.solver;

import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Product;
import app.model.Step;
import app.model.StepException;
import app.rules.algebra.ProductSimplifier;
import app.solve.Evaluator;

public class ExpressionOps{

	// Builds the product of copies of both expressions and applies one simplification step if available.
	public static Expression simplifiedProduct(Expression expr1, Expression expr2){
		// Copies are used so the new product does not share operands with the inputs. Factors of
		// a product operand join the new product (5x times 5x is 5⋅x⋅5⋅x, which gives 25x^2).
		Expression product = new Product(expr1.copy(), expr2.copy()).normalized();
		if (product.getType() != ExpressionType.PRODUCT)
			return product;
		Step simp = ProductSimplifier.simplifyProduct((Product)product, new Evaluator());
		if(simp != null){
			try {
				// If the step throws, the product is returned unsimplified.
				product = simp.advance();
			} catch (StepException e) {
			}
		}
		return product;
	}
	
	// Multiplies a product with a sum, first trying to turn the sum into a product.
	public static Expression combineTerms(Expression expr1, Expression expr2){
		Expression prod = null;
		if(expr1.getType() == ExpressionType.PRODUCT && expr2.unwrap().getType() == ExpressionType.SUM){
			Evaluator eval = new Evaluator();
			eval.setMode(2);
			Expression expSum = eval.simplify(expr2.unwrap().copy(), 0);
			if(expSum.getType() == ExpressionType.PRODUCT){
				// expSum is a product here, so the recursive call matches neither branch and goes
				// straight to the final multiplication.
				return combineTerms(expr1, expSum);
			}
		}
		else if(expr1.unwrap().getType() == ExpressionType.SUM && expr2.getType() == ExpressionType.PRODUCT){
			Evaluator eval = new Evaluator();
			eval.setMode(2);
			Expression expSum = eval.simplify(expr1.unwrap().copy(), -1);
			if(expSum.getType() == ExpressionType.PRODUCT){
				// The product argument moves to the first position.
				return combineTerms(expr2, expSum);
			}
		}
		prod = simplifiedProduct(expr1, expr2);
		if(Simplifier.isRedundant(expr1, expr2)){
			// When the pair is redundant, their merged form is divided out of the product.
			prod = ExpressionDivision.divideExpressions(prod, Simplifier.mergePair(expr1, expr2));
		}
		return prod;
	}
}
