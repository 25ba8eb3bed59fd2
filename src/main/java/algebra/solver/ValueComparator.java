/*
 * Orders expressions ascending by their float values, so Arrays.sort can arrange arrays of
 * computed roots from lowest to highest.
 */
package algebra.solver;

import java.util.Comparator;

import math.expr.Expression;

class ValueComparator implements Comparator {
    
    public int compareValues(Expression l1, Expression l2) {
        
            // Float.compare ranks NaN above every other value and -0.0 below 0.0, unlike comparing
            // with < or ==.
            return Float.compare(l1.getValue(), l2.getValue());
                    
    }
    
    @Override
    public int compare(Object l1, Object l2) {
    	return compareValues((Expression)l1, (Expression)l2);
    }
    
}
