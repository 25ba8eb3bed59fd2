package algebra.solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.solve.EquationSolver;
import app.solve.Evaluator;
import math.expr.Equation;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.IntegerConstant;
import math.expr.Integral;
import math.expr.Logarithm;
import math.expr.NumericConstant;
import math.expr.Pi;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Variable;
import math.expr.trig.Cosine;
import math.expr.trig.Sine;
import math.expr.trig.TrigFunction;
import app.model.CompositeStep;
import app.model.SimplifyStep;
import app.model.Step;
import app.model.StepException;
import app.model.CompositeStep2;
import algebra.steps.Substitute;
import mm.ui.ExpressionScreen;

/**
 * Contains helper methods for expression transformation. 
 *
 */
public class ExpressionUtil {



    
    /**
     * Returns an expression representing the product of the
     * elements in the list.
     * @param l
     * @return
     */
    public static Expression toProduct(List l) {
        // An empty list yields the multiplicative identity 1, and a single element is returned as
        // is rather than wrapped in a one-factor Product.
        if( l.size() == 0 ) return new IntegerConstant(1);
        else if( l.size() == 1 ) return (Expression)l.get(0);
        else return new Product((Expression[])l.toArray(new Expression[0]));
        
    }
    
    /**
     * Returns an expression representing the quotient of the
     * elements in the lists.
     * @param l
     * @param l2
     * @return
     */
    public static Expression makeQuotient(ArrayList l, ArrayList l2) {
       if( l2.size() == 0 ) 
       {
          // With no denominator factors, a numerator that is just 1 or -1 gives null, so a bare
          // sign is never reported as a factor; splitFactors reads that null as "no split".
          if( toProduct(l).getType() == ExpressionType.INTEGER && ( toProduct(l).getIntValue() == 1 || toProduct(l).getIntValue() == -1))
             return null;
          else return toProduct(l);
       }
       else return new Quotient(toProduct(l), toProduct(l2));
        
    }
    
    /**
     * Removes the given term if the expression is a product. Double
     * check this first, because this method assumes that an
     * array with one less element will be returned.
     * @param ex
     * @param index
     * @return
     */
    public static Expression removeTerm(Expression[] ex, int index)
    {
        // Expects index within ex and at least two elements; with exactly two, the one left over
        // is returned unwrapped instead of as a Product.
        Expression[] ks = new Expression[ex.length-1];
        
        for( int i = 0; i < ex.length; i++ )
        {
            // Elements before index keep their position and later ones shift left by one, e.g. {a,
            // b, c} with index 1 gives {a, c}.
            if( i < index) ks[i] = ex[i];
            else if( i > index ) ks[i-1] = ex[i];
            // else skip
        }
        
        if( ks.length == 1 ) 
            return ks[0];
        else
            return new Product(ks);        
    }
    
    /**
     * Create a composite step with the given input and solution
     * @param input
     * @param rslt
     * @param msg
     */
    public static Step createFunction(Expression input, Step[] rslt, String msg) {
        // The result is a FunctionWrapper, a CompositeStep2 over input and rslt that can also be
        // scheduled.
        return new FunctionWrapper(input, rslt);
    }

    /**
     * Gathers solved values from a solver result: a disjunction is searched branch by branch, and
     * an equation whose left side is a variable contributes its right side. Every other node adds
     * nothing, so x = 2 or x = -3 gives [2, -3].
     */
    protected static void collectVariables(ArrayList<Expression> l, Expression e) {
    	
    	if( e.getType() == ExpressionType.DISJUNCTION ) {
    		for( int i = 0; i < e.getChildCount(); i++) {
    			collectVariables(l, e.getChild(i));
    		}
    	}
    	else if( e.getType() == ExpressionType.EQUATION ) {
    		// A double root (x = 0 or x = -0, as for 3x^2 = 0) is listed once.
    		if( ((Equation)e).getLeft().getType() == ExpressionType.VARIABLE ) {
    			Expression right = ((Equation)e).getRight();
    			for( Expression root : l )
    				if( ExpressionCompare.isEquivalent(root, right) || root.floatValue() == right.floatValue() ) return;
    			l.add(right);
    		}
    	}
    }

    /**
     * Returns true if the mode of the expression screen is enabled
     * and false if not.
     * @return
     */
    public static boolean isModeEnabled() {
        return ExpressionScreen.isModeEnabled();
    }

	/**
	 * Determines if performing a substitution operation is a good idea. If
	 * substituting will introduce a variable or lead to a NaN value, substituting is
	 * an invalid operation.
	 */
	public static boolean isValidSubstitution(Sum s, Evaluator evaluator, ExpressionType var) {
		// The sum is evaluated with argument 0 and rejected if the value still holds an expression
		// of type var or is numerically NaN.
		Expression value = evaluator.simplify(s, 0);
		return !(value.contains(var) || isNaNValue(value));
	}

	/**
	 * Returns true if the input expression contains a root of a sum or product.
	 * @param e
	 * @return
	 */
	public static boolean containsRootOfSum(Expression e) {
		// At the top level a sum or product anywhere inside the radicand counts, while the child
		// check below only looks at the radicand's own type; leaves have no children and end in
		// false.
		if( e.getType() == ExpressionType.ROOT && 
			( ((Root)e).getRadicand().contains(ExpressionType.SUM) || 
			   ((Root)e).getRadicand().contains(ExpressionType.PRODUCT) ) ) return true;
		else {
			for( int i = 0; i < e.getChildCount(); i++ ) {
				if( e.getChild(i).getType() == ExpressionType.ROOT &&
					( ((Root)e.getChild(i)).getRadicand().getType() == ExpressionType.SUM || ((Root)e.getChild(i)).getRadicand().getType() == ExpressionType.PRODUCT ) )
					return true;
					
				else if( containsRootOfSum(e.getChild(i)) ) return true;
			}
			
			return false;
		}
	}
	
	public static boolean isPowerOf(Expression exp, int pwr) {
		
		// Only a literal integer exponent matches, so x^n or x^(4/2) never counts as a power of 2.
		return exp.getType() == ExpressionType.RAISEDEXPRESSION &&
			   ((Power)exp).getExponent().getType() == ExpressionType.INTEGER &&
			   ((Power)exp).getExponent().getIntValue() == pwr;
		
	}
	
	/**
	 * Returns true if substituting as solution yields a positive solution the
	 * the equation.
	 * @param rslt
	 * @param eqn
	 * @return
	 */
	public static boolean isPositiveSolution(Expression rslt, Expression eqn) {
		// Now check if the solution is a positive solution
		boolean answer = true;
		try {
			// The candidate replaces the first variable found in eqn and must give a value
			// strictly above 0; if Substitute throws, answer stays true and the candidate is
			// accepted.
			answer = (new Substitute(eqn, eqn.find(ExpressionType.VARIABLE), rslt).getResult().getValue() > 0);
		}
		catch( StepException ste ) { }
		
		return answer;
	}

	public static boolean isTypeOrSquare(Expression expr, ExpressionType type) {
		// Matches the normalized term itself, or its square with the literal integer exponent 2,
		// e.g. x or x^2 for VARIABLE.
		return ExpressionCompare.normalizeTerm(expr).getType() == type ||
				( ExpressionCompare.normalizeTerm(expr).getType() == ExpressionType.RAISEDEXPRESSION && 
				((Power)ExpressionCompare.normalizeTerm(expr)).getBase().getType() == type &&
				((Power)ExpressionCompare.normalizeTerm(expr)).getExponent().getType() == ExpressionType.INTEGER &&
				((Power)ExpressionCompare.normalizeTerm(expr)).getExponent().getIntValue() == 2 );
	}
	
	/**
	 * Returns true if any of the steps or encompassed composite
	 * steps (CompositeStep2, SimplifyStep or CompositeStep) are instances of the
	 * given class.
	 * @param step
	 * @param cls
	 * @return
	 */
	public static boolean containsFunctionType(Step step, Class cls) {
		// Check for step class
		if( isInstanceOfClass(step, cls) ) return true;
		
		// Only CompositeStep2, SimplifyStep and CompositeStep are searched into; any other step that
		// did not match above ends the search with false.
		Step[] steps;
		if( step instanceof CompositeStep2 ) steps = ((CompositeStep2)step).getSubSteps();
		else if( step instanceof SimplifyStep ) steps = ((SimplifyStep)step).getTerm();
		else if( step instanceof CompositeStep ) steps = ((CompositeStep)step).getTerm();
		else return false;
		
		// A composite with a null sub-step list is treated as empty.
		if( steps != null ) {
			for( Step s: steps ) {
				// Empty slots (numeric children left to carry down) hold no step.
				if( s == null ) continue;
				if( isInstanceOfClass(s, cls) ) return true;
				else if( containsFunctionType(s, cls) ) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns a list of the roots that are in the given range (i.e., roots 
	 * that are greater than lo and less than hi).
	 * @param e
	 * @param hi
	 * @param lo
	 * @return
	 */
	public static Expression[] findRootsInRange(Expression e, float hi, float lo) {
		
		// hi comes before lo. A root is kept only if it lies strictly between the bounds and is
		// not nearly equal to either, so roots on a bound are dropped.
		Expression[] rslt = null;
		
		// Dividing by a variable-free denominator does not move the zeros, so the numerator alone
		// is searched.
		if( e.getType() == ExpressionType.QUOTIENT && !((Quotient)e).getDenominator().contains(ExpressionType.VARIABLE) ) {
			rslt = findRootsInRange(((Quotient)e).getNumerator(), hi, lo);
		}
		else if( !(e instanceof TrigFunction) ) {
			
			// A null from findRoots is passed on, but when roots exist and none falls in range an
			// empty array is returned, not null.
			rslt = findRoots(e);
			if( rslt == null ) return null;
			sortByValue(rslt);
			
			ArrayList<Expression> l = new ArrayList<Expression>();
			for( int i = 0; i < rslt.length; i++ ) {
				float number = rslt[i].getValue();
				// With lo = 0, hi = 3 and roots {-1, 0, 2}, only 2 is kept; 0 sits on the bound.
				if( number > lo && number < hi &&
					!ExpressionCompare.nearlyEqual(number, lo) && !ExpressionCompare.nearlyEqual(number, hi) )
					l.add(rslt[i]);
			}
		
			return (Expression[])l.toArray(new Expression[0]);
		}
		else {
			// Zeros here are whole multiples of pi, and a range of 2*pi or more leaves rslt null.
			// The quotient is rounded up: lo = 1, hi = 5 gives quotient 1 and a = pi, and since
			// 2pi > 5 the result is {pi}.
			if( e.getType() == ExpressionType.SINUS || e.getType() == ExpressionType.TANGENT ) {
				if( hi - lo < Math.PI * 2.0 ) {
					int quotient = (int)Math.ceil(lo / Math.PI);
					double a = (double)quotient * Math.PI;
					
					if( a + Math.PI < hi ) {
						rslt = new Expression[]{DecimalToFraction.toRationalExpression(a), 
								DecimalToFraction.toRationalExpression(a + Math.PI) };
					}
					else 
						rslt = new Expression[]{DecimalToFraction.toRationalExpression(a)};
				}
			}
			else if( e.getType() == ExpressionType.COSINUS || e.getType() == ExpressionType.COTANGENT ) {
				if( hi - lo < Math.PI * 2.0 ) {
					// Zeros are odd multiples of pi/2: lo = 2 gives quotient 1, so a = 3pi/2 ≈
					// 4.71; if hi > 4.71 + pi the result is {3pi/2, 5pi/2}.
					int quotient = (int)Math.ceil((lo - Math.PI / 2.0) / Math.PI);
					double a = (double) quotient * Math.PI + Math.PI / 2.0;
					
					if( a + Math.PI < hi ) {
						rslt = new Expression[]{DecimalToFraction.toRationalExpression(a), 
								DecimalToFraction.toRationalExpression(a + Math.PI) };
					}
					else 
						rslt = new Expression[]{DecimalToFraction.toRationalExpression(a)};
				}
			}
			else if(  e.getType() == ExpressionType.SECANT ) {
				// Secant is rewritten as 1/cos of the same argument and searched again through the
				// quotient path.
				return findRootsInRange(new Quotient(new IntegerConstant(1), new Cosine(e.getChild(0))), hi, lo);
			}
			else if(  e.getType() == ExpressionType.COSECANT ) {
				return findRootsInRange(new Quotient(new IntegerConstant(1), new Sine(e.getChild(0))), hi, lo);
			}
			
			// A null from the decimal-to-fraction conversion discards the whole result.
			if( rslt != null ) if( rslt[0] == null || (rslt.length == 2 && rslt[1] == null))
				rslt = null;
			
		}
		
		return rslt;
		
	}
		
	/**
	 * Removes expressions that are equal to each other.
	 * @param a
	 * @return
	 */
	public static Expression[] removeDuplicates(Expression[] a) {
		// Each element is compared only with the last kept one, so only neighbouring duplicates
		// go; {1, 2, 1} stays unchanged. Sort first to remove all of them. A null or one-element
		// array comes back as the same array.
		if( a == null || a.length <= 1 ) return a;
		
		ArrayList<Expression> l = new ArrayList<Expression>();
		l.add(a[0]);
		
		for( int i = 1; i < a.length; i++ ) {
			if( !ExpressionCompare.isEquivalent(l.get(l.size()-1), a[i]) )
				l.add(a[i]);
		}
		
		return (Expression[])l.toArray(new Expression[0]);
	}
	
	/**
	 * Sorts the expressions in an array based on their
	 * decimal value.
	 * @param l
	 * @return
	 */
	protected static void sortByValue(Expression[] l) {
		// Ascending by float value; a null array is left alone.
		if( l != null )
			Arrays.sort(l, new ValueComparator());
	}
	
	/**
	 * Returns true if the current mode is integral mode and
	 * false if not.
	 * @return
	 */
	public static boolean isIntegralMode() {
		// Reads the screen's static current expression; true only for a definite integral.
		return ExpressionScreen.currentExpression.getType() == ExpressionType.INTEGRAL &&
		  ((Integral)ExpressionScreen.currentExpression.copy()).isDefinite();
	}
	
	/**
	 * Returns true if the expression represents a radical of
	 * the given expression type of vice versa and false if not.
	 * @param e
	 * @param type
	 * @return
	 */
	public static boolean isRootOrRaisedQuotientOf(Expression e, ExpressionType type) {
		// Matches a root whose radicand has exactly the given type, or a power with a quotient
		// exponent over such a base, e.g. x^(1/2) for VARIABLE.
		if( e.getType() == ExpressionType.ROOT ) {
			if( ((Root)e).getRadicand().getType() == type )
				return true;
		}
		else if( e.getType() == ExpressionType.RAISEDEXPRESSION )
			if( ((Power)e).getExponent().getType() == ExpressionType.QUOTIENT ) {
				if( ((Power)e).getBase().getType() == type )
					return true;
			}
		
		return false;
	}
	
	/**
	 * Returns true if the given step instance of the given class
	 * and false if not.
	 * @param step
	 * @param cls
	 * @return
	 */
	private static boolean isInstanceOfClass(Step step, Class cls) {
		
		// Classes are compared by their toString text, so only the exact class or an interface it
		// declares directly matches; superclasses and interfaces inherited from them do not.
		if( !step.getClass().toString().equals(cls.toString()) ) {
			// Check instanced interfaces
			for( Class i: step.getClass().getInterfaces() )
				if( i.toString().equals(cls.toString()) ) return true;
		}
		else return true;
		
		return false;
	}
	
	/**
	 * Returns an array with two expressions containing
	 * no variable factors and variable factors respectively.
	 * @param e
	 * @return
	 */
    public static Expression[] splitFactors(Expression e) {
        
        // The first entry holds the variable-free factors and the second the variable ones. 3*x*y
        // gives [3, x*y] and 6x/(2y) gives [6/2, x/y]. Any split with an empty side, such as x/y
        // whose constant part is 1, gives null, as does any expression that is neither a product
        // nor a quotient.
        Expression ex = e.unwrap();
        Expression[] rslt = new Expression[2];
        ArrayList<Expression> nvList = new ArrayList<Expression>();
        ArrayList<Expression> vList = new ArrayList<Expression>();
        
        if( ex.getType() == ExpressionType.PRODUCT ) {
            for( int i = 0; i < ex.getChildCount(); i++ )
                if( ex.getChild(i).contains(ExpressionType.VARIABLE) )
                    vList.add(ex.getChild(i));
                else nvList.add(ex.getChild(i));
            
            // Both sides must be non-empty; a product of only constants or only variable factors
            // cannot be split.
            if( nvList.size() == 0 || vList.size() == 0 ) return null;
            
            rslt[0] = toProduct(nvList);
            rslt[1] = toProduct(vList);
        }
        else if( ex.getType() == ExpressionType.QUOTIENT ) {
            ArrayList<Expression> nonVarNumer = new ArrayList<Expression>();
            ArrayList<Expression> varNumer = new ArrayList<Expression>();
            ArrayList<Expression> nonVarDenom = new ArrayList<Expression>();
            ArrayList<Expression> varDenom = new ArrayList<Expression>();
            
            if( ex.getChild(0).getType() != ExpressionType.PRODUCT ) {
                if( ex.getChild(0).contains(ExpressionType.VARIABLE) )
                    varNumer.add(ex.getChild(0));
                else nonVarNumer.add(ex.getChild(0));
            }
            else {
                for( int i = 0; i < ex.getChild(0).getChildCount(); i++ )
                    if( ex.getChild(0).getChild(i).contains(ExpressionType.VARIABLE) )
                        varNumer.add(ex.getChild(0).getChild(i));
                    else nonVarNumer.add(ex.getChild(0).getChild(i));
            }     
            
            if( ex.getChild(1).getType() != ExpressionType.PRODUCT ) {
                if( ex.getChild(1).contains(ExpressionType.VARIABLE) )
                    varDenom.add(ex.getChild(1));
                else nonVarDenom.add(ex.getChild(1));
            }
            else {
                for( int i = 0; i < ex.getChild(1).getChildCount(); i++ )
                    if( ex.getChild(1).getChild(i).contains(ExpressionType.VARIABLE) )
                        varDenom.add(ex.getChild(1).getChild(i));
                    else nonVarDenom.add(ex.getChild(1).getChild(i));
            }
            rslt[0] = makeQuotient(nonVarNumer, nonVarDenom);
            rslt[1] = makeQuotient(varNumer, varDenom);
        }
        
        if( rslt != null ) if( rslt[0] == null || rslt[1] == null )
            rslt = null;
        else {
            // Ensure the resulting expressions have signs consistent
            // with the original expression.
            rslt[0] = rslt[0].copy().setNegative(rslt[0].isNegative() ^ ex.isNegative());
            if( ex.getType() == ExpressionType.QUOTIENT )
                if( ex.getChild(0).getType() == ExpressionType.PRODUCT )
                	rslt[0].applySign(ex.getChild(0).isNegative());
            if( ex.getType() == ExpressionType.QUOTIENT )
                if( ex.getChild(1).getType() == ExpressionType.PRODUCT )
                	rslt[0].applySign(ex.getChild(1).isNegative());
        }
            
		return rslt;
    }
    
    /**
     * Find all the roots or critical points of the given expression
     * in the given range.
     * @param e
     * @param hi
     * @param lo
     * @return
     */
    public static Expression[] findAllRoots(Expression e, float hi, float lo) {
        
        // Critical points and term roots are merged, then sorted and deduplicated; null only when
        // both searches find nothing. This recurses through findCriticalPoints and
        // findRootsOfTerms on ever smaller child expressions.
        Expression[] cp = findCriticalPoints(e, hi, lo);
        Expression[] x = findRootsOfTerms(e, hi, lo);
        
        Expression[] rslt;
        
        if( cp != null && x == null ) rslt = cp;
        else if( cp == null && x != null) rslt = x;
        else if( cp != null || x != null ) {
            rslt = new Expression[cp.length + x.length];
            
            for( int i = 0; i < cp.length; i++ )
                rslt[i] = cp[i];
            
            for( int i = 0; i < x.length; i++ )
                rslt[cp.length+i] = x[i];
        }
        else return null;
        
        // The sort is needed before removeDuplicates, which only drops neighbouring equal entries.
        sortByValue(rslt);
        return removeDuplicates(rslt);
        
    }
    
    /**
     * Returns the number of variables in an expression. Assumes
     * that a variable is uninstantiated and there are no duplicates.
     * @param e
     * @return
     */
    public static int countVariables(Expression e) {
        // Counts direct children that contain a variable, not distinct variables: x*y*3 gives 2, x
        // + x gives 2, and x^2 gives 1.
        int c = 0;
        
        if( e.getType() == ExpressionType.VARIABLE ) return 1;
        else {
            for( int i = 0; i < e.getChildCount(); i++ )
                if( e.getChild(i).contains(ExpressionType.VARIABLE) ) c++;
        }
        
        return c;
    }
    
    /**
     * Find the critical points of an expression in the range
     * given by hi and lo. Returns null if no critical points
     * are found.
     * @param e
     * @return
     */
    public static Expression[] findCriticalPoints(Expression e, float hi, float lo) {
        if( e.getType() == ExpressionType.VARIABLE ) return null;
        // For a power without an even-denominator fractional exponent, the exponent's roots are
        // used only when the base has none; otherwise nothing is returned.
        if( e.getType() == ExpressionType.RAISEDEXPRESSION &&
        		( ((Power)e).getExponent().getType() != ExpressionType.QUOTIENT ||
        				  !(((Power)e).getExponent().getChild(1).getType() == ExpressionType.INTEGER &&
        						  ((Power)e).getExponent().getChild(1).getIntValue() % 2 == 0))) {
        	
        	if( findAllRoots(e.getChild(0), hi, lo) == null ) return findAllRoots(e.getChild(1), hi, lo);
        	
        	// Otherwise give up
        	else return null;
        }
        
        // A fractional exponent with an even denominator is an even root, so the base's roots mark
        // where it starts to be defined.
        if( e.getType() == ExpressionType.RAISEDEXPRESSION &&
        		((Power)e).getExponent().getType() == ExpressionType.QUOTIENT &&
		    	((Power)e).getExponent().getChild(1).getType() == ExpressionType.INTEGER &&
		    	((Power)e).getExponent().getChild(1).getIntValue() % 2 == 0 ) 
        	return findRoots(e.getChild(0));
        
        if( e.getType() == ExpressionType.PRODUCT ) {
            ArrayList<Expression> rslt = new ArrayList<Expression>();
            
            for( int i = 0; i < e.getChildCount(); i++ ) {
                Expression[] x =  findAllRoots(e.getChild(i).unwrap(), hi, lo);
                if( x != null )
                    for( int j = 0; j < x.length; j++ ) {
                        rslt.add(x[j]);
                    }
            }
            if( rslt.size() == 0 ) return null;
            else return rslt.toArray(new Expression[0]);
        }
        
        // The zeros of the denominator are where the quotient is undefined. Numeric zeros that
        // exactly equal a bound are dropped.
        if( e.getType() == ExpressionType.QUOTIENT ) {
            
            Expression[] r = findRoots(e.getChild(1));
            if( r != null ) {
                ArrayList<Expression> l = new ArrayList<Expression>();
                for( Expression x : r )
                    if( !(x.isNumeric() && (x.getValue() == hi || x.getValue() == lo)) ) l.add(x);
                r = l.size() == 0 ? null : l.toArray(new Expression[0]);
            }
            	
            return r;
            
        }
        
        // Cotangent, secant and cosecant contribute the roots of their argument within the range.
        if( e.getType() == ExpressionType.COTANGENT || e.getType() == ExpressionType.SECANT ||
        	e.getType() == ExpressionType.COSECANT ) {
        	return findRootsInRange(e.getChild(0), hi, lo);
        }
        
        // Tangent is undefined where its argument equals pi/2, so argument - pi/2 is solved.
        if( e.getType() == ExpressionType.TANGENT )
        	return findRoots(new Sum(e.getChild(0), new Quotient(new Pi(), new IntegerConstant(2)).setNegative(true)));
        
        if( e.getType() == ExpressionType.ROOT ) {
        	// Only an even integer index restricts the domain; an odd or non-integer index gives
        	// null.
        	if( ((Root)e).getIndex().getType() == ExpressionType.INTEGER &&
	            ((Root)e).getIndex().getIntValue() % 2 == 0) {
	        
	            Expression[] rslt =  findRoots(((Root)e).getRadicand());
	            if( rslt == null ) return null;
	            // Filter out points that lie on the bounds
	            else {
	            	
	            	ArrayList<Expression> l = new ArrayList<Expression>();
	            	for( int i = 0; i < rslt.length; i++ ) {
		            	if( !ExpressionCompare.nearlyEqual(hi, rslt[i].getValue()) &&
		            		 !ExpressionCompare.nearlyEqual(lo, rslt[i].getValue()) )
		            		l.add(rslt[i]);
		            }
	            	
	            	if( l.size() == 0 ) return null;
	            	else return (Expression[])l.toArray(new Expression[0]);
	            }
        	}
        	else return null;
        }
        
        if( e.getType() == ExpressionType.LOGARITHM )
            return findRoots(((Logarithm)e).getArgument());

        if( e.getType() == ExpressionType.PARENTHESES || e.getType() == ExpressionType.ABSOLUTEVALUE ||
        	e.getType() == ExpressionType.ABSOLUTEVALUE )
            return findAllRoots(e.getChild(0), hi, lo);
        
        return null;
    }
    
    /**
     * Returns the degree of the given expression. If the degree
     * cannot be determined, -1 is returned.
     * @param ex
     * @return
     */
    public static int getDegree(Expression ex) {
        
        // A product adds its factor degrees, so 3*x*x^2 gives 0 + 1 + 2 = 3, and any undetermined
        // factor makes the whole undetermined.
        int max = 0, rslt = -1;
        
        if( ex.getType() == ExpressionType.PRODUCT ) {
            Expression[] factors = ((Product)ex).getFactors();
            
            for( int i = 0; i < factors.length; i++ ) {
                rslt = getDegree(factors[i].unwrap());
                
                if( rslt == -1 ) return -1;
                max += rslt;
            }
            return max;
        }
        
        // A variable-free expression keeps degree 0. Any other variable-bearing form starts at -1
        // and is only rescued if it is a sum below.
        if( ex.contains(ExpressionType.VARIABLE) ) {
            
            if( ex.getType() == ExpressionType.VARIABLE ) return 1;
            else if( ex.getType() == ExpressionType.RAISEDEXPRESSION &&
                     ((Power)ex).getBase().unwrap().getType() == ExpressionType.VARIABLE) {
                
                // Only a nonzero literal integer exponent gives a degree; x^0 or x^n give -1.
                if( ((Power)ex).getExponent().getType() == ExpressionType.INTEGER) {
                    int exponent = ((Power)ex).getExponent().getIntValue();
                    if( exponent != 0 ) return exponent;
                }
                return -1;
            }
            else if( ex.getType() == ExpressionType.EQUATION ) {
                // Get degree of each side
                int lhs = getDegree(((Equation)ex).getLeft());
                int rhs = getDegree(((Equation)ex).getRight());
                
                if( lhs == -1 || rhs == -1 ) return -1;
                else return (lhs > rhs) ? lhs : rhs;
            }
            else max = -1;
        }   
        
        // A sum takes its largest term degree, so x^2 + 3x + 1 gives 2.
        if( ex.getType() == ExpressionType.SUM ) {
            for( int i = 0; i < ex.getChildCount(); i++ ) {
            	// Stop if this is not a one-variable polynomial
                if( (rslt = getDegree(ex.getChild(i))) < 0  ) return -1;
                if( rslt > max ) max = rslt;
            }
        }
        
        return max;
    }
	
    /**
     * Returns the roots of each term of the expression in the given range,
     * or null if none are found.
     * @param e
     * @param hi
     * @param lo
     * @return
     */
    private static Expression[] findRootsOfTerms(Expression e, float hi, float lo) {
        // Only direct children are searched, and leaves with no children give null.
        ArrayList<Expression> rslt = new ArrayList<Expression>();
        Expression[] x;
        
        for( int i = 0; i < e.getChildCount(); i++ ) {
            x = findAllRoots(e.getChild(i), hi, lo);
            
            if( x != null )
                for( int j = 0; j < x.length; j++ ) {
                    rslt.add(x[j]);
                }
        }
        
        return rslt.size() == 0 ? null : (Expression[])rslt.toArray(new Expression[0]);
        
    }

   /**
    * Returns the coefficient of a term in an expression. For example, 
    * the coefficient of 4x is 4. If a product of X*Y represents the
    * product of a constant and a variable, X will be returned.
    * @param e input expression.
    * @return expression representing the coefficient.
    */
    public static Expression extractCoefficient(Expression e) {
    	
    	// Inside a product, integer factors always count toward the coefficient. In a term with a
    	// variable, every variable-free factor also counts, so 2*pi*x gives 2*pi. No such factor
    	// gives 1, one factor takes the product's sign, and several form a signed Product.
    	boolean isVarTerm = e.contains(ExpressionType.VARIABLE);
    	
        if( e.getType() == ExpressionType.PRODUCT ) {
            List<Expression> l = new ArrayList<Expression>();
            
            for( int i = 0; i < e.getChildCount(); i++ ) {
	            if( e.getChild(i).getType() == ExpressionType.INTEGER || 
	            	( isVarTerm && !e.getChild(i).contains(ExpressionType.VARIABLE)) ) {
	                l.add(e.getChild(i).copy().setNegative(e.getChild(i).isNegative()));
	            }
            }
            
        	switch( l.size() ) {
        		case 0: return new IntegerConstant(1);
        		case 1: return l.get(0).applySign(e.isNegative());
        		default: return new Product( l.toArray(new Expression[0])).setNegative(e.isNegative());
        	}
        }
        else if( e.getType() == ExpressionType.VARIABLE )
            return new IntegerConstant(1).signed(e.isNegative());
        else if( e instanceof NumericConstant || ( isVarTerm && e.getType() == ExpressionType.CONSTANT) ) {
            return e.copy().setNegative(e.isNegative());
        }
        else if(  !e.contains(ExpressionType.VARIABLE))
            return new IntegerConstant(1).signed(e.isNegative());
        
        else return new IntegerConstant(1).signed(e.isNegative());
        
    }

    /**
     * Returns the coefficient of an expression if it contains
     * a variable; otherwise, the expression is returned
     * unchanged.
     * @param e
     * @return
     */
    public static Expression coefficientOrSelf(Expression e) {
        // A variable-free expression is returned as the same instance, not a copy.
        return e.contains(ExpressionType.VARIABLE) ?
                extractCoefficient(e) : e;
    }
    
	/**
	 * Determine if an equation has no real roots. If no quadratic
	 * coefficients can be found, false is returned.
	 * @param e
	 * @return
	 */
	public static boolean hasNoRealRoots(Expression e) {
		float[] abc;
		if( (abc = getQuadraticCoefficients(e)) != null ) {
			// A negative discriminant b^2 - 4ac means no real roots, e.g. x^2 + 1 gives -4. Any
			// input without quadratic coefficients gives false.
			return (abc[1] * abc[1] - 4f * abc[0] * abc[2] < 0f);
		}
		
		return false;
	}
    
    /**
     * Returns an array representing the three coefficients
     * (a, b and c) for a quadratic equation in the form
     * ax<sup>2</sup> + bx + c. If a quadratic equation cannot
     * be found, null is returned.
     * @param e
     * @return
     */
    
    public static float[] getQuadraticCoefficients(Expression e) {
        // Only sums without named constants qualify, so a bare x^2 gives null. Terms of degree 3
        // and up are ignored, and a later term of the same degree overwrites an earlier one. 2x^2
        // - 3x + 1 gives {2, -3, 1}.
        if( getDegree(e) == -1 ) return null;
        
        if( e.getType() == ExpressionType.SUM && !e.contains(ExpressionType.CONSTANT) ) {
            float a = 0.0f, b = 0.0f, c = 0.0f;
            int degree;
            for( int i = 0; i< e.getChildCount(); i++ ) {
                degree = getDegree(e.getChild(i));
                
                if( degree == 0 ) c = e.getChild(i).getValue();
                else if( degree == 1 ) b = extractCoefficient(e.getChild(i)).getValue();
                else if ( degree == 2 ) a = extractCoefficient(e.getChild(i)).getValue();
            }
            
            return new float[]{a,b,c};
        }
        
        return null;
    }
    
    /**
     * Find the roots of e and return the answer as an array.
     * Assumes that the expression can be written in the form
     * ax2+bx+c = 0. If no roots can be found, it returns null.
     * @param e
     * @return
     */
    public static Expression[] findRoots(Expression e) {
        double rslt1, rslt2;
        
        // x and x^n are zero only at 0.
        if( e.getType() == ExpressionType.VARIABLE || 
        	( e.getType() == ExpressionType.RAISEDEXPRESSION && ((Power)e).getBase().getType() == ExpressionType.VARIABLE ) )
        	return new Expression[]{new IntegerConstant(0)};
        
        // Factor roots are concatenated in factor order, and duplicates are kept.
        if( e.getType() == ExpressionType.PRODUCT ) {
        	
        	ArrayList<Expression> l = new ArrayList<Expression>();
        	
        	for( int i = 0; i < e.getChildCount(); i++ ) {
        		Expression[] x = findRoots(e.getChild(i).unwrap());
        		
        		if( x != null ) {
        			for( int k = 0; k < x.length; k++ ) l.add(x[k]);
        		}
        	}
        	
        	if( l.size() == 0 ) return null;
        	else return l.toArray(new Expression[0]);
        }
        else if( e.getType() == ExpressionType.QUOTIENT ) 
			return findRoots(e.getChild(0));

        else if( e.getType() == ExpressionType.LOGARITHM )
			return findRoots(new Sum(((Logarithm)e).getArgument(), new IntegerConstant(1).setNegative(true)));

        else if( e.getType() == ExpressionType.ROOT ||
        		 e.getType() == ExpressionType.PARENTHESES ||
        		 e.getType() == ExpressionType.ABSOLUTEVALUE )  
			return findRoots(e.getChild(0));

		else {
	        // Not a quadratic sum (getQuadraticCoefficients ignores terms of degree 3 and up), so
	        // equation solving is used whenever a variable is present.
	        float[] abc = getQuadraticCoefficients(e);
	        
	        if( abc == null || getDegree(e) > 2 ) {
	        	if( e.contains(ExpressionType.VARIABLE) )
	                return solveForVariable(e);
	        	else return null;
	        }
	        
	        Expression[] rslt = null;
	        
	        // A negative discriminant makes Math.sqrt return NaN.
	        if( abc[0] != 0.0f) {
	            // use quadratic formula
	            rslt1 = ( -abc[1] + Math.sqrt( abc[1] * abc[1] - 
	                    (4f * abc[0] * abc[2])) ) / (2.0 * abc[0]);
	            rslt2 = ( -abc[1] - Math.sqrt( abc[1] * abc[1] - 
	                    (4f * abc[0] * abc[2])) ) / (abc[0] * 2.0);
	            
	            // The results are returned smaller root first: x^2 - 5x + 6 gives {2, 3}.
	            if( !(rslt1 < rslt2) ) {
	                double temp = rslt2; rslt2 = rslt1; rslt1 = temp;
	            }
	            
	            rslt = new Expression[]{
	                    DecimalToFraction.toRationalExpression(rslt2),
	                    DecimalToFraction.toRationalExpression(rslt1) };            
	        }
	        else if( abc[1] != 0.0f ) {
	            // Linear case -c/b, so 2x + 4 gives -2; when a and b are both 0, null is returned.
	            rslt = new Expression[]{ 
	                    DecimalToFraction.toRationalExpression((-abc[2] * 1.0 / abc[1]))
	            };
	        }
	        
	        if( rslt != null )  {
	        	if( rslt[0] == null || ( rslt.length == 2 && rslt[1] == null) )
	        		rslt = null;
	        	return rslt;
	        }
    	}
        
        return null;
    }
    
    protected static Expression[] solveForVariable(Expression e) {
		
    	Expression[] rslt;
    	
    	// Solves e = 0 for the first variable found and keeps the right sides of the solved
    	// equations in ascending order. A StepException or an empty result gives null.
    	EquationSolver solver = new EquationSolver(
    			new Equation(e, new IntegerConstant(0), Relation.EQ), null, 
    			(Variable)e.find(ExpressionType.VARIABLE));
        
        if( solver.isSolvable()) {
            try {
            	
            	ArrayList<Expression> l = new ArrayList<Expression>();
            	collectVariables(l, solver.getResult());
            	
            	if( l.size() > 0 ) {
            		rslt = l.toArray(new Expression[0]);
            		sortByValue(rslt);
            		return rslt;
            	}
            }
            catch ( StepException ste ) {
                ste.printStackTrace();
            }
        }
        
        return null;
        
    }
    
    /**
     * Checks for a term containing a variable like x, ax or ax^2. Returns true
     * if the check succeeds; otherwise, false is returned.
     */
    public static boolean isVariableTerm(Expression expr) {
    	// Any exponent counts, so x^-1 and x^(1/2) qualify as well as x and ax^2.
    	return ExpressionCompare.normalizeTerm(expr).getType() == ExpressionType.VARIABLE ||
    			(ExpressionCompare.normalizeTerm(expr).getType() == ExpressionType.RAISEDEXPRESSION && 
    			((Power)ExpressionCompare.normalizeTerm(expr)).getBase().getType() == ExpressionType.VARIABLE);
    }

    /**
     * Returns true if the expression has a numeric value that is NaN or Infinity.
     */
    public static boolean isNaNOrInfinite(Expression e) {
    	// A non-numeric expression is never NaN or infinite here.
    	return e.isNumeric() && (Float.isNaN(e.getValue()) || Float.isInfinite(e.getValue()));
    }    
    
    public static boolean isNonConstantValue(Expression e) {
    	// True only for composite numeric expressions: named constants and plain integer, decimal,
    	// degree or infinity literals are excluded.
    	return e.isNumeric() && !e.contains(ExpressionType.CONSTANT) && e.getType() != ExpressionType.INTEGER && e.getType() != ExpressionType.DECIMAL &&
    			e.getType() != ExpressionType.DEGREE && e.getType() != ExpressionType.INFINITY;
    }
    
    /**
     * Returns true if a value is NaN and false if not.
     * @param e input value
     * @return
     */
    private static boolean isNaNValue(Expression e) {
    	// Infinity does not count, and non-numeric input gives false.
    	return e.isNumeric() && Float.isNaN(e.getValue());
    }

}
